/*
 * Shows a dialog listing nearby Wi-Fi networks that DallevioWifiUtility accepts as devices, and
 * returns the user's choice to the caller as an activity result. onResume starts a scan through
 * the inner WifiScanner and pre-fills the list from the last cached results, showing a progress
 * form of the dialog until the scan broadcast arrives. onScanResult then merges the new results
 * and rebuilds the dialog with scan-again and help buttons, or finishes when nothing matched.
 * DallevioDeviceSSIDList and DallevioDeviceScanResults are shared by both paths and kept in step
 * by index. Each exit goes through finishThisActivity with a numeric result code, and a picked
 * device returns RESULT_OK with SSID, BSSID and passcode extras.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity which displays a list of dallevio devices found from WIFI pass scan.
 */

public class WIFIDeviceSelectorDialogActivity extends DallevioBaseActivity {

	private static final String TAG = "WIFI::DeviceSelectorDialogActivity";
	/**
	 * Intent extra key. When true, the connect result carries return code 207 instead of 206.
	 */
	public static String DIAGNOSTIC_MODE = "diagnostic_mode";
	/**
	 * Intent extra key. When true, the header shows its step2 text and the completed dialog hides
	 * the help wrapper.
	 */
	public static String HELP_MODE = "help_mode";
	private boolean isDiagnosticMode = false;
	private boolean isHelpMode = false;

	//class level variables for selected scan result
	ScanResult selectedScanResult;
	WifiScanner wifiScanner;

