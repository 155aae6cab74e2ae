// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location):
// how often and how precisely LocationClient asks for updates.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 3600000;
	private long fastestInterval = 600000;
	private int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * Takes any value here; the real setInterval throws IllegalArgumentException for a negative
	 * interval.
	 */
	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public int getPriority() {
		return priority;
	}
}
