/*
 * Shows the first pairing help step, choosing the heading, two messages and an icon by the saved
 * device type. Pressing Next finishes with a code picked by the same device type.
 */
package com.dallevio.looxcieapp.android;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

/**
 * The activity is its own click listener, and only the Next button is routed here.
 */
public class ConnectionHelpActivity extends DallevioBaseActivity implements View.OnClickListener {

    private static final String TAG = "Dallevio ConnectionHelpActivity";

    /**
     * The views are found in initUI and kept only to set their text and image there.
     */
    private TextView heading;
    private TextView helpMsg1;
    private ImageView firstHelpIcon;
    private TextView helpMsg2;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume () {
        Log.d(TAG, "Dallevio ConnectionHelpActivity:: onResume()");
        super.onResume();

    }

    @Override
    protected void handleResponseMessage (Message msg) {

    }

    @Override
    protected void initUI () {
        // The layout is set here rather than in onCreate, and the view lookups below depend on it.
        setContentView(R.layout.dallevio_connection_step1);

        heading = (TextView) findViewById(R.id.title);
        helpMsg1 = (TextView) findViewById(R.id.help_msg1);
        firstHelpIcon = ((ImageView) findViewById(R.id.help_icon1));
        helpMsg2 = (TextView) findViewById(R.id.help_msg2);

        // device types: 4 = HD, 1 = LX1, 2 = LX2
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {

            heading.setText(getString(R.string.header_hd));
            helpMsg1.setText(getString(R.string.msg1_hd));
            helpMsg2.setText(getString(R.string.msg2_hd));
            firstHelpIcon.setImageDrawable(getResources().getDrawable(R.drawable.lxhd_step1));

        } else if (DallevioPreferenceManager.getDallevioDeviceType() == 1) {

            heading.setText(getString(R.string.header_lx1));
            helpMsg1.setText(getString(R.string.msg1_lx1));
            helpMsg2.setText(getString(R.string.msg2_lx1));
            firstHelpIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpmepair_icon1));

        } else if (DallevioPreferenceManager.getDallevioDeviceType() == 2) {

            heading.setText(getString(R.string.header_lx2));
            helpMsg1.setText(getString(R.string.msg1_lx2));
            helpMsg2.setText(getString(R.string.msg2_lx2));
            firstHelpIcon.setImageDrawable(getResources().getDrawable(R.drawable.helpmepairnomad_icon1));

        }

        ((Button) findViewById(R.id.gotonext)).setOnClickListener(this);

    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType () {
        return null;
    }

    @Override
    public void onClick (View view) {
        // Type 4 finishes with 160, types 1 and 2 with 161, and any other type closes with a plain
        // finish().
        if (view.getId() == R.id.gotonext) {
            if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {

                finishThisActivity(160, RESULT_OK);

            } else if ((DallevioPreferenceManager.getDallevioDeviceType() == 1)
                    || (DallevioPreferenceManager.getDallevioDeviceType() == 2)) {

                finishThisActivity(161, RESULT_OK);
            } else {
                finish();
            }
        }
    }

}
