// Stand-in for com.facebook.android.AsyncFacebookRunner (the older Facebook Android SDK API).
package com.facebook.android;

public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook fb) {
	}
}
