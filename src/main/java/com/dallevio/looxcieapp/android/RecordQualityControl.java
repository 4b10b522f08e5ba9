/*
 * Opens a single-choice dialog from a layout tap, so the user can pick a recording quality and
 * send it to the app. The constructor picks a matched pair of arrays by device type: display
 * strings and integer values at the same indexes. Each time the dialog is built, it checks the
 * item whose value equals the headset's current video quality. Choosing an item sends a setting
 * string, asks the channel to refresh its configuration and drops the cached dialog.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class RecordQualityControl implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "Dallevio::RecordQuality";
    private Activity parent;
    private LinearLayout myButton;

    private SidekickApp theApp = SidekickApp.getApplication();
    private AlertDialog recordQualityDlg;
    /**
     * Parallel arrays: the string at index i is shown for the value at index i, so both must have
     * the same length and order.
     */
    String [] recordingQualityChoices;
    int [] recordingQualityValues;

    public RecordQualityControl(Activity _parent, LinearLayout _button) {
        parent = _parent;
        myButton = _button;
        myButton.setOnClickListener(this);

        // These values are used to reverse-lookup the corresponding string choice (displayed
        // on screen) when restoring state.
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
            // Device type 4 loads the _hd pair; every other device type falls through to the _lx2
            // pair below.
            recordingQualityChoices = theApp.getResources().getStringArray(R.array.recording_quality_choices_hd);
            recordingQualityValues = theApp.getResources().getIntArray(R.array.recording_quality_values_hd);
        } else {
            recordingQualityChoices = theApp.getResources().getStringArray(R.array.recording_quality_choices_lx2);
            recordingQualityValues = theApp.getResources().getIntArray(R.array.recording_quality_values_lx2);
        }
    }

    public void update(int newRecordingQuality) {
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "on record quality touched");
        showRecordQualityDialog();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "on light mode touched");
        showRecordQualityDialog();
        return false;
    }

    /**
     * Creates a recording quality selection dialog.
     */
    private AlertDialog createRecordQualityDialog()
    {
        // Create the Builder for the Dialog
        AlertDialog.Builder recordingQualityDlgBuilder = new AlertDialog.Builder(parent)
                .setIcon(android.R.drawable.ic_menu_more);
        recordingQualityDlgBuilder.setTitle(R.string.menu_recording_quality);
                // Define which one is checked initially.
        int currentRecQualityIdx = getRecordQualityValuePositionInList(theApp.getHeadsetStatus().getVideoQuality());
        // The checked index comes from the value lookup, so a current quality that is not in the
        // list checks the last item, and an empty list checks none.
        recordingQualityDlgBuilder.setSingleChoiceItems( recordingQualityChoices, currentRecQualityIdx,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The chosen value is appended after a literal 0, so a value of 5
                            // yields VIDEOQUALITY=05.
                            String recordQualityString = "VIDEOQUALITY=0" +
                                    Integer.toString(recordingQualityValues[whichButton]);

                            theApp.setRecordingQuality(recordQualityString);
                            theApp.getChannel().suggestGetConfiguration();

                            dialog.dismiss();
                            // Clearing the cache makes the next show build a new dialog, so its
                            // checked item reflects the quality just set.
                            recordQualityDlg = null;
                        }
                    });
        return recordingQualityDlgBuilder.create();
    }


    public void showRecordQualityDialog()
    {
        // The dialog is built once and reused until a selection clears it; dismissing without
        // choosing keeps the same instance with its old checked item.
        if (recordQualityDlg == null) {
            recordQualityDlg = createRecordQualityDialog();
        }
        recordQualityDlg.show();
    }

    public void setEnabled(boolean enable) {
        // Both flags are set so the layout neither takes clicks nor looks enabled.
        myButton.setClickable(enable);
        myButton.setEnabled(enable);
    }


    /**
     * Method used to convert recording quality value to corresponding item position in recordingQualityValues.
     */
    int getRecordQualityValuePositionInList(int newRecordingQuality)
    {
        int recordingQualityValPos = -1;
        // Counts from -1 and stops at the first matching index. With no match the counter ends at
        // the last index, and an empty array returns -1. Example: values {1,2,3} with quality 2
        // give 1; quality 9 gives 2.
        for(int curValue :  recordingQualityValues)
        {
            recordingQualityValPos++;

            if(curValue == newRecordingQuality)
            {
                break;
            }
        }
        return recordingQualityValPos;
    }

}
