// Stand-in for com.google.android.gms.maps.Projection (Google Maps Android API v2): a snapshot of
// what the map showed when GoogleMap.getProjection() was called.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Only getVisibleRegion here; the real Projection also converts between screen points and LatLng.
 */
public final class Projection {

	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
