// Stand-in for com.google.android.c2dm.C2DMessaging (C2DM client library) together with Google's registration server: register hands the app's C2DMReceiver service an id.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
	static final String PREFERENCE = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	// The server keeps a device's id, so a repeated registration gets the one stored.
	public static void register(Context context, String senderId) {
		String id = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
		if (id.length() == 0)
			id = "APA91" + UUID.randomUUID().toString().replace("-", "");
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, id);
		C2DMBaseReceiver.runIntentInService(context, intent);
	}

	static void setRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(REGISTRATION_ID, registrationId);
		editor.commit();
	}
}
