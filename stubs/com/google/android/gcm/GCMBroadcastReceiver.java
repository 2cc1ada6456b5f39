/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm): it passes
 * what the push service delivers (registration and message intents) on to the app's
 * GCMIntentService, as the library's receiver does.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent servicio = new Intent(intent);
		servicio.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(servicio);
		setResult(Activity.RESULT_OK, null, null);
	}
}
