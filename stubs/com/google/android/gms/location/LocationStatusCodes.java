/*
 * Stand-in for Google Play services' LocationStatusCodes (com.google.android.gms.location).
 */
package com.google.android.gms.location;

public final class LocationStatusCodes {

	public static final int SUCCESS = 0;
}
