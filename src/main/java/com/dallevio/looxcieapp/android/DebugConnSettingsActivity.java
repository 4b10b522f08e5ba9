/*
 * Debug screen that toggles two static connection-test flags on SidekickApp and then starts the
 * home screen. The checkbox and radio buttons are first set from the current flag values. Their
 * listeners write every change straight back to those static fields, so a change lasts for the
 * rest of the process.
 */
package com.dallevio.looxcieapp.android;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * this class shows check boxes to control the network connection for wifi connection parameters.
 */
public class DebugConnSettingsActivity extends DallevioBaseActivity{
	private static final String TAG = "Looxccie::DebugConnSettingsActivity";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_conn_settings);
		
		CheckBox wifiTestBtn= (CheckBox) findViewById(R.id.conn_debug_chk);
		wifiTestBtn.setChecked(SidekickApp.WIFI_CONNECTION_TEST_MODE);
		
		RadioButton camcoderBtn =(RadioButton) findViewById(R.id.camcoder_mode);
		camcoderBtn.setChecked(SidekickApp.WIFI_CONNECTION_TEST_CAMCODER);
		
		// Uses the same view id as wifiTestBtn, so this listener is attached to that checkbox.
		CheckBox camcoder = (CheckBox)findViewById(R.id.conn_debug_chk);
		
		camcoder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SidekickApp.WIFI_CONNECTION_TEST_MODE = isChecked;
			}
		});
		
		RadioButton btn = (RadioButton) findViewById(R.id.camcoder_mode);
		
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					SidekickApp.WIFI_CONNECTION_TEST_CAMCODER = isChecked;
			}
		});
		
		RadioButton momentsBtn = (RadioButton) findViewById(R.id.moments_mode);
		
		momentsBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					// The moments and camcoder radio buttons drive one flag with opposite sense:
					// checking moments sets WIFI_CONNECTION_TEST_CAMCODER to false.
					SidekickApp.WIFI_CONNECTION_TEST_CAMCODER = !isChecked;
			}
		});
		
		
		Button connectBtn = (Button) findViewById(R.id.conn_debug_start_btn);
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the home screen with the flags as they are now set; only this activity
				// and true are passed.
				DallevioActivityManager.getInstance().startHomeScreenActivity(DebugConnSettingsActivity.this, true);
			}
		});
		
	}
	

	@Override
	protected void initUI() {
	
		
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		
	}



	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

}
