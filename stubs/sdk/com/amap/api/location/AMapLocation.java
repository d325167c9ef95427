// Stand-in for the AMap location SDK's AMapLocation: a Location with AMap's extras (error code 0 = OK).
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

	public int getLocationType() {
		return locationType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getAddress() {
		return address;
	}
}
