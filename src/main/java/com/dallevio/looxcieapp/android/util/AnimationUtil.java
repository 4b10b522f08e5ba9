package com.dallevio.looxcieapp.android.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The view animations of the screens, built in code.
 */
public class AnimationUtil {

	/**
	 * Slides the view down from above its own top edge into place.
	 */
	public static Animation getDropAnimation(int startOffset, int duration) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		anim.setStartOffset(startOffset);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Slides the view up out of its place; the caller hides it when the animation ends.
	 */
	public static Animation getCollapseAnimation(int startOffset, int duration) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		anim.setStartOffset(startOffset);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Fades the view out and in until the animation is cleared.
	 */
	public static Animation getBlinkAnimation() {
		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		return anim;
	}

	/**
	 * Turns the view about its centre from one angle to the other and keeps the end angle.
	 */
	public static RotateAnimation getRotateAnimation(int fromDegrees, int toDegrees) {
		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}
}
