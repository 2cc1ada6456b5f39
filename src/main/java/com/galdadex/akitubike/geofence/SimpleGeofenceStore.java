package com.galdadex.akitubike.geofence;

/**
 * Storage for the app's geofences (InfoApp.mGeofenceStorage). No geofence is stored yet.
 */
public class SimpleGeofenceStore {
}
