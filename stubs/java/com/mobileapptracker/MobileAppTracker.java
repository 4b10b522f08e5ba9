// Stand-in for com.mobileapptracker.MobileAppTracker (install-tracking SDK): accepts the app's calls and tracks nothing.
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {
	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void trackInstall() {
	}

	public void trackAction(String eventName) {
	}
}
