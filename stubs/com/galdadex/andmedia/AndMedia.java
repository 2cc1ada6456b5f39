/*
 * Stand-in for the maker's AndMedia usage tracker (com.galdadex.andmedia), which is not served.
 * It sends nothing anywhere: each screen start, stop and view is only written to the log.
 */
package com.galdadex.andmedia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AndMedia {

	private static final String TAG = "AndMedia";

	public AndMedia(Context contexto) {
	}

	public void trackStart(Activity actividad) {
		Log.i(TAG, "start " + actividad.getClass().getSimpleName());
	}

	public void trackStop(Activity actividad) {
		Log.i(TAG, "stop " + actividad.getClass().getSimpleName());
	}

	public void trackView(String vista) {
		Log.i(TAG, "view " + vista);
	}
}
