/*
 * Shows the help_me_pair_wifi screen and finishes with result code 158 when the user taps cancel
 * or presses back.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

public class WifiHelpMePairActivity extends DallevioBaseActivity {
	
	private final String TAG = "Dallevio:WifiHelpMePairActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	
	@Override
	protected void initUI() {
		Log.d(TAG, "initUI");
		setContentView(R.layout.help_me_pair_wifi);
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "cancel button pressed");
				finishThisActivity(158, null);
			}
		});
		
	}
	
	/**
	 * Back yields the same code 158 as the cancel button instead of the default canceled result.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG , "User cancelled the activity");
		finishThisActivity(158, null);
		
	}
	/**
	 * The result is set before finish so the caller receives it.
	 */
	private void finishThisActivity(int resultCode, Intent resultIntent){
		Log.d(TAG,"Finishing DeviceSelectorDialog Activity...");
		setResult( resultCode, resultIntent);
		finish();
	}
	
	@Override
	protected void handleResponseMessage(Message msg) {
		
	}

}
