// Stand-in for com.facebook.internal.Utility of the Facebook Android SDK 3.x.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utility {
	// The manifest's <meta-data android:name="com.facebook.sdk.ApplicationId">, or null.
	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData != null ? ai.metaData.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