	/**
	 * Parallel lists: index i in both refers to the same network, because entries are only ever
	 * appended together. Duplicates are filtered by SSID, so the first result seen for an SSID is
	 * the one kept. Neither list is cleared, so results accumulate across scans for the life of
	 * this instance.
	 */
	final ArrayList<String> DallevioDeviceSSIDList = new ArrayList<String>();
	final ArrayList<ScanResult> DallevioDeviceScanResults = new ArrayList<ScanResult>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the no-title feature is requested before any content
		// view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		isDiagnosticMode = getIntent().getBooleanExtra(DIAGNOSTIC_MODE, false);
		isHelpMode = getIntent().getBooleanExtra(HELP_MODE, false);

	}

	@Override
	public void onResume() {
		Log.d(TAG, "WIFI::DeviceSelectorDialogActivity:: onResume()");
		super.onResume();
		// A new scanner is made on each resume; onPause unregisters the previous one's receiver.
		wifiScanner = new WifiScanner();
		boolean isScanStarted = wifiScanner.startWifiScanning();
		// Fills the lists from cached results so the first dialog can already list devices while
		// the new scan runs.
		wifiScanner.getLastScanResults();
		if(isScanStarted){
			createDevicePickerDialog(false);
		} else {
			// The scan could not start, so the outcome rests on cached results alone: if the cache
			// held one device, the completed dialog shows it; if it held none, the activity
			// finishes with 153.
			onScanResult(new ArrayList<ScanResult>());
		}

	}

	@Override
	public void onPause() {

		Log.d(TAG, "WIFI::DeviceSelectorDialogActivity:: onPause()");
		super.onPause();
		// Does nothing if the broadcast already arrived or the scan never registered a receiver,
		// because the receiver field is then null.
		wifiScanner.unregisterForScanResult();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "WIFI::DeviceSelectorDialogActivity:: onDestroy()");
		super.onDestroy();
	}


	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	/**
	 * Merges one batch of results into the shared lists, then either finishes with 153 when no
	 * device has been collected, or shows the dialog in its completed form. For example, if the
	 * cache held "A" and this batch holds "A" and "B", the list ends as A, B.
	 */
	private void onScanResult(ArrayList<ScanResult> scanResultList){
		for (ScanResult result : scanResultList)
		{
			if(DallevioWifiUtility.isDallevioWifiDevice(result.SSID) && !DallevioDeviceSSIDList.contains(result.SSID)){
				DallevioDeviceSSIDList.add(result.SSID);
				DallevioDeviceScanResults.add(result);
			}

		}

		if(DallevioDeviceSSIDList.size() < 1){
			cancelThisActivityOnNoDeviceFound();
		} else {
			createDevicePickerDialog(true);
		}
	}

	AlertDialog deviceSelectAlert;

	/**
	 * Rebuilds and shows the picker dialog each time it is called. isScanCompleted=false shows the
	 * progress bar with no buttons; true adds Scan again (result 154) and Help (result 155).
	 */
	private AlertDialog createDevicePickerDialog(boolean isScanCompleted) {

		// The builder is reused across calls, so settings from an earlier call persist unless
		// overwritten below.
		if( deviceAlertBuilder == null){
			deviceAlertBuilder = new AlertDialog.Builder(this);
		}
		deviceAlertBuilder.setCustomTitle(getCustiomTitle());

		ArrayAdapter<String> myDeviceArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, DallevioDeviceSSIDList);



		// -1 means no item starts out checked. The clicked index is looked up in
		// DallevioDeviceScanResults, which relies on that list staying parallel to the adapter's
		// SSID list.
		deviceAlertBuilder.setSingleChoiceItems(myDeviceArrayAdapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The clicked position indexes the parallel scan-result list. A selection finishes
				// the activity at once with an empty passcode.
				selectedScanResult= DallevioDeviceScanResults.get(item);
				// Kept so finishThisActivityOnconnect can dismiss the list dialog before
				// finishing.
				wifiListDlgInterface = dialog;
				finishThisActivityOnconnect("");
			}
		});
		
		if(isScanCompleted) {
			deviceAlertBuilder.setPositiveButton(getString(R.string.label_scan_again), scanAgainClickListner);
			deviceAlertBuilder.setNegativeButton(getString(R.string.label_help_hd_reset), helpmePairClickListner);
		} else {
			// Clears the buttons that a reused builder may still hold from a completed-scan call.
			deviceAlertBuilder.setPositiveButton(null, null);
			deviceAlertBuilder.setNegativeButton(null, null);
		}
		// Dismisses the previous dialog so only one picker is on screen when a scan result
		// replaces the progress dialog.
		if(deviceSelectAlert != null){
			deviceSelectAlert.dismiss();
		}
		deviceSelectAlert = deviceAlertBuilder.create();
		setCustomMessage(deviceSelectAlert, isScanCompleted);
		Log.d(TAG, "Creating device selector dialog...");
		deviceSelectAlert.show();
		// Back or a touch outside cancels the dialog, and the activity then finishes with 157.
		deviceSelectAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelThisActivity();
			}
		});
		return deviceSelectAlert;
	}



	/**
	 * Inflates a fresh header on each call, because the dialog is rebuilt on every call. The step2
	 * line is visible only in help mode.
	 */
	private View getCustiomTitle(){
		LinearLayout headerlayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wifi_device_pick_header, null);
		if(isHelpMode){
			TextView txtView = (TextView) headerlayout.findViewById(R.id.step2);
			txtView.setVisibility(View.VISIBLE);

		} else {
			TextView txtView = (TextView) headerlayout.findViewById(R.id.step2);
			txtView.setVisibility(View.GONE);
		}
		return headerlayout;
	}

	/**
	 * Builds the dialog body: after a completed scan it shows the help text and hides the help
	 * wrapper in help mode; during scanning it hides the wrapper and shows the progress bar. It
	 * must run before show, as it does in createDevicePickerDialog.
	 */
	private void setCustomMessage(AlertDialog scanResultDialog, boolean isScanCompleated){

		LinearLayout msgLyout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wifi_device_pick_help, null);
		if(isScanCompleated){
			View txtView = msgLyout.findViewById(R.id.wifi_device_pick_help_1);
			if(txtView != null){
				txtView.setVisibility(View.VISIBLE);
			}
			LinearLayout l = (LinearLayout) msgLyout.findViewById(R.id.wifi_help_wrapper);
			if (isHelpMode) {
				l.setVisibility(View.GONE);
			} else {
				l.setVisibility(View.VISIBLE);
			}
		}else {
			View helpView = msgLyout.findViewById(R.id.wifi_help_wrapper);

			if(helpView != null){
				helpView.setVisibility(View.GONE);
			}

			View progresbar = msgLyout.findViewById(R.id.scanning_progress_bar);
			if(progresbar !=null){
				progresbar.setVisibility(View.VISIBLE);
			}
		}
		scanResultDialog.setView(msgLyout, 0, 0, 0, 0);
	}


	AlertDialog.Builder deviceAlertBuilder;



	@Override
	public void onBackPressed() {
		Log.d(TAG , "User cancelled the activity");
		cancelThisActivity();
	}

	private void cancelThisActivity(){
		Log.d(TAG,"Cancelling DeviceSelectorDialog...");
		if(deviceSelectAlert != null){
			deviceSelectAlert.dismiss();
		}
		// 157 tells the caller the user backed out, distinct from 153 when nothing was found.
		finishThisActivity(157, null);
	}

	private void cancelThisActivityOnNoDeviceFound(){
		Log.d(TAG,"Cancelling DeviceSelectorDialog...");
		if(deviceSelectAlert != null){
			deviceSelectAlert.dismiss();
		}
		finishThisActivity(153, null);
	}


	/**
	 * setResult is called before finish so the code and intent reach the caller.
	 */
	private void finishThisActivity(int resultCode, Intent resultIntent){
		Log.d(TAG,"Finishing DeviceSelectorDialog Activity...");
		setResult( resultCode, resultIntent);
		finish();
	}

	/**
	 * Only reports 155 to the caller. The help screen is not opened from here.
	 */
	DialogInterface.OnClickListener helpmePairClickListner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, "help me pair button pressed");
			finishThisActivity(155,null);

		}
	};

	
	/**
	 * Only reports 154 to the caller. No new scan is started from this activity.
	 */
	DialogInterface.OnClickListener scanAgainClickListner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, "scan again button pressed");
			finishThisActivity(154,null);
		}
	};
	
	
	
	private Dialog getPinDlg;
	@SuppressWarnings("unused")
	private void showGetPinDialog() {
		// Builds a new dialog only if none is showing. The title reads selectedScanResult.SSID, so
		// a selection must exist first.
		if( getPinDlg == null || !getPinDlg.isShowing() ){
			View dlgLayout = getWindow().getLayoutInflater().inflate(R.layout.get_wifi_pin_dialog, null ,false );
			
			getPinDlg = new Dialog(this);
			getPinDlg.setCancelable(true);
			getPinDlg.setCanceledOnTouchOutside(false);
			getPinDlg.setContentView(dlgLayout);
			getPinDlg.setTitle(getString(R.string.connect_to) + selectedScanResult.SSID);
			
			final EditText pinTxt = (EditText) dlgLayout.findViewById(R.id.pin_txt);
			final Button cancel_Btn = (Button) dlgLayout.findViewById(R.id.cancel_btn);
			final Button connect_Btn = (Button) dlgLayout.findViewById(R.id.connect_btn);

			connect_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG,"finishing Actiivity on connect button press");
					finishThisActivityOnconnect(pinTxt.getText().toString());
				}
			});

			cancel_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG,"dismissing the pin dialog on cancel button press");
					getPinDlg.dismiss();
				}
			});
			pinTxt.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Connect is enabled only while the trimmed PIN is non-empty. For example, "
					// " disables it and " 12 " enables it.
					if(s.toString().trim().length()==0){
						connect_Btn.setEnabled(false);
					} else{
						connect_Btn.setEnabled(true);
					}
				}
			});
			getPinDlg.show();
		}
	}

	private  DialogInterface wifiListDlgInterface;
	/**
	 * Packs the selection into the result intent and finishes with RESULT_OK. pinVal becomes the
	 * passcode extra, and the list dialog selection passes "".
	 */
	private  void finishThisActivityOnconnect(String pinVal){

		if(wifiListDlgInterface !=null){
			wifiListDlgInterface.dismiss();
		}
		Intent resultIntent = new Intent();

		if(isDiagnosticMode) {
			resultIntent.putExtra("actvity_return_code", 207);
		} else {
			resultIntent.putExtra("actvity_return_code", 206);
		}
		// sanity check
		if(selectedScanResult !=null &&  selectedScanResult.SSID !=null){
			resultIntent.putExtra("connection_hs_address", selectedScanResult.SSID);
			resultIntent.putExtra("connection_hs_mac_address", selectedScanResult.BSSID);
		}else {
			Log.d(TAG, "!!!!!!!SCan result is invalid ..why???");
		}
		resultIntent.putExtra("connection_hs_passcode", pinVal);
		finishThisActivity(RESULT_OK, resultIntent);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.wifi_scanning_dialog);
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	/**
	 * Wraps the scan sequence: startWifiScanning registers the receiver, the receiver passes one
	 * batch to onScanResult, and unregisterForScanResult removes it.
	 */
	private class WifiScanner {
		WifiScanBroadcastReceiver wifiscanbroadcastReciever;

		/**
		 * Reads results cached from a scan run before this one, applying the same filter and SSID
		 * de-duplication as onScanResult but without deciding anything.
		 */
		public void getLastScanResults(){
			WifiManager wifi_Manager =(WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> scanResultList  = wifi_Manager.getScanResults();
			if(scanResultList !=null){
				for (ScanResult result : scanResultList)
				{
					if(DallevioWifiUtility.isDallevioWifiDevice(result.SSID) && !DallevioDeviceSSIDList.contains(result.SSID)){
						DallevioDeviceSSIDList.add(result.SSID);
						DallevioDeviceScanResults.add(result);
					}

				}

			}
		}


		/**
		 * Returns false, without registering a receiver, when Wi-Fi is off and cannot be enabled.
		 * Otherwise it returns whether an active or passive scan was requested.
		 */
		public boolean startWifiScanning(){
			WifiManager wifi_Manager =(WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);
			// An adapter that is still enabling is accepted, so the scan is attempted without
			// waiting for it.
			if(wifi_Manager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
					&& wifi_Manager.getWifiState() != WifiManager.WIFI_STATE_ENABLING){
				if(!wifi_Manager.setWifiEnabled(true)){
					return false;
				}
			}
			wifiscanbroadcastReciever = new WifiScanBroadcastReceiver();
			SidekickApp.getAppContext().registerReceiver(wifiscanbroadcastReciever,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			// Try to perform an active scan if the method exists.
			try {
				Method m;
				// startScanActive is looked up by name at runtime. If it is absent or fails,
				// control falls through to the standard startScan.
				m = wifi_Manager.getClass().getMethod("startScanActive");

				m.invoke(wifi_Manager);
				Log.d(TAG, "Starting an Active scan");
				return true;

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			Log.d(TAG, "Starting a passive scan");
			return wifi_Manager.startScan();
		}

		public void unregisterForScanResult(){
			if(wifiscanbroadcastReciever !=null ) {
				SidekickApp.getAppContext().unregisterReceiver(wifiscanbroadcastReciever);
				wifiscanbroadcastReciever = null;
			}
		}


		class WifiScanBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context arg0, Intent arg1) {

				Log.d(TAG, "Recieved scan result ");
				WifiManager wifi_Manager = (WifiManager) SidekickApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> scanResults = wifi_Manager.getScanResults();
				// A null result list becomes empty, which finishes with 153 unless earlier results
				// were collected.
				onScanResult(scanResults != null ? (ArrayList<ScanResult>) scanResults : new ArrayList<ScanResult>());

				// unregister the receiver
				unregisterForScanResult();
			}

		}
	}
}
