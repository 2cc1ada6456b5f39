/*
 * Stand-in for Google Maps Android API's CameraUpdate (com.google.android.gms.maps): a camera move.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition posicion;

	CameraUpdate(CameraPosition posicion) {
		this.posicion = posicion;
	}
}
