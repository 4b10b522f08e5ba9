package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallevio.looxcieapp.android.channel.btChannel;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.commands.GetCamParamCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

/**
 * Holds logic to initialize/display/change lighting functionality
 */

public class Lighting implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "Dallevio::Lighting";
	
	private Activity parent;
	private SidekickApp theApp = SidekickApp.getApplication();
	private int lightLevel;
	private ImageView myButton;
	private LinearLayout cameraControl;
	private AlertDialog lightModeDlg;
	
	/**
	 * Only this constructor wires a click listener, on optionCamera; the others leave
	 * cameraControl unset and never register for clicks.
	 */
	public  Lighting(ImageView lightBtn, LinearLayout optionCamera, Activity parent){
		this.parent=parent;
		myButton=lightBtn;
		cameraControl = optionCamera;
		if(optionCamera!=null) optionCamera.setOnClickListener(this);
	}
	
	public Lighting(Activity parent,ImageView lightBtn){
		this.parent=parent;
		myButton=lightBtn;
	}
	
	public Lighting(Activity parent){
		this.parent=parent;
	}
	
	/**
	 * Sets the image on the button to the new light level
	 * @param newLevel the light mode id
	 */
	public void update(int newLevel){
		// The level is stored even when there is no button to redraw.
		lightLevel = newLevel;
		if (myButton != null) {
			// When lighting is unavailable the disabled icon is shown whatever the level.
			if (lightingAvailable()) {					
				LOG.D("Lighting Change: Level: " + Integer.toString(lightLevel));
				myButton.setImageResource(getDrawableIdSmall(lightLevel));
			} else {
				myButton.setImageResource(R.drawable.light_auto_disabled_small);
			}
			myButton.refreshDrawableState();
		}
	}
	
	/**
	 * Controls light dialog display
	 */
	public void onClick(View v) {
		if ( lightingAvailable() ) 
			showLightmodeDialog();	
	}
	
	/**
	 * Gets the index of the dallevio constant to display it in the selectable
	 * dialog
	 * @param level The level to look for
	 * @return The position in the array, or 0 if the level is not found
	 */
	static int getLightingIndex(Context context, int level) {
		// Returns the position of the level in the values array, not the level itself; an unknown
		// level falls back to position 0, the first choice.
		int lighting_values = (R.array.lighting_values);
		// device type 4 uses the HD lighting values
		if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
			lighting_values = (R.array.hd_lighting_values);
		}

		int[] protocolIdArray = context.getResources().getIntArray(lighting_values);
		int i = 0;

		for (i = 0; i < protocolIdArray.length; i++) {
			if (protocolIdArray[i] == level) {
				return i;		
			}
		}

		return 0;
	}
	
	/**
	 * Gets the mini icon to display on a lightmode list
	 * @param id 
	 * @return the resource id of the icon
	 */
	public int getDrawableIdSmall(int id) {
		// Ids 2 to 6 have their own icons; any other id gets the auto icon.
		switch (id) {
		case 2:
			return R.drawable.light_sun_small;
		case 3:
			return R.drawable.light_back_small;
		case 4:
			return R.drawable.light_incan_small;
		case 5:
			return R.drawable.light_flour_small;
		case 6:
			return R.drawable.light_night_small;
		}
		return R.drawable.light_auto_small;

	}
	
	/**
	 * Checks to see if lighting is available for the current screen
	 * @return boolean True if lighting is available, False otherwise
	 */
	public boolean lightingAvailable() {
		btChannel channel = theApp.getChannel();
		// Lighting is available only while recording, or while playing in camcorder mode; a null
		// channel means unavailable.
		return ( null != channel && (channel.status().isRecording() || (channel.status().isCamcorderMode() && channel.status().isPlaying()) )) ;
	}

	/**
	 * Like onClick, this checks lightingAvailable(). Every motion event calls it, but
	 * the cached dialog keeps repeated calls from building new dialogs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "on light mode touched");
		if ( lightingAvailable() )
			showLightmodeDialog();
		// Returning false leaves the touch event unconsumed, so the view still handles it.
		return false;
	}
	
	private AlertDialog createLightModeDialog() {
		AlertDialog.Builder lightingDlgBuilder = new AlertDialog.Builder(parent).setIcon(android.R.drawable.ic_menu_more);
		lightingDlgBuilder.setTitle(R.string.menu_lightmode);
		// The headset's current light mode picks the preselected entry.
		int lightMode = SidekickApp.getApplication().getHeadsetStatus().getLightMode();
		
		
		if(theApp.getCameraType() == SidekickApp.CAMERA_TYPE.HEADSET_CAMERA){
			int lighting_choices = (R.array.lighting_choices);
			if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
				lighting_choices = (R.array.hd_lighting_choices);
			}
			
			// The chosen position indexes the values array, so the choices and values arrays must
			// match in length and order.
			lightingDlgBuilder.setSingleChoiceItems(lighting_choices, getLightingIndex(SidekickActivity.getCurrentActivity(), lightMode), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int lighting_values = (R.array.lighting_values);
					if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
						lighting_values = (R.array.hd_lighting_values);
					}
					
					
					int[] protocolIdArray = (SidekickApp.getApplication().getResources()).getIntArray(lighting_values);
					// The id follows a literal "LIGHTMODE=0"; for example, id 3 gives
					// "LIGHTMODE=03".
					String str = "LIGHTMODE=0" + protocolIdArray[whichButton];
					SidekickApp.getApplication().getChannel().sendEventString(1024, str);
					executeGetCamParamCommand();
					update(protocolIdArray[whichButton]);				
					dialog.dismiss();
					// Clearing the cached dialog makes the next show rebuild it with the new mode
					// preselected. The device camera branch below keeps its dialog.
					lightModeDlg = null;
				}
			});
		}else if(theApp.getCameraType() == SidekickApp.CAMERA_TYPE.CAMERA_BACK || theApp.getCameraType() == SidekickApp.CAMERA_TYPE.CAMERA_FRONT){
			// For device camera types, parent must be a BroadcasterActivity, or this cast throws
			// ClassCastException.
			final String[] availableLightModes = ((BroadcasterActivity)parent).getAvailableLightModesForDeviceCamera();
			int indx = ((BroadcasterActivity)parent).getCurrentLightModeIndexForDeviceCamera();
			
			lightingDlgBuilder.setSingleChoiceItems(availableLightModes, indx, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String selectedLightMode = availableLightModes[whichButton];
					((BroadcasterActivity)parent).changeLightModeForDeviceCam(selectedLightMode);				
					dialog.dismiss();
				}
			});
			
		}
 
		// For any other camera type the dialog has only its icon and title.
		return lightingDlgBuilder.create();
	}
	
	public void showLightmodeDialog() {
		// The dialog is built once and reused until a headset selection clears it.
		if (lightModeDlg == null)
			lightModeDlg = createLightModeDialog();

		lightModeDlg.show();
	}
	
	private void executeGetCamParamCommand() {
		DallevioCommand command = new GetCamParamCommand(theApp.getChannel());
		command.execute();
	}
	
	public void setEnabled(boolean enable){
		// Requires a constructor that supplied the button. Enabling does not restore the icon;
		// update() does.
		myButton.setEnabled(enable);
		if(!enable)
			myButton.setImageResource(R.drawable.light_auto_disabled_small);
	}
}
