/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common). Play
 * services are not rebuilt here: this only carries an error code and never has a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity actividad, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution");
	}

	public int getErrorCode() {
		return errorCode;
	}
}
