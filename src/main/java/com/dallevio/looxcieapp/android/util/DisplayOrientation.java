/*
 * Converts an activity's current display rotation into a video display angle in degrees, next to
 * named angle constants for display and camera preview.
 */
package com.dallevio.looxcieapp.android.util;

import android.app.Activity;

/**
 * Utility to compute screen orientations.
 */
public class DisplayOrientation
{
    public static final int LANDSCAPE_90 = 90;
    public static final int PORTRAIT_0 = 0;

    public static final int PORTRAIT_180 = 180;
    public static final int LANDSCAPE_270 = 270;

    public static final int CAM_PREVIEW_ORIENTATION_LANDSCAPE = 0;
    public static final int CAM_PREVIEW_ORIENTATION_PORTRAIT = 90;
    public static final int CAM_PREVIEW_ORIENTATION_REV_LANDSCAPE = 180;
    public static final int CAM_PREVIEW_ORIENTATION_REV_PORTRAIT = 270;
    

    /**
     * Display.getRotation codes 0, 1, 2 and 3 (0°, 90°, 180°, 270°) map to 90, 0, 270 and 180; for
     * example, rotation 1 (turned to landscape) gives 0. Any other code leaves 0.
     */
    public static int getAbsoluteVideoDisplayOrientation(Activity currentActivity)
    {
        int retVal = 0;
        
        int rotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == 0) {
            retVal = 90;
        }
        if (rotation == 1) {
            retVal = 0;
        }
        if (rotation == 3) {
            retVal = 180;
        }
        if (rotation == 2) {
            retVal = 270;
        }
        
        return retVal;
    }
    
	
}
