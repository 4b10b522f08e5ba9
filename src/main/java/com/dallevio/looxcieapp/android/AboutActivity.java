/*
 * Shows an About screen with the headset's hardware, firmware and Bluetooth versions and its
 * serial number, all read from DallevioPreferenceManager, plus extra rows in diagnostic mode.
 * initUI inflates the layout, reads the DIAG_MODE intent extra to choose between showing the link
 * rows and the diagnostic view, then calls initialize to fill the detail rows.
 * onConfigurationChanged repeats that whole sequence, so the rebuilt layout is filled again. Each
 * detail row shows a not-connected or not-available string when its stored value is null or -1.
 * The four link rows open their URIs through onClick.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

public class AboutActivity extends DallevioBaseActivity
implements View.OnClickListener{

	/**
	 * Set from the launching intent in initUI and read again by initialize, so initUI must assign
	 * it before initialize runs. It decides whether the link rows or the storage, battery and
	 * temperature rows are shown.
	 */
	private boolean isDiagnosticMode ;
	/**
	 * Intent extra key. Callers put true under it to open the diagnostic view; a missing extra
	 * means false.
	 */
	public static final String DIAG_MODE = "diag_mode";

	private static final String TAG = "Dallevio AboutActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// Inflates the layout again and refills every field, so the screen matches the new
		// configuration without the activity restarting. The diagnostic flag is reread from the
		// same intent, so the mode does not change.
		initUI();
		super.onConfigurationChanged(newConfiguration);
	}

	@Override
	protected void initUI() {
		
		setContentViewWithoutSwipe(R.layout.about);
		isDiagnosticMode = getIntent().getBooleanExtra(DIAG_MODE,  false);
		// In diagnostic mode the link rows are hidden and get no click listener, so onClick can
		// only be reached from the non-diagnostic layout.
		if ( isDiagnosticMode ) {
			findViewById(R.id.privacypolicy).setVisibility(View.GONE);
			findViewById(R.id.terms).setVisibility(View.GONE);
			findViewById(R.id.meetlooxcie).setVisibility(View.GONE);
			findViewById(R.id.looxcieapps).setVisibility(View.GONE);
		}else {
			findViewById(R.id.privacypolicy).setVisibility(View.VISIBLE);
			findViewById(R.id.terms).setVisibility(View.VISIBLE);
			findViewById(R.id.meetlooxcie).setVisibility(View.VISIBLE);
			findViewById(R.id.looxcieapps).setVisibility(View.VISIBLE);

			findViewById(R.id.privacypolicy).setOnClickListener(this);
			findViewById(R.id.terms).setOnClickListener(this);
			findViewById(R.id.meetlooxcie).setOnClickListener(this);
			findViewById(R.id.looxcieapps).setOnClickListener(this);
		}
		// Must come after the flag assignment above, because initialize reads isDiagnosticMode for
		// the storage, battery and temperature rows.
		initialize();
	}

	@Override
	protected void handleResponseMessage(Message message) {
	}

	protected void initialize() {

		// check if sidekick is connected; the result is not used
		Boolean isConnected = false;
		int appState = 0;

		appState = SidekickApp.getApplication().getAppConnectionState(); 
		// when Sidekick is connected/paired
		if (appState == 2008) {
			isConnected = true;
		}

		// display Hardware version of Headset
		String revisionSTR 				= getResources().getString(R.string.revision);
		TextView headsetHwVersion 		= (TextView) findViewById(R.id.headset_hardware_version);
		String tempHSHWVersion 			= DallevioPreferenceManager.getHSHWVersion();
		if (tempHSHWVersion != null) {
			headsetHwVersion.setText(revisionSTR + tempHSHWVersion);
		} else {
			headsetHwVersion.setText(getString(R.string.not_connected));
		}

		// display Firmware version of Headset
		TextView headsetFwVersion 		= (TextView) findViewById(R.id.headset_firmware_version);
		String tempHSFWVersion 			= DallevioPreferenceManager.getHSFWVersion();	
		if (tempHSFWVersion != null) {
			headsetFwVersion.setText(revisionSTR + tempHSFWVersion);
		} else {
			headsetFwVersion.setText(getString(R.string.not_connected));
		}

		// display Bluetooth version of Headset
		LinearLayout bt 	= (LinearLayout) findViewById(R.id.bt_details);
		// The Bluetooth row is shown only for device type 1 or 2 and is hidden for every other
		// type.
		if (DallevioPreferenceManager.getDallevioDeviceType() == 2 || 
				DallevioPreferenceManager.getDallevioDeviceType() == 1){
			bt.setVisibility(View.VISIBLE);

			TextView headsetBtVersion 		= (TextView) findViewById(R.id.headset_bluetooth_version);
			String tempHSBTVersion 			= DallevioPreferenceManager.getHSBTVersion();
			if (tempHSBTVersion != null) {
				headsetBtVersion.setText(revisionSTR + tempHSBTVersion);
			} else {
				headsetBtVersion.setText(getString(R.string.not_connected));
			}	
		} else {
			bt.setVisibility(View.GONE);
		}

		// display serial number of Headset
		TextView headsetSerialNumber 	= (TextView) findViewById(R.id.headset_serial_number);
		String tempHSSerialNumber 		= DallevioPreferenceManager.getHSSerialNum();
		if (tempHSSerialNumber != null) {
			headsetSerialNumber.setText(tempHSSerialNumber);
		} else {
			headsetSerialNumber.setText(getString(R.string.not_connected));
		}
		
		LinearLayout r 	= (LinearLayout) findViewById(R.id.sd_card_details);
		// The SD card row appears only for device type 4. Inside it, the class part and the
		// capacity part are each left out when their stored value is -1.
		if (DallevioPreferenceManager.getDallevioDeviceType() == 4){
			r.setVisibility(View.VISIBLE);
			// show SD card class and capacity
			TextView headsetMinLeft 		= (TextView) findViewById(R.id.headset_sdcard_class);
			if (DallevioPreferenceManager.getIsSDCardAvailable() == false)
			{
				headsetMinLeft.setText(getString(R.string.not_available));
			}else 
			{
				// Built piece by piece. With a class type of, say, 10 and a capacity of 32, the
				// text is "Class 10 32GB". With both values -1 it stays empty, and the installed
				// template is formatted with an empty string.
				String sdCardClass = "";
				if (DallevioPreferenceManager.getSDCardClass() != -1) {
					sdCardClass += "Class " + Integer.toString(SideKickUtilities.getSDCardClassType(DallevioPreferenceManager.getSDCardClass()));
				} 
				
				if (DallevioPreferenceManager.getSDCardStorageCapacity() != -1){
					sdCardClass += " " + Integer.toString(DallevioPreferenceManager.getSDCardStorageCapacity()) + "GB";
				}				
				
				headsetMinLeft.setText(String.format(getString(R.string.installed), sdCardClass));
			}
		} else {
			r.setVisibility(View.GONE);
		}
		
		//  Storage left information
		LinearLayout storageLeftRow 	= (LinearLayout) findViewById(R.id.storage_left_details);
		// The storage-left, battery and temperature rows exist only in diagnostic mode. Each
		// treats -1 as no reading and shows the not-connected text.
		if (isDiagnosticMode) {
			storageLeftRow.setVisibility(View.VISIBLE);

			TextView headsetMinLeft 		= (TextView) findViewById(R.id.headset_storage_left);
			if (DallevioPreferenceManager.getHSClipMinLeft() != -1) {
				headsetMinLeft.setText(String.format(getString(R.string.label_min_left), Integer.toString(DallevioPreferenceManager.getHSClipMinLeft())));
			} else {
				headsetMinLeft.setText(getString(R.string.not_connected));
			}
		} else {
			storageLeftRow.setVisibility(View.GONE);
		}
		
		// battery information
		LinearLayout batteryRow 	= (LinearLayout) findViewById(R.id.battery_details);
		if (isDiagnosticMode) {
			batteryRow.setVisibility(View.VISIBLE);

			TextView headsetBatteryLeft 		= (TextView) findViewById(R.id.headset_batteryleft);
			if (DallevioPreferenceManager.getHSBattery() != -1) {
				headsetBatteryLeft.setText(String.format(getString(R.string.battery_value), Integer.toString(DallevioPreferenceManager.getHSBattery())));
			} else {
				headsetBatteryLeft.setText(getString(R.string.not_connected));
			}
		} else {
			batteryRow.setVisibility(View.GONE);
		}
		
		// temperature information
		LinearLayout tr 	= (LinearLayout) findViewById(R.id.temprature_details);
		// Temperature needs both diagnostic mode and device type 4; any other combination hides
		// the row.
		if (isDiagnosticMode) {
			if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
				tr.setVisibility(View.VISIBLE);
				
				TextView headsetTemprature 		= (TextView) findViewById(R.id.headset_temprature);
				if (DallevioPreferenceManager.getHSTemprature() != -1) {
					headsetTemprature.setText(String.format(getString(R.string.temprature_value), Integer.toString(DallevioPreferenceManager.getHSTemprature())));
				} else {
					headsetTemprature.setText(getString(R.string.not_connected));
				}	
			} else {
				tr.setVisibility(View.GONE);
			}
		}else {
			tr.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// These are independent ifs, but a view has only one id, so at most one intent starts.
		// Each one opens its URI string resource with ACTION_VIEW and leaves the choice of app to
		// the system.
		if (v.getId() == R.id.privacypolicy) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.privacy_policy_uri))));

		}
		if (v.getId() == R.id.terms) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.terms_uri))));

		}
		if (v.getId() == R.id.meetlooxcie) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.meet_dallevio_link))));

		}
		if (v.getId() == R.id.looxcieapps) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.companion_apps_link))));

		}
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	/**
	 * Create menu items
	 */
	@Override
	public boolean onCreateTitleMenu(final TitleBar titleBar) {
		// Removes the home and menu items from the title bar before the base class finishes
		// building it.
		titleBar.removeItem(R.id.tc_home);
		titleBar.removeItem(R.id.tc_menu);
		titleBar.setTitle(getString(R.string.about));
		return super.onCreateTitleMenu(titleBar);
	}	
}
