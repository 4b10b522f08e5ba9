/*
 * Collects a required reason and an optional time for reporting the stream named by an intent
 * extra, then sends a ReportAbuseCommand. The screen shows a toast and closes itself only when a
 * successful response for that event arrives. Cancel closes the screen without sending anything.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ReportAbuseCommand;

public class ReportAbuseActivity extends DallevioBaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key that launching code uses to pass the stream ID.
	 */
	public final static String STREAMID = "streamid";

	private EditText reportAnswer1;
	private EditText reportAnswer2;
	private Button okBtn;
	private Button cancelBtn;
	private String streamId;

	public ReportAbuseActivity() {
	}

	@Override
	protected void initUI () {

		setContentView(R.layout.report_abuse);

		// This is null if the launcher omitted the extra, and it is then passed on unchanged to
		// the command.
		streamId = getIntent().getStringExtra(STREAMID);
	    okBtn = (Button)findViewById(R.id.okTitle);
	    okBtn.setOnClickListener(this);
	   	cancelBtn = (Button)findViewById(R.id.cancelTitle);
	    cancelBtn.setOnClickListener(this);
		
	    reportAnswer1 = (EditText)findViewById(R.id.reportanswer1);
	    reportAnswer2 = (EditText)findViewById(R.id.reportanswer2);
	}

	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	
	@Override
	public void handleResponseMessage (ServiceResponse msg)
	{
		switch(msg.eventID) {
			// Only a successful response finishes the screen; a failure leaves it open so the user
			// can send again.
			case 1123:
				if(msg.isSuccess()) {
					Toast.makeText(ReportAbuseActivity.this, getResources().getString(R.string.abuse_reported), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;

			default:
				break;
		}
	}

	public void onClick(View v) {
		if (v == okBtn) {
			String reason = reportAnswer1.getText().toString().trim();
			String time = reportAnswer2.getText().toString().trim();
			// The reason is required after trimming, so whitespace-only input counts as empty. The
			// time field may be left empty.
			if(reason.length() < 1) {
				Toast.makeText(ReportAbuseActivity.this, getResources().getString(R.string.provide_reason), Toast.LENGTH_SHORT).show();
			} else {
				onBegin();
				DallevioCommand command = new ReportAbuseCommand(getExecutor(), streamId, reason, time);
				command.execute();
			}
		} else if(v == cancelBtn) {
			finish();
		}
	}
}
