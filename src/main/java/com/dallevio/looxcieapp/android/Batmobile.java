/*
 * Shows the headset battery state as an icon on an image button and, while the button is held
 * down, a dialog with details. update stores the latest level and charging flag and refreshes the
 * icon; the touch handler builds the detail dialog from those stored values on press and removes
 * it on release. The dialog icon and the button icon come from the same threshold ladder, which
 * has a separate HD icon set for one device type. Every method tolerates a null button, in which
 * case only the stored values and the dialog logic remain.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class Batmobile implements OnCancelListener, OnTouchListener {
    private int batteryLevel;
    private boolean isCharging;
    private ImageButton myButton;
    /**
     * Non-null only while a press is showing the dialog; cleared on release or cancel, so the next
     * press builds it again from the current values.
     */
    private AlertDialog batteryAlertDlg = null;
    private Activity parent;
    
	/**
	 * The button may be null; then no touch listener is installed and the visibility methods do
	 * nothing.
	 */
	public Batmobile(ImageButton batteryBtn, Activity parent) {
        this.parent = parent;
        this.myButton = batteryBtn;

        if (myButton != null) {
            myButton.setOnTouchListener(this);
        }
	}

	/**
	 * Only the button is refreshed. A detail dialog that is already showing keeps the text from its
	 * creation until it is dismissed.
	 */
	public void update(int newLevel, boolean newCharge) {
        this.batteryLevel = newLevel;
        this.isCharging = newCharge;

        if (myButton != null) {
            // Makes the button visible but leaves its clickable state unchanged, so after hide or
            // ondisConnected it reappears without becoming clickable until show is called.
            myButton.setVisibility(View.VISIBLE);
            myButton.setImageResource(getDrawableId(batteryLevel));
            myButton.refreshDrawableState();
        }
	}

    private AlertDialog createBatteryAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(parent);
        // Title and body start null, and each falls back to a default below when no battery case
        // has set it.
        String title = null, body = null;

        // The remaining-charge text is always built and ends up in every body, either alone or
        // after a case-specific line.
        String remaining = String.format(SidekickApp.getApplication().getResources().getString(R.string.battery_remaining), batteryLevel);

        // levels above 100 indicate the headset is charging
        if (batteryLevel > 100) {
            body = parent.getString(R.string.battery_charging);

        } else if (batteryLevel < DeviceDetails.BATTERY_THRESHOLD_ONEQUARTER.intValue()) {
            // Below the one-quarter threshold the title depends on whether the level is also under
            // the empty threshold; from one quarter up to 100 neither case applies, so the default
            // title is used and the body is just the remaining text.
            if (batteryLevel < DeviceDetails.BATTERY_THRESHOLD_EMPTY.intValue()) {
                title = parent.getString(R.string.battery_is_dead);
            } else {
                title = parent.getString(R.string.battery_very_low);
            }
            body = parent.getString(R.string.battery_please_recharge);
        }

        if (title == null)
            title = parent.getString(R.string.battery_dialog_title);
        if (body == null)
            body = remaining;
        else {
            // Example: a level of 150 gives the default title and a body made of the charging
            // line, a line break, and then the remaining text formatted with 150.
            body = body + System.getProperty("line.separator") + remaining;
        }

        dialog.setTitle(title);
        dialog.setMessage(body);
        dialog.setIcon(getDrawableId(batteryLevel));

        return dialog.create();
    }

    private int getDrawableId(int level) {
        // Stays 0, which is not a drawable id, when the headset is not charging and the level is
        // negative.
        int resId = 0;
        // device type 4 uses the HD icon set
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4){
            // Charging wins over any level. The thresholds are tested from the highest down with
            // strict comparisons, so a level exactly equal to a threshold gets the next lower
            // icon.
            if (isCharging) {
                resId = R.drawable.battery_icon_charging_hd;
            }
            else if (level > DeviceDetails.BATTERY_THRESHOLD_THREEQUARTERS.intValue()) {
                resId = R.drawable.battery_icon_full_hd;
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_HALF.intValue()) {
                resId = R.drawable.battery_icon_75percent_hd;
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_ONEQUARTER.intValue()) {
                resId = R.drawable.battery_icon_50percent_hd;        
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_LOW.intValue()) {
                resId = R.drawable.battery_icon_25percent_hd;        
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_EMPTY.intValue()) {
                resId = R.drawable.battery_icon_low_hd;        
            } else if (level >= 0) {
                resId = R.drawable.battery_icon_dead_hd;        
            }        
        }
        else{
            // Same ladder as above, using the standard icon set.
            if (isCharging) {
                resId = R.drawable.battery_icon_charging;
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_THREEQUARTERS.intValue()) {
                resId = R.drawable.battery_icon_full;
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_HALF.intValue()) {
                resId = R.drawable.battery_icon_75percent;
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_ONEQUARTER.intValue()) {
                resId = R.drawable.battery_icon_50percent;        
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_LOW.intValue()) {
                resId = R.drawable.battery_icon_25percent;        
            } else if (level > DeviceDetails.BATTERY_THRESHOLD_EMPTY.intValue()) {
                resId = R.drawable.battery_icon_low;        
            } else if (level >= 0) {
                resId = R.drawable.battery_icon_dead;        
            }
        }
        return resId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press cancels the dialog; dropping the reference lets the next press build a new
        // one.
        batteryAlertDlg = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (batteryAlertDlg == null) {
                batteryAlertDlg = createBatteryAlertDialog();
            }

            batteryAlertDlg.show();
            // The cancel listener is attached after showing, again on each press.
            batteryAlertDlg.setOnCancelListener(this);
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            if(batteryAlertDlg!=null) {
            	batteryAlertDlg.dismiss();
            	batteryAlertDlg = null;
            }
        }
        // Returning false leaves the event unconsumed, so the button itself still handles it for
        // its pressed state and clicks.
        return false;
    }
    
    /**
     * Same effect as hide: the button is hidden and made non-clickable.
     */
    public void ondisConnected(){
    	if (myButton != null) {
            myButton.setVisibility(View.INVISIBLE);
            myButton.setClickable(false);
        } 
    }
    public void show(){
    	if (myButton != null) {
            myButton.setVisibility(View.VISIBLE);
            myButton.setClickable(true);
        } 
    }
    public void hide(){
    	if (myButton != null) {
            myButton.setVisibility(View.INVISIBLE);
            myButton.setClickable(false);
        } 
    }

}
