// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API v2): the
// image of a marker, here the drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Not in the real API, whose BitmapDescriptor gives no way to read back its resource.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
