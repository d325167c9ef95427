// Stand-in for the AMap search SDK's RegeocodeResult (a() = getRegeocodeAddress).
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	/** getRegeocodeAddress */
	public RegeocodeAddress a() {
		return address;
	}
}
