/*
 * Confirms deleting the buffered video while the headset is recording. The camera-off button asks
 * theApp to stop recording, and the onRecordingStopped callback then erases the buffer and
 * finishes with RESULT_OK and a result extra; cancel finishes with RESULT_CANCELED. The layout and
 * listeners are set in onResume, and initUI does nothing.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class BufferVideoDeleteActivity extends DallevioBaseActivity implements View.OnClickListener {

	private static final String TAG = "Dallevio AllVideoDeleteActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.delete_all_video);
		((Button) findViewById(R.id.camera_off_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel_btn)).setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_off_btn) {
			// Does not finish here; the activity waits for onRecordingStopped before erasing.
			theApp.requestRecord(false);

		} else if (v.getId() == R.id.cancel_btn) {
			finishThisActivity(RESULT_CANCELED, null);
		}
	}

	/** Call back for recording stopped as a result of requestRecord to false */
	@Override
	public void onRecordingStopped() {
		super.onRecordingStopped();
		// The erase runs only after recording has stopped.
		theApp.requestEraseCB();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("actvity_return_code", 208);
		finishThisActivity(RESULT_OK, resultIntent);
	}

	private void finishThisActivity(int resultCode, Intent resultIntent) {
		Log.d(TAG, "Finishing DeleteAllVideo Activity...");
		// The result is set before finish so the calling activity receives it.
		setResult(resultCode, resultIntent);
		finish();
	}

	@Override
	protected void initUI() {
		
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		//currently not used
		
	}
}
