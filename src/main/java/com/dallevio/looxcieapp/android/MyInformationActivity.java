/*
 * Shows account options: links to the account-edit and change-password screens, a
 * silent-notification checkbox, a marketing-email checkbox and an entry for forgetting the saved
 * headset. The silent flag lives in the separate "com.google.android.c2dm" preferences file. The
 * email flag is kept in mPreferences and is also sent to the server as "y" or "n" through a
 * set-profile command. If the server reports a non-zero completion code for that command, the
 * stored email flag is inverted. A get-profile command is sent from initCommands, and its response
 * only reloads the email checkbox from mPreferences.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.commands.GetUserProfileInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetUserProfileInfoCommand;
import com.dallevio.looxcieapp.android.streaming.responses.SetUserProfileInfoResponse;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import org.json.JSONException;

/**
 * My Information Activity class
 *
 */
public class MyInformationActivity extends DallevioBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    private LinearLayout    myAccount;
    private LinearLayout    changePassword;
    private TextView        userNameHeader;
    private CheckBox        silentCheckBox;
    /**
     * Last flag value sent to the server, "y" or "n".
     */
    private String          marketingEmails;
    private TextView forgetDevice;
    private CheckBox          dallevioEmailCheckBox;

    @Override
    public void onResume()
    {
        // Runs before super.onResume and uses forgetDevice, so initUI must already have created
        // that view; the label is refreshed on every resume.
        initForgetDevice();
        super.onResume();
    }

    @Override
    protected void initCommands()
    {
        super.initCommands();
        getUserProfileInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration)
    {
        // Re-inflates the layout; both checkboxes are read again from their preferences.
        initUI();
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    protected void initUI()
    {
        setContentViewHideLeftMenu(R.layout.my_information);

        myAccount = (LinearLayout) findViewById(R.id.my_account_layout);
        myAccount.setOnClickListener(this);

        changePassword = (LinearLayout) findViewById(R.id.change_password_layout);
        changePassword.setOnClickListener(this);

        userNameHeader = (TextView) findViewById(R.id.my_option_header);
        userNameHeader.setText(String.format(getString(R.string.account_info), theApp.getUsername()));

        // Silent mode is stored under "silent" in this separate preferences file and defaults to
        // false; onCheckedChanged writes the same key.
        SharedPreferences prefs = getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE );

        //set silent checkbox
        silentCheckBox = (CheckBox) findViewById(R.id.silent);
        silentCheckBox.setChecked(prefs.getBoolean("silent", false));
        // The listener is attached after setChecked, so loading the stored value does not write it
        // back.
        silentCheckBox.setOnCheckedChangeListener(this);

        // set dallevio email checkbox
        dallevioEmailCheckBox = (CheckBox) findViewById(R.id.dallevioMails);
        // Defaults to true when nothing is stored. The listener is attached afterwards, so loading
        // the value sends no command.
        dallevioEmailCheckBox.setChecked(mPreferences.getBoolean("pref_dallevio_emails", true));
        dallevioEmailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Saves the new value locally first and then sends it. If the server rejects it,
                // parseSetUserProfileInfoResponse inverts the stored value.
                SharedPreferences.Editor edit = mPreferences.edit();
                if (isChecked)
                    edit.putBoolean("pref_dallevio_emails", true);
                else
                    edit.putBoolean("pref_dallevio_emails", false);
                edit.commit();
                setUserProfileInfo(isChecked);
            }

        });

        forgetDevice = (TextView) findViewById(R.id.forget_device);
        forgetDevice.setOnClickListener(this);

    }
    private void initForgetDevice() {
        // The entry is shown only while a headset name is stored. The label puts that name after a
        // prefix chosen by device type.
        if (DallevioPreferenceManager.getConnectedHeadset() != null){
            // device type 4 is connected over wifi
            if (DallevioPreferenceManager.getDallevioDeviceType() == 4)
                forgetDevice.setText(getString(R.string.label_forget_device_wifi) + " " + DallevioPreferenceManager.getConnectedHeadset());
            else
                forgetDevice.setText(getString(R.string.label_forget_device_bt) + " " + DallevioPreferenceManager.getConnectedHeadset());
            forgetDevice.setVisibility(View.VISIBLE);
        }
        else {
            forgetDevice.setVisibility(View.GONE);
        }


    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
    {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Any view other than these three is ignored.
        if (v == myAccount)
            DallevioActivityManager.getInstance().startMyAccountActivity(this);
        else if (v == changePassword)
            DallevioActivityManager.getInstance().startChangePasswordActivity(this, null, 0);
        else if (v == forgetDevice)
            handleForgetDevice();
    }
    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {

        titleBar.removeItem(R.id.tc_home);
        titleBar.setVisibleItem(R.id.tc_menu,this);
        titleBar.setTitle(getString(R.string.label_my_information));


        return super.onCreateTitleMenu(titleBar);
    }

    @Override
    protected int getRightScreenLayoutId() {
        return R.layout.myprofileoptions;
    }

    /**
     * Execute GetUserProfileInfo Command
     */
    private void getUserProfileInfo()
    {
            // Its reply is handled as event 1101 in handleResponseMessage(ServiceResponse).
            DallevioCommand command = new GetUserProfileInfoCommand(getExecutor());
            command.setOnDallevioCommandErrorListener(this);
            command.execute();

    }

    /**
     * Execute SetUserProfileInfo Command
     *
     * @param check
     */
    private void setUserProfileInfo(Boolean check)
    {
        // true maps to "y" and false to "n". All the other profile arguments are passed as null,
        // so only the email flag is sent.
        if (check)
            marketingEmails = "y";
        else
            marketingEmails = "n";

            DallevioCommand command = new SetUserProfileInfoCommand(getExecutor(), null, null, null, marketingEmails,
                    null, null, null, null);
            command.setOnDallevioCommandErrorListener(this);
            command.execute();

    }

    @Override
    public void handleResponseMessage(Message msg)
    {
        switch (msg.what)
        {
            // set user profile info response
            case 1102:
                String jsonString = (String) msg.obj;
                parseSetUserProfileInfoResponse(jsonString);
                break;

        }
    }

    @Override
    public void handleResponseMessage(ServiceResponse msg)
    {
        switch (msg.eventID)
        {
            // get user profile info response
            case 1101:
                updateProfileInfoUI();
                break;

        }
    }

    /**
     * Update UI with the response.
     */
    private void updateProfileInfoUI()
    {

        // Reads the flag from mPreferences, not from the response. If the value differs from the
        // box's current state, setChecked fires the listener, which writes the preference and
        // sends another set command.
        dallevioEmailCheckBox.setChecked(mPreferences.getBoolean("pref_dallevio_emails", true));

    }

    /**
     * Parse the Set User Profile info response JSON format.
     *
     * @param jsonString
     */
    private void parseSetUserProfileInfoResponse(String jsonString)
    {
        SetUserProfileInfoResponse statusInfo = new SetUserProfileInfoResponse();

        try
        {
            statusInfo.parse(jsonString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AlertManager.showError(this,
                    getString(R.string.unable_to_process),
                    getString(R.string.error_title));
            return;
        }

        // Only a non-zero completion code acts. The stored email flag is inverted, undoing the
        // value the checkbox listener wrote, and a toast reports the failure.
        if(statusInfo.getCompletionCode()!= 0){
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putBoolean("pref_dallevio_emails", mPreferences.getBoolean("pref_dallevio_emails", true) ? false : true);
            edit.commit();
            Toast.makeText(this, getResources().getString(R.string.marketing_setting_update_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        SharedPreferences prefs = getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE );
        SharedPreferences.Editor edit = prefs.edit();
        // Written to the c2dm preferences file that initUI reads for the checkbox state.
        edit.putBoolean("silent", isChecked);
        edit.commit();
    }
    private void handleForgetDevice() {

        AlertDialog.Builder ad;
        // Builds a confirmation dialog; nothing is removed unless the user picks Yes.
        ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.forget_device_title));
        ad.setInverseBackgroundForced(true);

        String msg;
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4)
            msg = getString(R.string.forget_device_msg_wifi);
        else
            msg = getString(R.string.forget_device_msg_wifi);
                // Inserts the connected headset name into the message's format string.
                msg = String.format(msg, DallevioPreferenceManager.getConnectedHeadset());
            ad.setMessage(msg);

            ad.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Yes clears the stored headset, disconnects only if the app reports a
                    // connection, and hides the entry. No just dismisses the dialog.
                    DallevioPreferenceManager.removeConnectedHeadset();
                    if(theApp.isConnected()) {
                        theApp.disconnectFromHeadset(true);
                    };
                    forgetDevice.setVisibility(View.GONE);

                }
            });

            ad.setNegativeButton(getString(R.string.No), null);
            ad.show();       }
}
