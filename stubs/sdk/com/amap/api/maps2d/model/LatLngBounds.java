// Stand-in for the AMap 2D map SDK's LatLngBounds and its Builder (a(LatLng) = include, a() = build).
package com.amap.api.maps2d.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.b + northeast.b) / 2, (southwest.c + northeast.c) / 2);
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		/** include */
		public Builder a(LatLng point) {
			south = Math.min(south, point.b);
			north = Math.max(north, point.b);
			west = Math.min(west, point.c);
			east = Math.max(east, point.c);
			return this;
		}

		/** build */
		public LatLngBounds a() {
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
