// Stand-in for the AMap 2D map SDK's CameraUpdateFactory (a(float) = zoomTo, a(LatLngBounds, int) = newLatLngBounds).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** zoomTo */
	public static CameraUpdate a(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	/** newLatLngBounds: centres the camera on the bounds. */
	public static CameraUpdate a(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds.getCenter(), Float.NaN);
	}
}
