// Stand-in for com.facebook.internal.SessionTracker of the Facebook Android SDK 3.x: follows the active session unless given one.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
	private Session session;

	public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
		this.session = session;
	}

	public Session getSession() {
		return session != null ? session : Session.getActiveSession();
	}

	public void setSession(Session newSession) {
		session = newSession;
	}
}
