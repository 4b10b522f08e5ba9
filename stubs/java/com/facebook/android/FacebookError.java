// Stand-in for com.facebook.android.FacebookError (the older Facebook Android SDK API).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
