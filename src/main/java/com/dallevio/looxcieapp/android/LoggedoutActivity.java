/*
 * Shows a logged-out screen whose login button clears the app's notifications and then calls
 * executeClose. It sets up no commands, ignores response messages, and reports a hybrid connection
 * type to the base activity.
 */
package com.dallevio.looxcieapp.android;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;

/**
 * <p>Activity shown when the user is logged out
 *
 */

public class LoggedoutActivity extends DallevioBaseActivity {

	private View.OnClickListener loginListener = new View.OnClickListener(){

		public void onClick(View v) {
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels every notification this app has posted, so none remains once the screen
			// closes.
			nm.cancelAll();
			executeClose();
		}
	};

	@Override
	protected void initUI() {
		setContentView(R.layout.loggedout);
		Button login;
		login = (Button)findViewById(R.id.login);
		login.setOnClickListener(loginListener);
	}

	@Override
	protected void initCommands() {
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType(){
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}
}
