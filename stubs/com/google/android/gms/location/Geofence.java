/*
 * Stand-in for Google Play services' Geofence (com.google.android.gms.location). Geofencing is not
 * rebuilt here; the app only keeps lists of this type.
 */
package com.google.android.gms.location;

public interface Geofence {
}
