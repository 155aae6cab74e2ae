// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services): it
// stands for a device with Play services installed and up to date.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Play services are always installed on the device this stands for.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * As in Play services: missing (1), update required (2), disabled (3) and invalid (9) are the
	 * errors the user can mend.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
	}

	/**
	 * requestCode is ignored and the dialog only shows the code with an Aceptar button, unlike
	 * Play services, whose dialog leads the user to the Play Store or settings to mend the error.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services no está disponible (error " + errorCode + ")")
				.setPositiveButton("Aceptar", null)
				.create();
	}
}
