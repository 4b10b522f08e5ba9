package com.dallevio.looxcieapp.android.facebook;

import java.util.ArrayList;

/**
 * Passes Facebook login results to the registered listeners.
 */
public class SessionEvents {

	private static ArrayList<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

	public interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);

		public void onAuthDismiss();
	}

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	/**
	 * The listeners are called from a copy, since a listener may remove itself while called.
	 */
	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onDismiss() {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthDismiss();
		}
	}
}
