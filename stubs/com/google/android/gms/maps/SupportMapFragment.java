/*
 * Stand-in for Google Maps Android API's SupportMapFragment (com.google.android.gms.maps). The map
 * renderer is not rebuilt here: the fragment's view is an empty frame and getMap() gives the one
 * GoogleMap stand-in that keeps the markers and camera.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null)
			map = new GoogleMap();
		return new FrameLayout(getActivity());
	}

	public final GoogleMap getMap() {
		return map;
	}
}
