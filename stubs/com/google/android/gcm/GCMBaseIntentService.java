/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm). It turns the
 * intents the push service delivers into the app's callbacks, on the service's worker thread: a
 * REGISTRATION intent with a registration id into onRegistered (and keeps the id), one marked
 * unregistered into onUnregistered, one with an error into onError, and a RECEIVE intent into
 * onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
				onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				String anterior = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, anterior);
			} else if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
