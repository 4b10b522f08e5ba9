// Stand-in for com.facebook.SessionDefaultAudience of the Facebook Android SDK 3.x.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
