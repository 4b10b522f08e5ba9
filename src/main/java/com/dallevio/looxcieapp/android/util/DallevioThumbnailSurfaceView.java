/*
 * An ImageView that resizes itself whenever it gains window focus or its size changes, so its
 * layout follows the display. Its height is half the display height of the current activity. Its
 * width is 1.7 times that height for device type 4 and 1.5 times it otherwise.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallevio.looxcieapp.android.DallevioBaseActivity;

/**
 * sizes the thumbnail view to half the display height, keeping the aspect ratio of the device type
 * 
 */
public class DallevioThumbnailSurfaceView extends ImageView {

	public DallevioThumbnailSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DallevioThumbnailSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DallevioThumbnailSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (hasWindowFocus) {
			fitViewForThumbnail();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		fitViewForThumbnail();
	}

	private void fitViewForThumbnail() {
		// Zero width means no layout pass has run yet, so resizing is skipped until one has.
		if (getWidth() > 0) {
			int holder_width;
			int holder_height;

			holder_height = DallevioBaseActivity.getCurrentActivity().getWindowManager().getDefaultDisplay().getHeight();
			holder_width = DallevioBaseActivity.getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth();

			// Example: a 1280 px display height gives 640 px, so width is 1088 for type 4 and 960
			// otherwise; both branches overwrite the width read above.
			holder_height = (int) (holder_height * .5);
			RelativeLayout.LayoutParams layout_params;
			if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
			 holder_width = (int) (holder_height * 1.7);
				layout_params = new RelativeLayout.LayoutParams(holder_width, holder_height);
				layout_params.alignWithParent = true;

			} else {
				holder_width = (int) (holder_height * 1.5);
				layout_params = new RelativeLayout.LayoutParams(holder_width, holder_height);
				layout_params.alignWithParent = true;
			}
			// Fresh params replace any set earlier, including rules from layout XML.
			this.setLayoutParams(layout_params);
		}
	}

}
