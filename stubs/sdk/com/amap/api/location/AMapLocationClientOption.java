// Stand-in for the AMap location SDK's AMapLocationClientOption. Obfuscated setters:
// a(AMapLocationMode) = setLocationMode, c(boolean) = setNeedAddress, b(boolean) = setOnceLocation,
// d(boolean) = setWifiActiveScan, a(boolean) = setMockEnable, a(long) = setInterval.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Hight_Accuracy
	}

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation;
	boolean wifiActiveScan = true;
	boolean mockEnable;
	long interval = 2000L;

	/** setLocationMode */
	public void a(AMapLocationMode mode) {
		locationMode = mode;
	}

	public void setLocationMode(AMapLocationMode mode) {
		a(mode);
	}

	/** setNeedAddress */
	public void c(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** setOnceLocation */
	public void b(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	/** setWifiActiveScan */
	public void d(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	/** setMockEnable */
	public void a(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	/** setInterval (ms) */
	public void a(long interval) {
		this.interval = interval;
	}
}
