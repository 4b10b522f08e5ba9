/*
 * Resizes a camera or preview SurfaceView by replacing its own layout params with a 4:3 or 3:4
 * box, picked from one of four display modes. onSizeChanged recomputes the mode from the broadcast
 * state, the broadcast's locked orientation and the viewfinder rotation, then applies it.
 * onWindowFocusChanged only re-applies the mode already chosen. The mode lives in
 * mSurfaceDisplayMatrix and starts as LANDSCAPE_FULL_SCREEN.
 */
package com.dallevio.looxcieapp.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dallevio.looxcieapp.android.BroadcastController;
import com.dallevio.looxcieapp.android.DallevioBaseActivity;
import com.dallevio.looxcieapp.android.DallevioServiceConnection;
import com.dallevio.looxcieapp.android.DallevioViewfinderActivity;
import com.dallevio.looxcieapp.android.StreamingInfo;

public class DallevioSurfaceView extends SurfaceView 
{
	private static String TAG = "Dallevio::DallevioSurfaceView";
	private SURFACE_DISPLAY_MATRIX mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN;

	public enum SURFACE_DISPLAY_MATRIX
	{
		PORTRAIT_HALF_SCREEN,
		PORTRAIT_FULL_SCREEN,
		LANDSCAPE_HALF_SCREEN,
		LANDSCAPE_FULL_SCREEN
	}

	public DallevioSurfaceView(Context context) 
	{
		super(context);
	}

	public DallevioSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public DallevioSurfaceView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus)
		{
			fitSurfaceForDisplayMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The mode is recomputed before fitting, so the new size is fitted with current state; the
		// fit itself sets new layout params.
		setSurfaceDisplayMatrix(isBroadcasting(), getLockedOrienatation(), getDeviceOrientation());
		fitSurfaceForDisplayMatrix();
	}

	/**
	 * When broadcasting, the mode comes from the device orientation plus the locked angle, e.g.
	 * device landscape with locked 0 gives LANDSCAPE_HALF_SCREEN. Otherwise both arguments are
	 * ignored, and the current activity's configuration picks a full-screen mode.
	 */
	public void setSurfaceDisplayMatrix(boolean isBroadcasting, int lockedOrienatation, int deviceOrientation)
	{
		Activity parent = DallevioBaseActivity.getCurrentActivity();
		if(isBroadcasting == true)
		{
			if(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if(lockedOrienatation == 0 || lockedOrienatation == 180)
				{
					mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.LANDSCAPE_HALF_SCREEN;
				}
				else
				{
					mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN;
				}	
			}
			else
			{
				if(lockedOrienatation == 90 || lockedOrienatation == 270)
				{
					mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.PORTRAIT_HALF_SCREEN;
				}
				else
				{
					mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.PORTRAIT_FULL_SCREEN;
				}
			}
		}
		else
		{
			if(parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN;
			}
			else
			{
				mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.PORTRAIT_FULL_SCREEN;
			}

		}
	}

	/**
	 * Every enum value has a case, and each fit method skips its work while the view's width is
	 * still 0.
	 */
	private void fitSurfaceForDisplayMatrix()
	{
		switch (mSurfaceDisplayMatrix)
		{
		case PORTRAIT_HALF_SCREEN:
			fitSurfaceForPortrait_HalfScreen();
			break;
		case PORTRAIT_FULL_SCREEN:
			fitSurfaceForPortrait_FullScreen();
			break;
		case LANDSCAPE_HALF_SCREEN:
			fitSurfaceForLandscape_HalfScreen();
			break;
		case LANDSCAPE_FULL_SCREEN:
			fitSurfaceForLandscape_FullScreen();
			break;
		}
	}

	private void fitSurfaceForPortrait_FullScreen()
	{

		if (this.getWidth() > 0)
		{
			// Height is four thirds of the width; a 1080 width gives 1440, and integer division
			// truncates any remainder.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.getWidth(), this.getWidth()*4/3);
			this.setLayoutParams(params);
			Log.d(TAG, "Fitting surface for portrait full screen");
		}
	}

	private void fitSurfaceForLandscape_FullScreen()
	{
		if (this.getWidth() > 0)
		{
			// Width is four thirds of the height, e.g. a 720 height gives a width of 960, centred
			// horizontally.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.getHeight()*4/3, this.getHeight());
			params.gravity = Gravity.CENTER_HORIZONTAL;

			this.setLayoutParams(params);
			Log.d(TAG, "Fitting surface for Landscape full screen");
		}
	}

	private void fitSurfaceForLandscape_HalfScreen()
	{
		if (this.getWidth() > 0)
		{
			// Width is three quarters of the height, e.g. 720 gives 540. Unlike the other fits,
			// this one also requests and forces a layout pass.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.getHeight()*3/4, this.getHeight());
			params.gravity = Gravity.CENTER_HORIZONTAL;

			this.setLayoutParams(params);
			this.requestLayout();
			this.forceLayout();
			Log.d(TAG, "Fitting surface for Landscape Half screen");
		}
	}

	private void fitSurfaceForPortrait_HalfScreen()
	{
		if (this.getWidth() > 0)
		{
			// Height is three quarters of the width, e.g. 1080 gives 810 and 1001 gives 750.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.getWidth(), this.getWidth()*3/4);
			this.setLayoutParams(params);

			Log.d(TAG, "Fitting surface for portrait half screen");
		}
	}

	private boolean isBroadcasting()
	{
		StreamingInfo streamingInfo = DallevioServiceConnection.getInstance().getStreamingInfo();
		// With no streaming info available, this counts as not broadcasting.
		return (streamingInfo != null) ? streamingInfo.isBroadcasting() : false;
	}

	private int getLockedOrienatation()
	{
		return BroadcastController.getLockedBroadcastOrientation(); 
	}

	private int getDeviceOrientation ()
	{
		// Outside the viewfinder the device is treated as landscape
		int currentOrientaiton = 90; 
		// Exact class match only, so a subclass of DallevioViewfinderActivity falls back to 90. The
		// viewfinder's value is read as rotation degrees.
		if ((DallevioBaseActivity.getCurrentActivity().getClass()) == DallevioViewfinderActivity.class)
		{
			currentOrientaiton = ((DallevioViewfinderActivity)DallevioBaseActivity.getCurrentActivity()).getCurrentOrienataion();
		}
		return GetDeviceOrientationFromRotation(currentOrientaiton);  
	}

	/**
	 * Only 90 and 270 map to landscape; 0, 180 and any other value map to portrait.
	 */
	private int GetDeviceOrientationFromRotation(int orientation)
	{
		int deviceOrienatation = Configuration.ORIENTATION_PORTRAIT;

		if (orientation == 90 || orientation == 270)
		{
			deviceOrienatation = Configuration.ORIENTATION_LANDSCAPE;
		}
		return deviceOrienatation;
	} 
}
