/*
 * Shows one incoming friend invitation that was passed in as a parcel, with four buttons. Accept,
 * reject and spam each build an InviteFriendRespondInfo, with action "accept", "deny" or "spam",
 * the current username, the message ID and the originator. They disable all four buttons and send
 * a FriendAcceptCommand while progress is shown. Spam sends only after the user confirms it in a
 * dialog. Ignore closes the activity at once without sending anything. After a command is sent,
 * the activity closes when a ServiceResponse arrives with one of three listed event IDs.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.InviteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.InviteFriendRespondInfo;
import com.dallevio.looxcieapp.android.streaming.commands.FriendAcceptCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;

public class InvitationHandlerActivity extends DallevioBaseActivity implements View.OnClickListener {
	
	private TextView inviteText;
	private Button   accept;
	private Button	 reject;
	private Button	 spam;
	private Button   ignore;
	/**
	 * Read from the launching intent in initUI; every button handler takes the message ID and
	 * originator from it.
	 */
	private InviteAsynMessage asynMsg;
	
	/**
	 * Intent extra key under which the caller must put the InviteAsynMessage parcel.
	 */
	public static final String EXTRA = "extra"; 
	public static final String STATUS = "status"; 	
	@Override
	protected void initUI() {
		setContentView(R.layout.invitation_alert_layout);				
		
		Intent intent = getIntent();
		
		// The caller must supply the parcel under EXTRA, since the very next use reads its
		// originator with no null check.
		asynMsg = (InviteAsynMessage)intent.getParcelableExtra(EXTRA);
		inviteText = (TextView)findViewById(R.id.friendinvitemsg);
		// The friendinvitetext resource is used as a format string, and the originator fills its
		// first specifier.
		String msg = String.format(getString(R.string.friendinvitetext), asynMsg.getOriginator());
		inviteText.setText(msg);
		
		accept = (Button)findViewById(R.id.acceptBtn);
		accept.setOnClickListener(this);
		reject = (Button)findViewById(R.id.rejectBtn);
		reject.setOnClickListener(this);		
		spam   = (Button)findViewById(R.id.spamBtn);
		spam.setOnClickListener(this);
		ignore = (Button)findViewById(R.id.ignoreBtn);
		ignore.setOnClickListener(this);		
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	/**
	 * Responses that arrive as a Message are ignored; only the ServiceResponse overload below
	 * reacts.
	 */
	@Override
	protected void handleResponseMessage(Message msg) {
	}
	

	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		// Any of these three event IDs ends progress and closes the activity; any other event
		// leaves it open, with buttons still disabled if a command was sent.
		switch (msg.eventID) {
			case 33032:
			case 33033:
			case 33046:
				onEnd();
				finish();				
				break;			
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {		
		// Stays true for accept, reject and spam: those wait for a service response or for the
		// dialog, and only ignore closes the activity straight away.
		boolean sendCommand = true;
		if(v == accept){
			InviteFriendRespondInfo info = new InviteFriendRespondInfo();
			info.setAction("accept");
			info.setFriend(theApp.getUsername());
			info.setMsgID(asynMsg.getMsgID());
			info.setOriginator(asynMsg.getOriginator());			
			// Disabled before the command is sent so a second tap cannot send a second response
			// for the same message ID.
			disableBtnClick();
			sendFriendAcceptCommand(info);
		}else if(v == reject){
			InviteFriendRespondInfo info = new InviteFriendRespondInfo();
			info.setAction("deny");
			info.setFriend(theApp.getUsername());
			info.setMsgID(asynMsg.getMsgID());
			info.setOriginator(asynMsg.getOriginator());			
			disableBtnClick();
			sendFriendAcceptCommand(info);
		}else if(v == spam){

			// The spam branch only shows a confirmation dialog. Nothing is sent and nothing is
			// disabled until the user confirms, so cancelling leaves all four buttons usable.
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getString(R.string.label_spam_friendrequest));
			ad.setInverseBackgroundForced(true);
			ad.setMessage(getString(R.string.msg_spam_friendrequest));
			ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				
				// Builds the same info as the reject branch but with action "spam".
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					InviteFriendRespondInfo info = new InviteFriendRespondInfo();
					info.setAction("spam");
					info.setFriend(theApp.getUsername());
					info.setMsgID(asynMsg.getMsgID());
					info.setOriginator(asynMsg.getOriginator());				
					disableBtnClick();
					sendFriendAcceptCommand(info);			
				}
			});
			ad.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.show();
		}else if(v == ignore){			
			disableBtnClick();
			sendCommand = false;
		}
		
		// Only ignore gets here with sendCommand false; its buttons are disabled first, so nothing
		// responds to taps while the activity closes.
		if(!sendCommand){
			finish();
		}
	}
	
	/**
	 * Blocks taps without changing the buttons' enabled state.
	 */
	private void disableBtnClick(){
		accept.setClickable(false);
		reject.setClickable(false);
		spam.setClickable(false);
		ignore.setClickable(false);
		
	}
	
	/**
	 * Starts progress before sending; the progress is ended in handleResponseMessage when one of
	 * the listed event IDs comes back. The activity also receives command errors as the listener.
	 */
	private void sendFriendAcceptCommand(InviteFriendRespondInfo info){		
		onBegin();
		DallevioCommand command = new FriendAcceptCommand(getExecutor(), info); 	
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
}
