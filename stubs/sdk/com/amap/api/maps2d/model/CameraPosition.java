// Stand-in for the AMap 2D map SDK's CameraPosition (obfuscated field b = target).
package com.amap.api.maps2d.model;

public final class CameraPosition {

	/** Target: the point in the middle of the map. */
	public final LatLng b;

	public CameraPosition(LatLng target) {
		this.b = target;
	}
}
