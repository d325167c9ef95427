// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding answers, on the main thread,
// with the address set in stubs.properties (amap.address). Obfuscated:
// a(OnGeocodeSearchListener) = setOnGeocodeSearchListener, b(RegeocodeQuery) = getFromLocationAsyn.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

	/** setOnGeocodeSearchListener */
	public void a(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** getFromLocationAsyn */
	public void b(final RegeocodeQuery query) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(StubSettings.get("amap.address"))), 0);
				}
			}
		});
	}
}
