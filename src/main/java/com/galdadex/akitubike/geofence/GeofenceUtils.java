package com.galdadex.akitubike.geofence;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galdadex.akitubike.InfoApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

/**
 * Geofence requests through the location client. The request type, client and in-progress flag
 * are kept in InfoApp; the callbacks (Home) carry the request out once the client connects.
 */
public class GeofenceUtils {

	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Connects a new location client for the given request, unless one is already in progress.
	 */
	public static void conexionGeofence(InfoApp.REQUEST_TYPE tipo, Activity actividad,
			GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener,
			LocationClient.OnAddGeofencesResultListener addListener) {
		if (!servicesConnected(actividad) || InfoApp.mInProgress)
			return;
		InfoApp.mRequestType = tipo;
		InfoApp.mInProgress = true;
		InfoApp.mLocationClient = new LocationClient(actividad, callbacks, failedListener);
		InfoApp.mLocationClient.connect();
	}

	/**
	 * True when Play services are available; otherwise their error dialog is shown.
	 */
	public static boolean servicesConnected(Activity actividad) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(actividad);
		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, actividad, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (dialog != null)
			dialog.show();
		return false;
	}

	/**
	 * The intent that geofence transitions are delivered to, as a broadcast to this app.
	 */
	public static PendingIntent getTransitionPendingIntent() {
		Intent intent = new Intent(InfoApp.appPackage + ".GEOFENCE");
		intent.setPackage(InfoApp.appPackage);
		return PendingIntent.getBroadcast(InfoApp.miContexto, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Holds a Play services error dialog so the fragment manager can show it.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog;

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}
}
