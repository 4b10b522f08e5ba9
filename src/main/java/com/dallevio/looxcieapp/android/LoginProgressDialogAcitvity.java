/*
 * Shows a logging-in dialog and calls requestLogin as soon as the layout is set. Success runs the
 * base handling and closes the activity. An error closes it through finishThisActivity, passing
 * the completion code as a string.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.util.Log;

public class LoginProgressDialogAcitvity extends DallevioBaseActivity {
	private static final String TAG = "Dallevio::LoginProgressDialogAcitvity";

	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
	{
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.logging_in_dialog);
		requestLogin();
	}

	@Override
	protected void handleResponseMessage(Message msg) {		
	}

	//On Login Success
	@Override
	public void handleLoginSuccess() {
		Log.d(TAG, "handleLoginSuccess");

		super.handleLoginSuccess();

		finish(); // kill current activity
	}

	//On Login Failure
	@Override
	public void handleLoginError(ServiceResponse response) {
		Log.d(TAG, "LoginError occured with completion code " + response.completionCode + " UN " + theApp.getUsername());
		// The username is logged with the completion code. The base handleLoginError is not called
		// here.
		finishThisActivity(0, 163, Integer.toString(response.completionCode), "");
	}

}
