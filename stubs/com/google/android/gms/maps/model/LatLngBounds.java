// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps Android API v2): a
// latitude/longitude rectangle.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * No check here; the real constructor throws IllegalArgumentException when southwest lies
	 * north of northeast.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}

	public static final class Builder {
		private double sur = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
		private double oeste = Double.POSITIVE_INFINITY, este = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			sur = Math.min(sur, point.latitude);
			norte = Math.max(norte, point.latitude);
			oeste = Math.min(oeste, point.longitude);
			este = Math.max(este, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (sur > norte) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
		}
	}
}
