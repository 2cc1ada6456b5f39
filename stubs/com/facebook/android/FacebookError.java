/*
 * Stand-in for the Facebook Android SDK's FacebookError (com.facebook.android); the old SDK that
 * has it is not served and the service behind it can't be had.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
