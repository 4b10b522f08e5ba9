/*
 * Carries an install's tracking strings between components as a Parcelable; writeToParcel and
 * CREATOR move the seven fields in one fixed order.
 */
package com.dallevio.looxcieapp.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Install-tracking details sent with updateMobileTrackInfo (AppTracking / Install).
 */
public class AppInfo implements Parcelable {
	public String deviceId;
	public String brandId;
	public String referer;
	public String refId;
	public String installDate;
	public String pushType;
	public String pushToken;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
	 * shifts every later value into the wrong field.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		public AppInfo createFromParcel(Parcel in) {
			AppInfo info = new AppInfo();
			info.deviceId = in.readString();
			info.brandId = in.readString();
			info.referer = in.readString();
			info.refId = in.readString();
			info.installDate = in.readString();
			info.pushType = in.readString();
			info.pushToken = in.readString();
			return info;
		}

		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are carried, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeString(brandId);
		dest.writeString(referer);
		dest.writeString(refId);
		dest.writeString(installDate);
		dest.writeString(pushType);
		dest.writeString(pushToken);
	}
}
