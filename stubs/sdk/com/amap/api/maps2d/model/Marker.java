// Stand-in for the AMap 2D map SDK's Marker.
package com.amap.api.maps2d.model;

public final class Marker {

	private final MarkerOptions options;
	private final Runnable onChange;
	private boolean infoWindowShown;

	/** onChange is run when the marker's look changes, so the map can draw it again. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		onChange.run();
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
