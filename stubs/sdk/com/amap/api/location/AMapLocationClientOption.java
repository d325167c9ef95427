// Stand-in for the AMap location SDK's AMapLocationClientOption.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Hight_Accuracy
	}

	/**
	 * AMapLocationClient here never reads the mode, Wi-Fi scan or mock flags; AMap's SDK applies
	 * them.
	 */
	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation;
	boolean wifiActiveScan = true;
	boolean mockEnable;
	long interval = 2000L;

	public void setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	/** In milliseconds. */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
