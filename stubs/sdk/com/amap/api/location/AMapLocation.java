// Stand-in for the AMap location SDK's AMapLocation: a Location with AMap's extras. Obfuscated
// getters: a() = getLocationType, b() = getErrorCode (0 = OK), c() = getErrorInfo, d() = getAddress.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	int locationType;
	int errorCode;
	String errorInfo = "";
	String address = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	/** getLocationType */
	public int a() {
		return locationType;
	}

	/** getErrorCode */
	public int b() {
		return errorCode;
	}

	/** getErrorInfo */
	public String c() {
		return errorInfo;
	}

	/** getAddress */
	public String d() {
		return address;
	}
}
