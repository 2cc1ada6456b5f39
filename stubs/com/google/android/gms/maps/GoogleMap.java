/*
 * Stand-in for Google Maps Android API's GoogleMap (com.google.android.gms.maps). The map renderer
 * is not rebuilt here: the map keeps the markers added to it, its camera position, its info-window
 * adapter and its info-window click listener, and draws nothing. Showing a marker's info window
 * asks the adapter for its view; performInfoWindowClick is the user's tap on that window.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Owner {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private Marker markerGlobo;
	private View vistaGlobo;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.posicion;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	@Override
	public void remove(Marker marker) {
		markers.remove(marker);
		if (marker == markerGlobo) {
			markerGlobo = null;
			vistaGlobo = null;
		}
	}

	@Override
	public void showInfoWindow(Marker marker) {
		markerGlobo = marker;
		vistaGlobo = null;
		if (infoWindowAdapter != null) {
			vistaGlobo = infoWindowAdapter.getInfoWindow(marker);
			if (vistaGlobo == null)
				vistaGlobo = infoWindowAdapter.getInfoContents(marker);
		}
	}

	public Marker getMarkerGlobo() {
		return markerGlobo;
	}

	public View getVistaGlobo() {
		return vistaGlobo;
	}

	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}
}
