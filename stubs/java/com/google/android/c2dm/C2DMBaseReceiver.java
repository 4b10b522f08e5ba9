// Stand-in for com.google.android.c2dm.C2DMBaseReceiver (C2DM client library): the IntentService that turns registration and message intents into the app's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Dispatches each intent on the service's worker thread: a registration reply with an error calls
 * onError, else onRegistered then stores the id; a message intent calls onMessage.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	private static final String TAG = "C2DM";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				onError(context, error);
				return;
			}
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			try {
				onRegistered(context, registrationId);
				C2DMessaging.setRegistrationId(context, registrationId);
			} catch (IOException e) {
				Log.e(TAG, "Registration error " + e.getMessage());
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	// Intents go to the app's service named <package>.C2DMReceiver.
	static void runIntentInService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
		context.startService(intent);
	}
}
