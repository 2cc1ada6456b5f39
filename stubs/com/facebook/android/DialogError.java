/*
 * Stand-in for the Facebook Android SDK's DialogError (com.facebook.android); the old SDK that has
 * it is not served and the service behind it can't be had.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
