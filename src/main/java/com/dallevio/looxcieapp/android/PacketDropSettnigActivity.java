/*
 * Edits packet-drop test settings stored in the "PacketDropPrefs" shared preferences: an on/off
 * flag, a drop count and a from count kept as strings, and a packet type code. initUI loads the
 * saved values into the views before it attaches any listeners. Toggling the checkbox commits the
 * flag at once and enables or disables the two fields, while the radio buttons only show a toast.
 * The confirm button saves the counts and type and closes the activity, checking the flag as
 * stored in preferences rather than the checkbox itself.
 */
package com.dallevio.looxcieapp.android;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

public class PacketDropSettnigActivity extends DallevioBaseActivity implements View.OnClickListener {
	private CheckBox chk_enableDrop;
	private EditText dropPacketEdit;
	private EditText fromPacketEdit;
	private RadioButton iPacket;
	private RadioButton pPacket;
	private RadioButton aPacket;
	
	private Button confirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initUI() {
		setContentView(R.layout.packet_drop);
		
		chk_enableDrop = (CheckBox)findViewById(R.id.packetDrop);
		dropPacketEdit = (EditText)findViewById(R.id.dropPacket);
		fromPacketEdit = (EditText)findViewById(R.id.fromPacket);
		confirm = (Button)findViewById(R.id.btnConfirm);
		confirm.setOnClickListener(this);
		
		//retrieve application saved preference 
		SharedPreferences mySharedPreferences = getSharedPreferences("PacketDropPrefs", 0);
		// Flag 1 means enabled; any other stored value, or none, leaves the checkbox cleared and
		// both fields disabled.
		int packetFlag = mySharedPreferences.getInt("enablePacketDrop", 0);
		if (packetFlag == 1) {
			chk_enableDrop.setChecked(true);
			dropPacketEdit.setEnabled(true);
			fromPacketEdit.setEnabled(true);
		} else {
			chk_enableDrop.setChecked(false);
			dropPacketEdit.setEnabled(false);
			fromPacketEdit.setEnabled(false);
		}
		
		// Attached only after the saved state is applied, so restoring the checkbox does not
		// commit preferences again.
		chk_enableDrop.setOnCheckedChangeListener(chkChanged);
		
		// The defaults "2" and "20" pass the confirm check, since 2 is less than 20.
		String str = mySharedPreferences.getString("packetPrefDrop", "2");
		dropPacketEdit.setText(str);
		str = mySharedPreferences.getString("packetPrefFrom", "20");
		fromPacketEdit.setText(str);
		//retrieve Packet type And Having action w/ it.
		iPacket = (RadioButton)findViewById(R.id.iPacket);
		pPacket = (RadioButton)findViewById(R.id.pPacket);
		aPacket = (RadioButton)findViewById(R.id.aPacket);
		// Type codes: 2 selects I, 3 selects P (also the default), 1 selects audio; any other
		// stored value leaves no radio button checked.
		int packetType = mySharedPreferences.getInt("packetTypeSetting", 3);
		if (packetType == 2) {
			iPacket.setChecked(true);
		} else if (packetType == 3) {
			pPacket.setChecked(true);
		} else if (packetType == 1) {
			aPacket.setChecked(true);
		}
		
		// Registered after the saved selection is set, so opening the screen shows no toast.
		iPacket.setOnCheckedChangeListener(chkChanged);
		pPacket.setOnCheckedChangeListener(chkChanged);
		aPacket.setOnCheckedChangeListener(chkChanged);
	}

	/**
	 * Shared by the checkbox and all three radio buttons; only the checkbox path writes
	 * preferences, so the radio choice is saved only by the confirm button.
	 */
	private CompoundButton.OnCheckedChangeListener chkChanged = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences packetPreference = getSharedPreferences("PacketDropPrefs",0);
			SharedPreferences.Editor editor = packetPreference.edit();
			
			// packetDrop checkbox event
			if (buttonView.getId() == R.id.packetDrop) {
				if (isChecked) {
					editor.putInt("enablePacketDrop", 1);
					// Calling setChecked with the state the box already has does not fire this
					// listener again.
					chk_enableDrop.setChecked (true);
					dropPacketEdit.setEnabled(true);
					fromPacketEdit.setEnabled(true);
				} else {
					editor.putInt("enablePacketDrop", 0);
					chk_enableDrop.setChecked(false);
					dropPacketEdit.setEnabled(false);
					fromPacketEdit.setEnabled(false);
				}
				// Committed here rather than on confirm, so the flag is stored even if the user
				// leaves without confirming; onClick reads this stored value.
				editor.commit();
			}

			// Radio button event
			if (buttonView.getId() == R.id.iPacket && isChecked) {				
				// Each toast fires only for the newly checked button, because the button being
				// unchecked arrives with isChecked false.
				Toast.makeText(SidekickApp.getApplication(), "Drop I-Packets", Toast.LENGTH_SHORT).show();
			} 
			if (buttonView.getId() == R.id.pPacket && isChecked) {
				Toast.makeText(SidekickApp.getApplication(), "Drop P-Packets", Toast.LENGTH_SHORT).show();
			}
			if (buttonView.getId() == R.id.aPacket && isChecked) {
				Toast.makeText(SidekickApp.getApplication(), "Drop Audio Packets", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void initCommands() {
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onPause() {
		super.onPause();
	}
	
	
	public void onClick (View v) {
		// Only the confirm button is handled; any other view does nothing.
		if (v.getId() == R.id.btnConfirm) {
			SharedPreferences packetPreference = getSharedPreferences("PacketDropPrefs",0);
			int enablePacketDrop = packetPreference.getInt("enablePacketDrop", 0);
			if (enablePacketDrop == 1) {
				int numDropPacket;
				int numFromPacket;
				try {
					numDropPacket = Integer.valueOf(dropPacketEdit.getText().toString());
					numFromPacket = Integer.valueOf(fromPacketEdit.getText().toString());
				} catch (NumberFormatException e) {
					// non-numeric input fails the check below and shows the error
					numDropPacket = 0;
					numFromPacket = 0;
				}
				// Saves only when drop is strictly below from: "2" and "20" pass, "5" and "5"
				// fail, and non-numeric text becomes 0 and 0 and so fails.
				if (numDropPacket < numFromPacket) {
					SharedPreferences.Editor editor = packetPreference.edit();
					editor.putString("packetPrefDrop", dropPacketEdit.getText().toString());
					editor.putString("packetPrefFrom",fromPacketEdit.getText().toString());
					// If no radio button is checked, the type stored earlier is left as it was.
					if (iPacket.isChecked()) {
						editor.putInt("packetTypeSetting", 2);
					} else if (pPacket.isChecked()) {
						editor.putInt("packetTypeSetting", 3);
					} else if (aPacket.isChecked()) {
						editor.putInt("packetTypeSetting", 1);
					}
					editor.commit();
					finish();
				} else {
					Toast.makeText(this, getString(R.string.err_packet_settings), Toast.LENGTH_SHORT).show();
				}
			} else {
				// With dropping disabled, the counts are reset to "0" and the type to 3 whatever
				// the fields hold, so the next visit shows 0 in both fields.
				SharedPreferences.Editor editor = packetPreference.edit();
				editor.putString("packetPrefDrop", Integer.toString(0));
				editor.putString("packetPrefFrom",Integer.toString(0));
				editor.putInt("packetTypeSetting", 3);
				editor.commit();
				finish();
			}
		}
	}
}
