/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common). Play
 * services are not rebuilt here: they always report themselves available, so there is no error
 * dialog to show.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context contexto) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity actividad, int requestCode) {
		return null;
	}
}
