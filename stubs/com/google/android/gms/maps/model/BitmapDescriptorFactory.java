/*
 * Stand-in for Google Maps Android API's BitmapDescriptorFactory (com.google.android.gms.maps.model).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
