/*
 * Stand-in for the Facebook Android SDK's Facebook class (com.facebook.android). The sign-in and
 * sharing service is not rebuilt: dialog() shows a plain local dialog with what would be posted
 * (caption and description), whose buttons end it as completed or cancelled. Nothing is sent.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(action + ": " + parameters.getString("caption"))
				.setMessage(parameters.getString("description"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete(parameters);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.show();
	}
}
