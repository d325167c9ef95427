// Stand-in for the AMap 2D map SDK's CameraPosition.
package com.amap.api.maps2d.model;

public final class CameraPosition {

	/** Target: the point in the middle of the map. */
	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
