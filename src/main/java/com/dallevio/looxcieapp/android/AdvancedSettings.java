/*
 * Lets the user choose the broadcast quality, stored in DallevioPreferenceManager as 0, 1 or 2 for
 * the auto, QVGA and HVGA radio buttons. Each radio change writes the preference at once. OK only
 * notifies the app and closes, so leaving without OK keeps the new value but skips the
 * notification.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class AdvancedSettings extends DallevioBaseActivity implements View.OnClickListener {
	
	// Logging tag used in this activity's debug messages.
	private final String TAG = "Dallevio::AdvancedSettings";

	private Button okBtn;
	
	@Override
	protected void initUI() {
		Log.d(TAG, "initUI()");
		setContentView(R.layout.choosetransmissionquality);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		RadioGroup rg_Trans_Quality = (RadioGroup)findViewById(R.id.rg_trans_qual);
		rg_Trans_Quality.setOnCheckedChangeListener(transmissionQualitySelectionChanged);
		RadioButton rbAutoButton;
		// The listener is already attached, so setChecked also writes the value through it. A
		// stored -1 is treated like 0 and saved as 0, and any other value leaves no button
		// checked.
		if(DallevioPreferenceManager.getBroadcastQuality()==0 ||  DallevioPreferenceManager.getBroadcastQuality()==-1){
			
			rbAutoButton = (RadioButton)findViewById(R.id.rb_auto);
			rbAutoButton.setChecked(true);
			DallevioPreferenceManager.setBroadcastQuality(0);
		}
		else if(DallevioPreferenceManager.getBroadcastQuality()==1){
			
			rbAutoButton = (RadioButton)findViewById(R.id.rb_qvga);
			rbAutoButton.setChecked(true);
			DallevioPreferenceManager.setBroadcastQuality(1);
		}
		else if(DallevioPreferenceManager.getBroadcastQuality()==2){
			
			rbAutoButton = (RadioButton)findViewById(R.id.rb_hvga);
			rbAutoButton.setChecked(true);
			DallevioPreferenceManager.setBroadcastQuality(2);
		}

	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		if(v==okBtn) {
			// The preference is already saved by the radio listener; this call only tells the app
			// it changed.
			theApp.onTransmissionQualityChanged();
			finish();
		}
	}
	
	/**
	 * Maps each radio ID to its stored value; an unknown ID leaves the preference as it was.
	 */
	RadioGroup.OnCheckedChangeListener transmissionQualitySelectionChanged = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_auto) {
				DallevioPreferenceManager.setBroadcastQuality(0);
				
			} else if (checkedId == R.id.rb_qvga) {
				DallevioPreferenceManager.setBroadcastQuality(1);

			} else if (checkedId == R.id.rb_hvga) {
				DallevioPreferenceManager.setBroadcastQuality(2);

			} 
		}
    	
    };

}
