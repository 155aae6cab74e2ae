// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps Android API v2): the
// part of the world the map's view shows.
package com.google.android.gms.maps.model;

/**
 * Only latLngBounds here; the real VisibleRegion also has its four corner points.
 */
public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
