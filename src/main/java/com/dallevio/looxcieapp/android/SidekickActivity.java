/*
 * Base activity that keeps a static reference to the activity in front. The reference is refreshed
 * in onCreate, onResume, onRestart and onActivityResult, and other classes build dialogs and start
 * activities on it. setContentView records the layout id so onResume can skip the channel
 * reconnect inquiry on the splash layout; onResume also re-registers for status notifications each
 * time. The connection callbacks move the app connection state between numeric codes. The class
 * also shows upgrade and clip-removed dialogs, runs a single spinner dialog, and supplies
 * do-nothing hooks for subclasses to override.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;

public class SidekickActivity extends Activity implements IHeadsetEvents {
	
	// Error dialog action codes.
	public static final int ERROR_DLG_ACTION_OFFSET = 300;
	/**
	 * Built on the offset, these action codes run from 301 to 305.
	 */
	public static final int ERROR_DLG_ACTION_QUIT = ERROR_DLG_ACTION_OFFSET + 1;
	public static final int ERROR_DLG_ACTION_CANCEL = ERROR_DLG_ACTION_OFFSET + 2;
	public static final int ERROR_DLG_ACTION_OK = ERROR_DLG_ACTION_OFFSET + 3;
	public static final int ERROR_DLG_ACTION_CLOSE = ERROR_DLG_ACTION_OFFSET + 4;
	public static final int ERROR_DLG_ACTION_FINISH_ACTIVITY = ERROR_DLG_ACTION_OFFSET + 5;
	private static final String TAG = "Dallevio::" + SidekickActivity.class.getSimpleName();
	protected SidekickApp theApp;
	private int myLayoutID = 0;
	/**
	 * Static and shared by all subclasses; whichever instance most recently ran a lifecycle
	 * callback that sets it is returned.
	 */
	private static SidekickActivity theCurrentActivity;
	
	public static SidekickActivity getCurrentActivity() {
		return theCurrentActivity;
	}
	
    public static void setCurrentActivity(SidekickActivity activity){
		theCurrentActivity = activity;
	}
    private Handler statusNotificationHandler;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        theApp = SidekickApp.getApplication();

        LOG.D("onCreate:  setting theCurrentActivity... just in case");
        setCurrentActivity(this);
        // Each message goes to onChangeHSEvent first. The base version returns false, and the
        // fallback switch only has a no-op case 0.
        statusNotificationHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	if (!onChangeHSEvent(msg)){
	        		switch(msg.what){
					case 0:
						break;
	        		}
	        	}
	        }
        };
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	
		LOG.D("onResume:  setting theCurrentActivity" );
		theCurrentActivity = this;
		
    	// getContentViewID is still 0 before setContentView is called, so such an activity still
    	// triggers the reconnect inquiry.
    	if (theCurrentActivity.getContentViewID() != R.layout.splash && theApp.getChannel() != null) {
			theApp.getChannel().InquireOnReconnect();
		}
    	
    	setCurrentActivity(this);
    	
     	theApp.registerForStatusNotification();

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
    	super.onConfigurationChanged(newConfiguration);
    	LOG.D("onConfigurationChanged:  setting theCurrentActivity" );
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	LOG.D("onPause");
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	LOG.D("onRestart:  setting theCurrentActivity" );
    	theCurrentActivity = this;
    }
	
    @Override
    public void onDestroy() {
       super.onDestroy();
    }
    
    @Override
    // If an activity that this activity launches exits, it comes through this
	// method.
    // The subclassed activities that support this functionality will process
	// the return data
    // (passed in the Intent object data) appropriately.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	LOG.D("onActivityResult:  setting curenetactivity");
    	theCurrentActivity = this;
    	super.onActivityResult(requestCode, resultCode, data);
     }

    /**
     * Remembers the layout id so getContentViewID can report it. Only this int overload records
     * it.
     */
    public void setContentView(int layoutResID) {
    	super.setContentView(layoutResID);
    	myLayoutID = layoutResID;
    }
    
    public int getContentViewID() {
    	return myLayoutID;
    }
    
	protected void onConnected() {
		// State 2006 moves to 2009; any other state moves to 2010. onChannelReady later sets 2008
		// unconditionally.
		if (theApp.getAppConnectionState() == 2006) {
			theApp.setAppConnectionState(2009);
			Log.d(TAG, "Connected progress in background");
		} else {
			theApp.setAppConnectionState(2010);
		}
	}

	/**
	 * Both progress overloads only log, and only in state 2006. Neither changes the state.
	 */
	protected void onConnectionProgress(int progress) {
		if (theApp.getAppConnectionState() == 2006) {
			Log.d(TAG, "Connection progress in background");
		}
	}

	protected void onConnectionProgress(String progress) {
		if (theApp.getAppConnectionState() == 2006) {
			Log.d(TAG, "Connection progress in background");
		}
	}

	public void onChannelReady() {
		Log.d(TAG, "inside onChannelReady ");
		if (theApp.getAppConnectionState() == 2009) {
			Log.d(TAG, "Channel ready in background");
		}
		theApp.setAppConnectionState(2008);
		// Requests status after marking the channel ready.
		theApp.getStatus();
	}

	protected void onConnectionError(int error, String message) {
		if (theApp.getAppConnectionState() == 2006) {
			Log.d(TAG, "Connection error in background " + error + " : " + message);
		}
	}

	protected void onDisconnected(boolean inBackground) {
		LOG.D("SidekickActivity::onDisconnected()");

		// When live streaming is unsupported, the upgrade dialog appears even for background
		// disconnects. Otherwise the disconnection activity starts only in the foreground, and
		// only if a subclass has not made isAlwaysDisconnectInbackground return true.
		if (!HeadsetStatus.liveSupported) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setIcon(R.drawable.ic_dialog_alert).setTitle(
				getString(R.string.upgrade_needed));
			ad.setInverseBackgroundForced(true);
			ad.setMessage(getString(R.string.live_not_supported));
			ad.setNegativeButton(getString(R.string.OK), null);
			ad.show();
		} else if (!inBackground && !isAlwaysDisconnectInbackground()) {
			DallevioActivityManager.getInstance().startDisconnectionActivity(getCurrentActivity());
		}
	}
	
	protected boolean isAlwaysDisconnectInbackground() {
		return false;
	}

	protected void showClipRemovedMessage(int clipId) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.clip_removed_title));
		ad.setMessage(getString(R.string.clip_removed_msg));
		ad.setPositiveButton(R.string.closeBtnText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						(SidekickActivity.getCurrentActivity()).finish();
					}
				});

		ad.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallowing the back and search keys means the dialog can only close through its
				// button.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						|| (keyCode == KeyEvent.KEYCODE_SEARCH))
					return true;
				return false;
			}
		});
		ad.show();
	}

    public void onAPConnectedForGettingStarted(){
    	Log.d(TAG,"onAPConnected For GettingStarted");
    }

	public String getSearchKey() {
		return null;
	}
	
	
	private Dialog spinWheelDialog;
	public void startSpinwheel() {
		// A new spinner is built only when none is showing, so repeated calls show just one. It is
		// cancelable, so back can dismiss it.
		if (null == spinWheelDialog || !spinWheelDialog.isShowing()) {	
			spinWheelDialog = new Dialog(this, R.style.dallevio_wait_spinner_style);
			spinWheelDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			spinWheelDialog.setCancelable(true);
			spinWheelDialog.show();
		}
	}
	
	public void stopSpinWheel() {
		if (null != spinWheelDialog)
			spinWheelDialog.dismiss();
		// Clearing the field lets the next startSpinwheel build a fresh dialog.
		spinWheelDialog = null;
	}
	
	/**
	 * Empty hook; subclasses override it to react to the tag notification status.
	 */
	public void sendTagNotificationCompleted(int status){
		
	}

	public String getChannelFilter() {
		return null;
	}

	@Override
	public boolean onChangeHSEvent(Message msg) {
		return false;
	}

	public View getfooter() {
		return null;
	}

	public void onChannelImage() {
		Log.d(TAG,"onChannelImage()");
	}

	/**
	 * Empty hook that subclasses with a device clip list override.
	 */
	public void refreshDeviceClipAdapter() {
	}


}
