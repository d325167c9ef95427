// Stand-in for the AMap 2D map SDK's MarkerOptions (a = position, b = title).
package com.amap.api.maps2d.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;

	/** position */
	public MarkerOptions a(LatLng position) {
		this.position = position;
		return this;
	}

	/** title */
	public MarkerOptions b(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}
}
