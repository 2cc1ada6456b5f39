/*
 * Stand-in for Google Play services' LocationClient (com.google.android.gms.location). Device
 * location and geofencing are not rebuilt here: connecting succeeds at once, there is no last
 * location, and geofence requests are answered as done without monitoring anything.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

	public interface OnAddGeofencesResultListener {
		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {
		void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

		void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private final ConnectionCallbacks callbacks;

	public LocationClient(Context contexto, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
	}

	public void connect() {
		callbacks.onConnected(null);
	}

	public void disconnect() {
		callbacks.onDisconnected();
	}

	public Location getLastLocation() {
		return null;
	}

	public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
		listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, new String[0]);
	}

	public void removeGeofences(List<String> requestIds, OnRemoveGeofencesResultListener listener) {
		listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, requestIds.toArray(new String[0]));
	}
}
