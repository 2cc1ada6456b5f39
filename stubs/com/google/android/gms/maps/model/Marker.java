/*
 * Stand-in for Google Maps Android API's Marker (com.google.android.gms.maps.model). The map
 * renderer is not rebuilt here: a marker belongs to the map that added it, removing it takes it off
 * that map, and showing its info window hands it to the map's info-window adapter.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/**
	 * What the map does for its markers: takes one off the map or shows its info window.
	 */
	public interface Owner {
		void remove(Marker marker);

		void showInfoWindow(Marker marker);
	}

	private final Owner owner;
	private final MarkerOptions options;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public void remove() {
		owner.remove(this);
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}
}
