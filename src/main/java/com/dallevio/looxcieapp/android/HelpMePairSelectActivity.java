/*
 * Pairing-help prompt that is shown only when no Dallevio Bluetooth device is paired. The check
 * runs on every resume, so the screen closes itself once pairing has happened. The OK button
 * closes it, and the more-info button opens the learn-more website.
 */
package com.dallevio.looxcieapp.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dallevio.looxcieapp.android.util.DallevioBlueToothUtility;

public class HelpMePairSelectActivity extends DallevioBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "Dallevio HelpMePairActivity"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	/**
	 * No layout is set here. onResume sets it only when no Dallevio device is paired.
	 */
	@Override
	protected void initUI() {

	}
  
	@Override
	protected void handleResponseMessage(Message msg) {

	}

	@Override
	public void onResume() {
		Log.d(TAG, "Dallevio HelpMePairActivity:: onResume()");
		
		super.onResume();
		// A null or empty paired list means no device is paired, so the prompt is shown.
		if( (DallevioBlueToothUtility.getPairedDallevioDeviceList() != null)
			&& (DallevioBlueToothUtility.getPairedDallevioDeviceList().size() > 0) ) {
			// A Dallevio device is already paired, so skip this screen.
			finish();
		} else {
			// The layout is set and the listeners are bound again on each resume that shows the
			// prompt.
			setContentView(R.layout.help_me_pair_select);
			Button ok_btn = (Button) findViewById(R.id.hmp_ok);
			ok_btn.setOnClickListener(this);
			Button more_btn = (Button) findViewById(R.id.hmp_more_info);
			more_btn.setOnClickListener(this);
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns false for every message, so no message is handled here.
	 */
	public boolean onChangeEvent(Message msg) {
		switch (msg.what) {
			default:
				return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.hmp_ok) {
			finish();
		}
		if(v.getId() == R.id.hmp_more_info) {
			DallevioActivityManager.getInstance().startLearnMoreWebsite();
		}
	}

}
