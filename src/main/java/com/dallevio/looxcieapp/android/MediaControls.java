package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.util.AttributeSet;

import com.dallevio.looxcieapp.android.util.TransTableLayout;

/**
 * Holder of the media control views. In XML the panel is written
 * <view class="com.dallevio.looxcieapp.android.MediaControls$TransDallevioLayout" ...>.
 */
public class MediaControls {

	/**
	 * The translucent media panel: TransTableLayout under the name its styleable carries.
	 */
	public static class TransDallevioLayout extends TransTableLayout {

		public TransDallevioLayout(Context context) {
			super(context);
		}

		public TransDallevioLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
