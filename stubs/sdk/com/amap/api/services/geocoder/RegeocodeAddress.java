// Stand-in for the AMap search SDK's RegeocodeAddress (a() = getFormatAddress).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	/** getFormatAddress */
	public String a() {
		return formatAddress;
	}
}
