// Stand-in for the AMap 2D map SDK's LatLng (obfuscated fields: b = latitude, c = longitude).
package com.amap.api.maps2d.model;

public final class LatLng {

	/** Latitude. */
	public final double b;
	/** Longitude. */
	public final double c;

	public LatLng(double latitude, double longitude) {
		this.b = latitude;
		this.c = longitude;
	}
}
