// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding answers, on the main thread,
// with the named place of stubs.properties nearest the point (the device's amap.address, or one of
// amap.places).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import stubs.StubSettings;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(nearest(query.point))), 0);
				}
			}
		});
	}

	/** The named place nearest the point: the device's (amap.latitude, amap.longitude, amap.address) or one of amap.places. */
	private static String nearest(LatLonPoint point) {
		String places = StubSettings.get("amap.latitude") + "," + StubSettings.get("amap.longitude") + ","
				+ StubSettings.get("amap.address") + ";" + StubSettings.get("amap.places");
		String nearest = null;
		double best = Double.MAX_VALUE;
		for (String place : places.split(";")) {
			String[] f = place.split(",", 3);
			double dLat = Double.parseDouble(f[0]) - point.getLatitude();
			double dLng = Double.parseDouble(f[1]) - point.getLongitude();
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = f[2];
			}
		}
		return nearest;
	}
}
