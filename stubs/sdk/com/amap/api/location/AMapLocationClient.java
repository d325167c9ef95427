// Stand-in for the AMap location SDK's AMapLocationClient: the location device. startLocation
// reports the point set in stubs.properties (amap.latitude, amap.longitude, amap.address) to the
// listener on the main thread: once with the once-location option, else every interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubs.StubSettings;

public class AMapLocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener == null) {
				return;
			}
			AMapLocation location = new AMapLocation("lbs");
			location.setLatitude(Double.parseDouble(StubSettings.get("amap.latitude")));
			location.setLongitude(Double.parseDouble(StubSettings.get("amap.longitude")));
			location.setTime(System.currentTimeMillis());
			location.locationType = 1;
			location.errorCode = 0;
			if (option.needAddress) {
				location.address = StubSettings.get("amap.address");
			}
			listener.onLocationChanged(location);
			if (!option.onceLocation && listener != null) {
				mainHandler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		mainHandler.removeCallbacks(report);
		mainHandler.post(report);
	}

	public void stopLocation() {
		mainHandler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
