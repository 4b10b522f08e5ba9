package com.dallevio.looxcieapp.android;

import android.os.Message;

/**
 * Ends the app when it cannot go on (the control server was lost while waiting): sends the same
 * QuitCommand as the Quit menu item once the service is bound, and the quit response
 * (handleQuitResponse) closes the app. Only the wait dialog is shown meanwhile.
 */
public class QuitActivity extends DallevioBaseActivity {

	@Override
	protected void initUI() {
	}

	@Override
	protected void initCommands() {
		doQuit();
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}
}
