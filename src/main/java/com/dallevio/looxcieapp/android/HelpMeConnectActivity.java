/*
 * Device-type chooser for the help flow: it clears the stored type before the screen is built,
 * then calls finishThisActivity(159, RESULT_OK) when type 1, 2 or 4 is picked, and just finishes
 * for any other type.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class HelpMeConnectActivity extends ChooseDeviceTypeActivity {
		
	private final String TAG = "Dallevio::HelpMeConnectActivity"; 

	@Override
	protected void initUI() {
		DallevioPreferenceManager.setDallevioDeviceType(-1);
		super.initUI();
	}
	
	@Override
	protected void onDeviceTypeChanged() {
		int devType = DallevioPreferenceManager.getDallevioDeviceType();
		switch(devType) {
			case 1:
			case 2:
				finishThisActivity(159, Activity.RESULT_OK);
				break;
			case 4:
				finishThisActivity(159, Activity.RESULT_OK);
				break;			
			default:
				finish();
				break;
		}
	}
}
