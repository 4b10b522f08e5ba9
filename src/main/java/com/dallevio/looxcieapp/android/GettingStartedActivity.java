/*
 * Runs the device-type chooser as the first-run flow: it clears the stored device type before the
 * chooser screen is built, then finishes once a type is picked, either marking getting-started
 * complete or asking the caller to connect again.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class GettingStartedActivity extends ChooseDeviceTypeActivity {
	
	private final String TAG = "Dallevio::GettingStartedActivity"; 

	@Override
	protected void initUI() {
		// Resetting to -1 before the parent builds its screen means no earlier choice is carried
		// over.
		DallevioPreferenceManager.setDallevioDeviceType(-1);
		super.initUI();
	}
	
	@Override
	protected void onDeviceTypeChanged() {
		int devType = DallevioPreferenceManager.getDallevioDeviceType();
		switch(devType) {
			// Types 0, -1, 2 and 1 all mark setup as completed and dismiss; type 4 returns the
			// connect-again code without marking completion; any other value keeps the screen
			// open.
			case 0:
			case -1:
			case 2:
			case 1:
				DallevioPreferenceManager.setIsGetStartedCompleted(true);
				finishThisActivity(Activity.RESULT_OK, ACTIVITY_RETURN_CODE_GET_STARTED_DISMISS);
				break;
			case 4:
				finishThisActivity(Activity.RESULT_OK, ACTIVITY_RETURN_CODE_CONNECT_AGAIN_GETTING_STARTED);
				break;
			default:
				break;
		}
	}
    
    @Override
	protected void handleResponseMessage(Message msg) {
	}
    
    @Override
    public void onBackPressed()
    {
    	Log.d(TAG, "onBackPressed()");
    	// Leaving with back records getting-started as not completed, even though the same dismiss
    	// code is returned.
    	DallevioPreferenceManager.setIsGetStartedCompleted(false);
    	finishThisActivity(Activity.RESULT_OK, ACTIVITY_RETURN_CODE_GET_STARTED_DISMISS);
    	super.onBackPressed();
    }

}
