// Stand-in for com.facebook.android.DialogError (the older Facebook Android SDK API).
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
