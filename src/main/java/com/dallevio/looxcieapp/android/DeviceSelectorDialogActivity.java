/*
 * Picks which paired Bluetooth device to connect to and reports the choice to the calling activity
 * through setResult. Each onResume runs init, which counts the paired devices from
 * DallevioBlueToothUtility. With exactly one device outside help mode it returns that address at
 * once, with none it returns return code 120, and otherwise it shows a single-choice dialog.
 * Choosing an item returns code 206 with the address, while back or dismissing the dialog finishes
 * with RESULT_CANCELED.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.dallevio.looxcieapp.android.util.DallevioBlueToothUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceSelectorDialogActivity extends DallevioBaseActivity {
	
	private static final String TAG = "DeviceSelectorDialogActivity";
	public  static String HELP_MODE ="help_mode";
	
	AlertDialog deviceSelectAlert;
	private boolean isHelpMode;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Help mode forces the dialog even when exactly one device is paired, because the first
		// branch in init then fails and the count is not below one.
		isHelpMode = getIntent().getBooleanExtra(HELP_MODE, false);
	}
	
	@Override
	public void onResume(){
		super.onResume(); //always call the super function
		Log.d(TAG, "DeviceSelectorDialogActivity:: onResume()");
		init();
	}

	
	@Override
	public void onPause(){
		super.onPause(); //always call the super function
		Log.d(TAG, "DeviceSelectorDialogActivity:: onPause()");
	}

	
	@Override
	public void onDestroy(){
		Log.d(TAG, "DeviceSelectorDialogActivity:: onDestroy()");
		super.onDestroy();  //always call the super function
	}
	
	private void init(){
		// Remove a selector left from an earlier resume without ending the activity.
		if(deviceSelectAlert!=null){
			// The old dismiss listener is cleared first so that removing the stale dialog does not
			// call cancelThisActivity and finish the activity.
			deviceSelectAlert.setOnDismissListener(null);
			deviceSelectAlert.dismiss();
		}
		// If there is only 1 Dallevio paired, then don't show the dialog
		if(DallevioBlueToothUtility.getPairedDallevioDeviceList().size() == 1 && !isHelpMode){
			ArrayList<String> deviceAddressList =
					new ArrayList<String>(DallevioBlueToothUtility.getPairedDallevioDeviceList().keySet());
			Intent resultIntent = new Intent();
			// Both device outcomes use RESULT_OK and carry the outcome in the actvity_return_code
			// extra, with the address in connection_hs_address.
			resultIntent.putExtra("actvity_return_code", 206);
			resultIntent.putExtra("connection_hs_address", deviceAddressList.get(0));
			finishThisActivity(Activity.RESULT_OK, resultIntent);
			Log.d(TAG,"DeviceSelectorDialogActivityonly one dallevio device paired ");
		}else if(DallevioBlueToothUtility.getPairedDallevioDeviceList().size() < 1){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("actvity_return_code", 120);
			finishThisActivity(Activity.RESULT_OK, resultIntent);
			Log.d(TAG,"DeviceSelectorDialogActivityNo looxice device paired ");
		}else{
			Log.d(TAG,"DeviceSelectorDialogActivityMore than one looxice device paired.Showing a spinner ");
			createSpinnerDialog();
		}
	}

	private void createSpinnerDialog(){

		HashMap<String, String> deviceMap = DallevioBlueToothUtility.getPairedDallevioDeviceList();
		// Addresses and names come from the keySet and values of one unchanged HashMap, which
		// iterate in the same order, so position item in the name list matches position item in
		// the address list.
		final ArrayList<String> deviceAddressList = new ArrayList<String>(deviceMap.keySet());
		ArrayList<String> deviceNameList = new ArrayList<String>(deviceMap.values());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_device_title));
		
		ArrayAdapter<String> myDeviceArrayAdapter = new ArrayAdapter<String>
			(this,
			android.R.layout.simple_spinner_dropdown_item, deviceNameList);
		
		// -1 leaves no item checked, so any tap counts as a choice.
		builder.setSingleChoiceItems(myDeviceArrayAdapter, -1, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		        dialog.dismiss();
		        Log.d(TAG,"User selected a device...");
		        Intent resultIntent = new Intent();
		        resultIntent.putExtra("actvity_return_code", 206);
		        resultIntent.putExtra("connection_hs_address", deviceAddressList.get(item));
		        finishThisActivity(Activity.RESULT_OK, resultIntent);
		    }
		});
		
		deviceSelectAlert = builder.create();
		Log.d(TAG,"Creating device selector dialog...");

		deviceSelectAlert.show();
		
		// Set after show(). Every dismissal of this dialog runs cancelThisActivity, including the
		// one in the item click handler, unless init has cleared the listener first.
		deviceSelectAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelThisActivity();
			}
		});
}
	
	
	@Override
	public void onBackPressed() {
		Log.d(TAG,"User cancelled the activity");
		cancelThisActivity();
	}
	
	private void cancelThisActivity(){
		Log.d(TAG,"Cancelling DeviceSelectorDialog...");
		if(deviceSelectAlert!=null){
			deviceSelectAlert.dismiss();
		}
		// A null Intent means the caller receives no extras on cancel.
		finishThisActivity(Activity.RESULT_CANCELED, null);
	}
	
	private void finishThisActivity(int resultCode, Intent resultIntent){
		Log.d(TAG,"Finishing DeviceSelectorDialog Activity...");
		setResult(resultCode, resultIntent);
		finish();
	}
	
	@Override
	protected void initUI() {}
	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	@Override
	protected void handleResponseMessage(Message msg) {}

    /**
     * Always reports the event as not handled.
     */
    public boolean onChangeEvent(Message msg) {
    	return false;
    }

}
