// Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK 3.x: makes an active session and passes its state changes to the activity's callback while the activity is alive and not paused.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session(activity));
		onResume();
	}

	public void onResume() {
		if (callback != null && !Session.activeCallbacks.contains(callback))
			Session.activeCallbacks.add(callback);
	}

	public void onPause() {
		Session.activeCallbacks.remove(callback);
	}

	public void onDestroy() {
		onPause();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
