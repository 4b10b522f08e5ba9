// Stand-in for com.facebook.android.Facebook (the older Facebook Android SDK API): authorize signs in at once with the kept user; requests are answered by internal.GraphServer.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.GraphServer;

import java.io.IOException;
import java.util.Arrays;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private volatile String accessToken;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				accessToken = GraphServer.signIn(Arrays.asList(permissions));
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", "0");
				listener.onComplete(values);
			}
		});
	}

	/** authorize here starts no sign-in activity, so no activity result is this stand-in's to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String request(String graphPath, Bundle parameters) throws IOException {
		return GraphServer.call(accessToken, graphPath, parameters, "GET", null).toString();
	}
}
