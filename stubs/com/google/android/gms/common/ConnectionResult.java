// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the result
// code of a connection to Play services.
package com.google.android.gms.common;

public class ConnectionResult {

	/**
	 * Only SUCCESS is defined here, unlike Play services, whose ConnectionResult also names the
	 * error codes such as SERVICE_MISSING.
	 */
	public static final int SUCCESS = 0;
}
