// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x: opening signs in at once with the kept user (internal.GraphServer).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.GraphServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	// Callbacks of the UiLifecycleHelpers that follow the active session.
	static final List<StatusCallback> activeCallbacks = new CopyOnWriteArrayList<StatusCallback>();

	private volatile SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new CopyOnWriteArrayList<String>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void openForPublish(OpenRequest openRequest) {
		final List<String> requested = openRequest.permissions;
		// There is no state check, so a second open signs in again; the SDK refuses to open a
		// session that is not newly created.
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				accessToken = GraphServer.signIn(requested);
				permissions.addAll(requested);
				setState(SessionState.OPENED);
			}
		});
	}

	/**
	 * There is no open-state check, so the session moves to OPENED_TOKEN_UPDATED even when it is
	 * closed; the SDK throws for a session that is not open.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		GraphServer.grant(accessToken, request.permissions);
		for (String p : request.permissions)
			if (!permissions.contains(p))
				permissions.add(p);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		GraphServer.signOut(accessToken);
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	// Sign-in finishes without another activity, so there is never a result to take.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(final SessionState newState) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (Session.this == activeSession)
					for (StatusCallback cb : activeCallbacks)
						cb.call(Session.this, newState, null);
			}
		});
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The ID is ignored, while the SDK's builder gives it to the session it builds.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * The behavior is ignored because sign-in here shows no login UI; the SDK uses it to
		 * choose how to log in.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		/**
		 * The audience is ignored here, while the SDK sends it with the permission request.
		 */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
