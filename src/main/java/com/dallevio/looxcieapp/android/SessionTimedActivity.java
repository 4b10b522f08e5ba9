/*
 * Session-expired screen. Its single Exit button clears tracked activities, opens the login-mode
 * chooser from the current activity and finishes this screen. Back is ignored, so Exit is the only
 * way out.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.view.View;
import android.widget.Button;

public class SessionTimedActivity extends DallevioBaseActivity  {

	public SessionTimedActivity() {
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}
	
	private View.OnClickListener exitListener = new View.OnClickListener() {
		public void onClick(View v) {
			DallevioActivityManager.getInstance().clearActivity();
			DallevioActivityManager.getInstance().startChooseLoginModeActivity(DallevioBaseActivity.getCurrentActivity());
			finish();
		}
	};

	/**
	 * The empty override swallows the back key.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void initUI () {
		setContentView(R.layout.sessiontimedout);
		Button exit= (Button) findViewById(R.id.exit);
		exit.setOnClickListener(exitListener);
	}

	@Override
	protected void initCommands() {
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}
}
