// Stand-in for the AMap 2D map SDK's UiSettings (a(boolean) = setMyLocationButtonEnabled).
package com.amap.api.maps2d;

public final class UiSettings {

	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	/** setMyLocationButtonEnabled */
	public void a(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
