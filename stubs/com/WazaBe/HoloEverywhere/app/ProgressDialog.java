/*
 * Stand-in for HoloEverywhere's ProgressDialog (com.WazaBe.HoloEverywhere.app), a back-port of the
 * Holo look that no registry serves. The platform's own ProgressDialog does the same work.
 */
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
