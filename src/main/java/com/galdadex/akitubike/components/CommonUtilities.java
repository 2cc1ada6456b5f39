package com.galdadex.akitubike.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdadex.akitubike.Utilidades;

/**
 * Helpers for the push (GCM) service.
 */
public final class CommonUtilities {

	/**
	 * Shows a push status message to the user. The push service calls it on its worker thread, so
	 * the message is posted to the main thread.
	 */
	public static void displayMessage(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Utilidades.mensajeToast(context, message, true);
			}
		});
	}
}
