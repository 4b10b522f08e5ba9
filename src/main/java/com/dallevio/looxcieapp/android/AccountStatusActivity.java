/*
 * Shows the logged-in user's total broadcast and viewing time, and the time since the user last
 * pressed reset. initCommands sends an AccountStatusCommand. Its response arrives in
 * handleResponseMessage(ServiceResponse), which passes the account status event to updateStatus.
 * Reset works by storing the current totals as a baseline in a SharedPreferences file named per
 * user, so the since-reset figures are the totals minus that baseline. convertSeconds turns each
 * seconds value into an hours-and-minutes string.
 */
package com.dallevio.looxcieapp.android;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.commands.AccountStatusCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.responses.AccountStatusResponse;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountStatusActivity extends DallevioBaseActivity
implements View.OnClickListener{

	
	private SharedPreferences preferences;
	private TextView sinceResetBroadcast,	sinceResetViewing,toDateBroadcast,toDateViewing,lastResetTime,userName;
	private Button resetBtn;
	
	/**
	 * Preference file name built from the username, so each user keeps separate reset baselines
	 * and a separate reset date.
	 */
	private String userStatStr ;
	/**
	 * Set by the reset button and cleared once the next successful response has saved the new
	 * baseline. If that response fails or has no result, the flag stays true and the next
	 * successful response becomes the baseline.
	 */
	boolean isReset = false;
	
	private static final String LAST_RESET_TIME ="LastResetTime";
	private static final String BROADCAST_TIME ="BroadcastTime";
	private static final String VIEWING_TIME ="ViewingTime";
	
	private static final String RESET_B_SEC ="resetBSec";
	private static final String RESET_V_SEC ="resetVSec";
	
	private static final DecimalFormat df = new DecimalFormat("#.##");
	
	
	@Override
	protected void initUI() {
		setContentView(R.layout.account_status);
		
		isReset = false;
		userStatStr = "PrefStat_" + theApp.getUsername();
		
		preferences = getSharedPreferences(userStatStr, MODE_PRIVATE);
		
		userName= (TextView)findViewById(R.id.username);
		userName.setText(theApp.getUsername());
		toDateBroadcast= (TextView)findViewById(R.id.toDateBroadcast);
		toDateViewing= (TextView)findViewById(R.id.toDateViewing);
		lastResetTime= (TextView)findViewById(R.id.lastReset);
		
		lastResetTime.setText(preferences.getString(LAST_RESET_TIME, getString(R.string.never)));
		
		sinceResetBroadcast= (TextView)findViewById(R.id.sinceResetBroadcast);
		sinceResetViewing= (TextView)findViewById(R.id.sinceResetViewing);
		
		resetBtn= (Button)findViewById(R.id.resetStat);
		resetBtn.setOnClickListener(this);
		
	}
	
	@Override
	protected void initCommands() {
		super.initCommands();
		executeStatusCommand();
	}
	
	private void executeStatusCommand()
	{
		// Paired with the onEnd call at the top of handleResponseMessage, which runs for every
		// event whatever its id or outcome.
		onBegin();
		DallevioCommand command = new AccountStatusCommand(getExecutor());
		command.execute();
		
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	@Override
	protected void handleResponseMessage(Message message) {
		// nothing to do
	}
	
	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		
		onEnd();
		
		switch (msg.eventID) {
		// account status received
		case 40963:
			updateStatus(msg);
			break;
		default:
			break;
		}
	}

	private void updateStatus(ServiceResponse msg) {

		if (msg.isSuccess()) {

			AccountStatusResponse result = (AccountStatusResponse)msg.result;
			if(result != null){

				long upstreamSeconds = result.getLongValue(JSONBuilder.JsonKey.UpstreamSeconds.getKey());
				toDateBroadcast.setText(convertSeconds(upstreamSeconds));

				long viewingSeconds = result.getLongValue(JSONBuilder.JsonKey.ViewingSeconds.getKey());
				toDateViewing.setText(convertSeconds(viewingSeconds));
				
				// Saving the totals just received as the baseline makes the since-reset values
				// below come out as 0 right after a reset.
				if(isReset){

					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong(RESET_B_SEC,upstreamSeconds);
					editor.putLong(RESET_V_SEC, viewingSeconds);
					editor.commit();
					
					isReset = false;
				}
				
				// With no stored baseline, the default of 0 makes since-reset equal the total. For
				// example, a total of 5000 and a baseline of 3200 give 1800 seconds, shown as 30
				// minutes.
				sinceResetBroadcast.setText(convertSeconds((upstreamSeconds - preferences.getLong(RESET_B_SEC, 0))));
				sinceResetViewing.setText(convertSeconds(viewingSeconds - preferences.getLong(RESET_V_SEC, 0)));

			}
		}
	}

	public String convertSeconds(long secs) {
		StringBuffer buf = new StringBuffer();

		// Any positive value under a minute is rounded up to one minute, so a short session does
		// not show as zero; 0 itself stays 0.
		if(secs<60 && secs > 0){
			secs =  60;
		}

		// For 3725 seconds: hours is 1, remainder is 125 and minutes is 2, giving "1 hr, 2 mins"
		// with the label strings. Negative input gives hours and minutes of zero or less, so it
		// shows as the zero-minutes text.
		int hours = (int) (secs / 3600),  		
		remainder =(int) ( secs % 3600 ),
		minutes = remainder / 60;		

			String hr = null, min = null;
	
			if(hours == 1){
				hr = "1 "+getString(R.string.label_hr);
			}else if(hours>0){
				hr = hours +" "+getString(R.string.label_hrs);
			}
			
			if(minutes == 1){
				min = "1 "+getString(R.string.label_min);
			}else if(minutes>1){
				min = minutes +" "+getString(R.string.label_mins);
			}else{
				min = "0 "+getString(R.string.label_mins);
			}
			
			if(hr!=null){
				buf.append(hr).append(", ");	
			}
			buf.append(min);
			
			return buf.toString();
	}

	@Override
	public void onClick(View v) {
		
		// on reset 
		if (v.getId() == R.id.resetStat) {
			SharedPreferences.Editor editor = preferences.edit();
			// The flag must be set before the command is sent, so that the response it triggers is
			// taken as the new baseline.
			isReset = true;
			executeStatusCommand();
			
			// The reset date is shown and saved at once, before the server replies, using the
			// default locale's month names.
			Format formatter = new SimpleDateFormat("MMM dd, yyyy");
			String s = formatter.format(new Date());
			lastResetTime.setText(s);
			editor.putString(LAST_RESET_TIME, s);
			editor.commit();
		}
	}


	/**
	 * Create menu items
	 */
	@Override
	public boolean onCreateTitleMenu(final TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setTitle(getString(R.string.label_account_status));
		return super.onCreateTitleMenu(titleBar);
	}
	
	

}
