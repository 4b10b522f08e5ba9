// Stand-in for com.facebook.widget.ProfilePictureView of the Facebook Android SDK 3.x: holds the profile id; draws no picture.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
	private String profileId;
	private boolean cropped;

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public void setCropped(boolean cropped) {
		this.cropped = cropped;
	}
}
