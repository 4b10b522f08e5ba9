package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

/**
 * The chosen device type is stored on every radio change, but acted on only when OK is pressed.
 */
public class ChooseDeviceTypeActivity extends DallevioBaseActivity implements View.OnClickListener
{
	private final String TAG="Dallevio::ChooseDeviceTypeActivity";
	private Button okBtn;
	
	public static final String EXTRA_START_CONN_ON_DEV_CHANGE = "EXTRA_START_CONN_ON_DEV_CHANGE"; 
	private boolean startConnectionOnDeviceChange = false;
	boolean isStateChangeBySystem=false;
	
	@Override
	protected void handleResponseMessage(Message msg) {}

	@Override
	protected void initUI()
    {
		Log.d(TAG,"initUI()") ;			
		setContentView(R.layout.choosedevicetype);
    	
    	Intent startIntent = getIntent();
    	startConnectionOnDeviceChange = startIntent.getBooleanExtra(EXTRA_START_CONN_ON_DEV_CHANGE,false);
    	RadioGroup rg_Dev_Type = (RadioGroup) findViewById(R.id.rg_device_type);
    	rg_Dev_Type.setOnCheckedChangeListener(deviceTypeSelectionChanged);
    	
    	okBtn = (Button) findViewById(R.id.okBtn);
    	okBtn.setOnClickListener(this);
    	
    	// Set before the programmatic check below. That check fires the listener, which clears the
    	// flag again.
    	isStateChangeBySystem =true;
    	//Initializing radio buttons according to device type set in Preference.
    	if (DallevioPreferenceManager.getDallevioDeviceType() == 0) {
    		RadioButton rb_device_type_LX0 = (RadioButton) findViewById(R.id.rb_connect_later);
    		rb_device_type_LX0.setChecked(true);
    	}
    	else if (DallevioPreferenceManager.getDallevioDeviceType() == 1) {
    		RadioButton rb_device_type_LX1 = (RadioButton) findViewById(R.id.rb_lx1);
    		rb_device_type_LX1.setChecked(true);
    		DallevioPreferenceManager.setDallevioDeviceType(1);
    	}
    	else if (DallevioPreferenceManager.getDallevioDeviceType() == 2) {
    		RadioButton rb_device_type_LX2 = (RadioButton) findViewById(R.id.rb_lx2);
    		rb_device_type_LX2.setChecked(true);
    		DallevioPreferenceManager.setDallevioDeviceType(2);
    	}
    	else if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
    		RadioButton rb_device_type_HD = (RadioButton) findViewById(R.id.rb_hd);
    		rb_device_type_HD.setChecked(true);
    		DallevioPreferenceManager.setDallevioDeviceType(4);
    	}
    	else {
    		isStateChangeBySystem =false;
    	}
	}

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
    	return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
    }
    
    /*
     * Whenever device type changes we clear the stored headset, drop any
     * existing connection and, if requested, ask for a fresh scan
     */
    protected void onDeviceTypeChanged() {
    	
    	// On changing Device Type connected headset will be erased from any reference, in any case
    	int dallevioDevType = DallevioPreferenceManager.getDallevioDeviceType();
    	DallevioPreferenceManager.removeConnectedHeadset();
    	
		//If connection exists already, then we need to disconnect and remove connected Bluetooth address
		if (theApp.isConnected())
			theApp.disconnectFromHeadset(true);
    	
		// "Connect later" or undefined device type finishes in offline mode
		if (dallevioDevType == 0 || dallevioDevType == -1) {
			// Types 0 and -1 always finish. Other types finish only when
			// EXTRA_START_CONN_ON_DEV_CHANGE was set; otherwise the screen stays open.
			finishThisActivity(RESULT_OK, ACTIVITY_RETURN_NO_DALLEVIO_DEVICE_SELECTED);
		}
		else {
			//If requested, will start searching for Dallevio Headset
	    	if (startConnectionOnDeviceChange) {
	    		finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CONNECT_AGAIN);
	    	}
		}

    }
    
    /*
     * If the device type is still undefined when leaving, fall back to "connect later"
     */
    @Override
    public void onBackPressed() {
    	
    	Log.d(TAG,"onBackPressed()") ;		
    	// Leaving with the type still undefined (-1) stores 0, so no undefined value outlives this
    	// screen.
    	if (DallevioPreferenceManager.getDallevioDeviceType() == -1)
    		DallevioPreferenceManager.setDallevioDeviceType(0);
    	
    	super.onBackPressed();
    }
    
	@Override
	public void onClick(View v) {
		
		if (v == okBtn) {
			
			onDeviceTypeChanged();
		}
	}
	
	/**
	 * This also runs for the checks made in initUI. An unrecognised id leaves the preference
	 * untouched but still clears the flag.
	 */
	RadioGroup.OnCheckedChangeListener deviceTypeSelectionChanged =new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			if (checkedId == R.id.rb_lx1)
				DallevioPreferenceManager.setDallevioDeviceType(1);
			
			else if (checkedId == R.id.rb_lx2)
				DallevioPreferenceManager.setDallevioDeviceType(2);

			else if (checkedId == R.id.rb_connect_later)
				DallevioPreferenceManager.setDallevioDeviceType(0);
			
			else if (checkedId == R.id.rb_hd)
				DallevioPreferenceManager.setDallevioDeviceType(4);
			
			isStateChangeBySystem =false;
		}
	};
}
