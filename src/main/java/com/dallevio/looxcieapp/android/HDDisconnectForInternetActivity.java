/*
 * Gets the phone off the device's Wi-Fi so that internet access can return. On every resume, if it
 * is still on the device network it disconnects, through the app for device type 4 and through the
 * Wi-Fi utility otherwise. If it is not on that network, it finishes with the internet-available
 * code when a network is up, or shows a lost-connection message. The onInternetConnected callback
 * finishes it once connectivity arrives.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;

public class HDDisconnectForInternetActivity extends DallevioBaseActivity {

	private static final String TAG = "Dallevio::HDDisconnectForInternetActivity";
    public static final String EXTRA_PARAM_1="Extra_param_1";
	public HDDisconnectForInternetActivity() {
		
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	@Override
	protected void initUI() {
		Log.d(TAG,"initUI");
		setContentView(R.layout.disconnect_hd_for_internet_dialog);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(DallevioWifiUtility.isConnectedToDallevioDevice()) {
			setMessageText(getString(R.string.disconnecting_hd));
			// Device type 4 is disconnected through the app's headset call rather than the Wi-Fi
			// utility.
			if(DallevioPreferenceManager.getDallevioDeviceType() == 4) {
				theApp.disconnectFromHeadset(true);
			} else {
				DallevioWifiUtility.DisconnectDallevioWifidevice();
			}
			
		}
		else {
			if (theApp.isNetworkAvailable()){
				finishThisActivity(Activity.RESULT_OK,ACTIVITY_RETURN_CODE_INTERNET_AVAILABLE);
			}
			else{
				// The screen stays open with this message until onInternetConnected fires or the
				// user presses back.
				setMessageText(getString(R.string.data_conn_lost_msg));
			}
		}
    }

	@Override
	protected void handleResponseMessage(Message msg) {
		
	}
	
	/**
	 * Needs the layout set in initUI, since it looks up the message view on each call.
	 */
	private void setMessageText(String statMsg) {
		TextView txtView = (TextView) findViewById(R.id.internet_stat_msg);
		txtView.setText(statMsg);
	}			
	
	@Override
	public void onInternetConnected() {
		super.onInternetConnected();
		finishThisActivity(Activity.RESULT_OK,ACTIVITY_RETURN_CODE_INTERNET_AVAILABLE);
	}
	
	@Override
	public void onBackPressed() {
		// Back returns a code that reflects the current network state, so the caller can tell
		// whether internet came back.
		if (theApp.isNetworkAvailable() )
		{
			finishThisActivity(Activity.RESULT_OK,ACTIVITY_RETURN_CODE_INTERNET_AVAILABLE);
		}
		else
		{
			finishThisActivity(Activity.RESULT_OK,ACTIVITY_RETURN_CODE_INTERNET_NOT_AVAILABLE);
		}
	}
	


}
