/*
 * Shows a list of SystemMsg texts, passed in the EXTRA intent extra, one at a time in a single
 * TextView. Each tap on the dismiss button shows the next message, and the tap after the last one
 * finishes the activity.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.SystemMsg;

import java.util.ArrayList;

public class DisplaySystemMsgActivity extends DallevioBaseActivity implements View.OnClickListener  {
	private static final String TAG ="DisplaySystemMsgActivity";
	public static final String EXTRA = "EXTRA";
	private ArrayList<SystemMsg> msgList = new ArrayList<SystemMsg>();
	private int index = 0;
	private TextView message;
	private Button dismissBtn;
	
	@Override
	protected void initUI() {
		 msgList = getIntent().getParcelableArrayListExtra(EXTRA);
		 // requestWindowFeature must come before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.system_msg);
		
		 message = (TextView) findViewById(R.id.msgText);
		 if(msgList != null && msgList.size() > 0){
		 	// Afterwards index is 1, pointing at the next message to show. With a null or empty
		 	// list no text is set, and the first dismiss tap finishes the activity.
		 	message.setText(msgList.get(index++).msg);
		 }
		 dismissBtn = (Button) findViewById(R.id.dismiss_btn);
		 dismissBtn.setOnClickListener(this);
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

    @Override
    public void onClick(View v) {
    	if(v == dismissBtn){
    	   // shows the next message, closes after the last one
    	   if(msgList != null && index < msgList.size()){
    		   message.setText(msgList.get(index++).msg);
    	   }else{
    		   finish();
    	   }
    	}
    }
}
