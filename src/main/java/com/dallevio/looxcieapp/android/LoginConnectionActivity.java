/*
 * A dialog-style screen in hybrid connection mode with cancel and login buttons. Login calls the
 * base activity's requestLogin, and cancel takes no action here.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.view.View;
import android.widget.Button;

public class LoginConnectionActivity extends DallevioBaseActivity implements android.view.View.OnClickListener {

	private Button cancelBtn, loginBtn;

	@Override
	protected void initUI() {
		setContentView(R.layout.login_dialog);
		
		cancelBtn = (Button)findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}
	
	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
	{
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		// Cancel clicks and clicks from any other view fall through without action.
		if (v != cancelBtn) {
			if (v == loginBtn) {
				requestLogin();
			}
		}
	}
}
