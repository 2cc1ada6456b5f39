package com.galdadex.akitubike.components;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base of the app's map fragments: a SupportMapFragment (a support-library fragment, so the
 * ActionBarSherlock fragment activities can host it) whose getMap() gives the map.
 */
public class SherlockMapFragment extends SupportMapFragment {
}
