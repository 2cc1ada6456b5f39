/*
 * Stand-in for Google Maps Android API's BitmapDescriptor (com.google.android.gms.maps.model): the
 * marker icon, kept as the drawable resource it names. The map renderer is not rebuilt here.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int recurso;

	BitmapDescriptor(int recurso) {
		this.recurso = recurso;
	}

	public int getRecurso() {
		return recurso;
	}
}
