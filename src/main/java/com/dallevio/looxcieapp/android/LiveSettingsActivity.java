/*
 * Shows the live settings screen: an about entry, and debug, ping and remote-control entries that
 * appear only when the installed package is flagged debuggable. In debug builds the remote-control
 * entry asks a chosen contact's device to turn its broadcaster camera on or off. It does this by
 * sending a P2P message, calling onBegin and posting a 15-second timeout. An AckOKCamOn,
 * AckOKCamOff or AckNotOK event cancels that timeout and calls onEnd; otherwise the timeout calls
 * onEnd and shows a failure toast. initCommands relies on the checkbox and label that initUI looks
 * up.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.P2PMessageEventAsynMessage;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.P2PMessageCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StatusCommand;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSettingsActivity extends DallevioBaseActivity implements View.OnClickListener {
	private static final String TAG = "LiveSettingsActivity";
	
	private LinearLayout debugSettings;
	private LinearLayout aboutSettings;
	private TextView ping;
	private TextView remoteControl;
	private CheckBox remoteControlCheckBox;
	/**
	 * Handler bound to the thread that constructs the activity, so pRemoteThread runs on that
	 * thread when the timeout fires.
	 */
	private Handler mRemoteHandler = new Handler();
	/**
	 * Milliseconds to wait for an acknowledgement from the remote device, so 15 seconds.
	 */
	private static final int REMOTE_BROADCAST_RESPONSE_INTERVAL = 15000;
	/**
	 * A single shared instance, so removeCallbacks in onP2PEvent and onDestroy cancels exactly the
	 * timeout posted by the send methods.
	 */
	private RemoteResponseThread pRemoteThread = new RemoteResponseThread();
	AlertDialog remoteUserSelectAlert;
	class RemoteResponseThread implements Runnable{
		public void run() {
			// Timeout path: it runs only if no acknowledgement removed it first, and it closes the
			// progress state opened by onBegin.
			onEnd();
			Toast.makeText(LiveSettingsActivity.this, LiveSettingsActivity.this.getString(R.string.failedresponse), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		initUI();
		super.onConfigurationChanged(newConfiguration);
	}
	
	public void onClick(View v) {
		// While the user is offline, a tap on any view except the about entry asks for login
		// instead of opening its screen, so about stays reachable offline.
		if (theApp.isUserOffline() && v != aboutSettings) {
			confirmLoginRequest();
		} 
		else if(v==debugSettings) {
			DallevioActivityManager.getInstance().startDebugSetttingActivity(LiveSettingsActivity.this);
		}
		else if (v == aboutSettings) {
			DallevioActivityManager.getInstance().startAboutActivity(LiveSettingsActivity.this,false);
		}else if (v == ping) {
			DallevioActivityManager.getInstance().startPingActivity(LiveSettingsActivity.this);
		} else if (v == remoteControl) {
			// Toggles remote broadcasting: when active, CameraOff goes to the user stored on the
			// earlier AckOKCamOn; otherwise the user first picks a contact.
			if(theApp.isRemoteBroadcasting()) {
				sendP2PMessageCameraOff(theApp.getRemoteUser());
			} else {
				createSpinnerDialog();
			}
		}
	}

	@Override
	protected void initUI() {

		setContentViewHideRightMenu(R.layout.live_preferences);
		debugSettings = (LinearLayout)findViewById(R.id.debug_settings);
		aboutSettings = (LinearLayout)findViewById(R.id.about_live);		 
		ping = (TextView)findViewById(R.id.ping);
		remoteControlCheckBox = (CheckBox)findViewById(R.id.remoteChk);
		remoteControl = (TextView)findViewById(R.id.remote_control_state);
		aboutSettings.setOnClickListener(this);
		
		ComponentName comp = new ComponentName(this, getClass());
		  PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			int flags = pinfo.applicationInfo.flags;
		    // Debug, and ping when logged in, are shown only for a debuggable package; in any
		    // other build they are hidden and get no click listener.
		    if ((flags &ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				((TextView)findViewById(R.id.my_debug)).setVisibility(View.VISIBLE);
				debugSettings.setVisibility(View.VISIBLE);
				if (theApp.isUserLoggedIn()) {
					ping.setVisibility(View.VISIBLE);
					ping.setOnClickListener(this);
				} else {
					ping.setVisibility(View.GONE);
				}
				debugSettings.setOnClickListener(this);
		    }else {
				((TextView)findViewById(R.id.my_debug)).setVisibility(View.GONE);
				debugSettings.setVisibility(View.GONE);
				ping.setVisibility(View.GONE);
		    }
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the debug views keep whatever visibility the layout
			// gives them.
			e.printStackTrace();
		}
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType(){
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops a pending timeout so it cannot toast after the activity is gone.
		mRemoteHandler.removeCallbacks(pRemoteThread);
		super.onDestroy();
	}

	
	
	@Override
	protected void initCommands() {
		// Init commands base class 
		super.initCommands();
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
		    if ((appInfo.flags &ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				remoteControlCheckBox.setVisibility(View.VISIBLE);
				// The checkbox and the connection flag both start from the same stored preference,
				// which defaults to false, so they agree on entry.
				remoteControlCheckBox.setChecked(mPreferences.getBoolean("pref_remote_control", false));
				mConnection.setAllowRemoteBroadcastingFlag(mPreferences.getBoolean("pref_remote_control", false));
				remoteControlCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
						 SharedPreferences.Editor edit;
						 
						 edit = mPreferences.edit();
						if(isChecked) {
							edit.putBoolean("pref_remote_control", true);
							mConnection.setAllowRemoteBroadcastingFlag(true);
						} else {
							edit.putBoolean("pref_remote_control", false);
							mConnection.setAllowRemoteBroadcastingFlag(false);
						}
						// commit writes the preference synchronously before the listener returns.
						edit.commit();
					}	
				});
				remoteControl.setVisibility(View.VISIBLE);
				remoteControl.setOnClickListener(this);
				// The label follows the app-wide broadcasting state, so it stays correct when the
				// screen is reopened.
				if(theApp.isRemoteBroadcasting()) {
					remoteControl.setText(getString(R.string.stopremote));
				} else {
					remoteControl.setText(getString(R.string.startremote));
				}
		    } else {
						remoteControlCheckBox.setVisibility(View.GONE);
						remoteControl.setVisibility(View.GONE);
		    }
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	    
		// The status command is sent whether or not the package is debuggable.
		executeStatusCommand();
	}
	
	
	private void executeStatusCommand() {
		DallevioCommand command = new StatusCommand(getExecutor());
		command.execute();
	}

	@Override
	public void handleResponseMessage(Message msg) {
		switch (msg.what) {
			// P2P message response
			case 1115:
			handleP2PMessageResponse(msg);
			break;

			default: 
				break;
		}
	}

	/**
	 * Handles the response to a P2P message and shows a toast when it failed.
	 * 
	 * @param msg
	 */
	private void handleP2PMessageResponse(Message msg) {
		String jsonString = (String) msg.obj;
		JsonResponse res;
		try {
			JSONObject json = new JSONObject(jsonString);
			res = JSONBuilder.create(json);
			// Only a nonzero completion code is reported; a zero code stays silent, because the
			// remote device's answer arrives later as a P2P event.
			if (res.getCompletionCode() != 0) {
				Toast.makeText(this, getResources().getString(R.string.broadcaster_notified_failed), Toast.LENGTH_SHORT).show();
			} 
		} catch (JSONException e) {
			Log.d("LiveSettingsActivity","Json Exception in handleP2PMessageResponse");
			e.printStackTrace();
	 		AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));

		}
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.removeItem(R.id.tc_menu);
		titleBar.setTitle(getString(R.string.menu_settings));	
		return super.onCreateTitleMenu(titleBar);
	}
	
	@Override
	protected void onP2PEvent(P2PMessageEventAsynMessage msg) {
		super.onP2PEvent(msg);
		Log.e(TAG, "Got P2PMessageEventAsynMessage" + msg.getAction() + msg.getUserName());
		
		// Only these three actions are handled here; any other action gets only the base class
		// handling.
		if(msg.getAction().equals("AckOKCamOn")) {
			// we got a response from our try to turn on the broadcaster camera in the other device.
			mRemoteHandler.removeCallbacks(pRemoteThread);
			onEnd();
			theApp.setRemoteBroadcasting(true);
			remoteControl.setText(getString(R.string.stopremote));
			// Stored so that a later CameraOff from onClick targets the same remote user.
			theApp.setRemoteUser(msg.getUserName());
			Toast.makeText(this, getString(R.string.ackokcamon), Toast.LENGTH_LONG).show();
		} else if(msg.getAction().equals("AckOKCamOff")) {
			// we got a response from our try to turn off the broadcaster camera in the other device.
			mRemoteHandler.removeCallbacks(pRemoteThread);
			onEnd();
			theApp.setRemoteBroadcasting(false);
			remoteControl.setText(getString(R.string.startremote));
			// Clearing the user together with the flag keeps onClick from sending CameraOff to a
			// stale user.
			theApp.setRemoteUser("");
			Toast.makeText(this, getString(R.string.ackokcamoff), Toast.LENGTH_LONG).show();
		} else if(msg.getAction().equals("AckNotOK")) {
			// we got a response from our try to turn on or off the broadcaster camera in the other device.
			mRemoteHandler.removeCallbacks(pRemoteThread);
			onEnd();
			Toast.makeText(this, getString(R.string.acknotok), Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void createSpinnerDialog() {

		// The final list backs both the adapter and the click handler, so the clicked index maps
		// directly to a username.
		final ArrayList<String> displayList = UserContact.getAllDallevioUsernames();

		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_friend_broadcast));
		ArrayAdapter<String> friendsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, displayList);

		// -1 preselects no item, so a choice is only made by an explicit tap.
		builder.setSingleChoiceItems(friendsAdapter, -1, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int item) {    
	          dialog.dismiss();
	          sendP2PMessageCameraOn(displayList.get(item));
	       }
		});

		// A new dialog is built on every tap, so the contact list is read fresh each time.
		remoteUserSelectAlert = builder.create();

		Log.d(TAG, "Creating device selector dialog...");
       	remoteUserSelectAlert.show();
       	remoteUserSelectAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	private void sendP2PMessageCameraOn(String userName) {
		onBegin();
		// The timeout is posted before the command runs, so it is already pending when a fast
		// acknowledgement tries to remove it.
		mRemoteHandler.postDelayed(pRemoteThread, REMOTE_BROADCAST_RESPONSE_INTERVAL);
		DallevioCommand command = new P2PMessageCommand(getExecutor(), userName, "CameraOn");
		command.execute();
	}
	
	private void sendP2PMessageCameraOff(String userName) {
		// The timeout is posted before the command executes, as for the camera on request.
		onBegin();
		mRemoteHandler.postDelayed(pRemoteThread, REMOTE_BROADCAST_RESPONSE_INTERVAL);
		DallevioCommand command = new P2PMessageCommand(getExecutor(), userName, "CameraOff");
		command.execute();
	}

	
}
