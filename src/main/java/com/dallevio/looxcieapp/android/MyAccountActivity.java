/*
 * Shows and edits the signed-in user's profile: first and last name, phone number, and city, zip,
 * state and country. Each resume sends a get-profile command. Its response (event 1101) fills the
 * fields and records the loaded values in the old* fields, and text watchers compare later edits
 * with those values to enable the update button. Pressing update validates the fields and then
 * sends a set-profile command. Its reply arrives as message 1102 holding JSON, and on success the
 * phone number and a display name are saved to mPreferences; onBegin is called in initCommands and
 * before the update command, and both response handlers call onEnd first.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.UserAddress;
import com.dallevio.looxcieapp.android.streaming.commands.GetUserProfileInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetUserProfileInfoCommand;
import com.dallevio.looxcieapp.android.streaming.responses.GetUserProfileInfoResponse;
import com.dallevio.looxcieapp.android.streaming.responses.SetUserProfileInfoResponse;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import org.json.JSONException;

/**
 * My Account Activity class
 * 
 */
public class MyAccountActivity extends DallevioBaseActivity implements View.OnClickListener
{
    private TextView          userName;
    private TextView          headerText;
    private EditText          mFirstnameEdit;
    private EditText          mLastnameEdit;
    private EditText          mPhoneNumEdit;
    private Button            update;
    private EditText          mCity;
    private EditText          mZip;
    private EditText          mState;
    private EditText          mCountry;

    /**
     * Values last loaded from the server, one per editable field. They are null until the first
     * successful get-profile response, which keeps the watchers from enabling update while the
     * fields are first filled.
     */
    private String            oldFirstname;
    private String            oldLastname;
    private String            oldPhoneNum;
    private String            oldCity;
    private String            oldZip;
    private String            oldState;
    private String            oldCountry;

    @Override
    protected void initCommands()
    {
        super.initCommands();
        // Paired with the onEnd at the start of each response handler; the get-profile command
        // itself is sent from onResume.
        onBegin();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps the soft keyboard from opening on resume. The profile is then fetched again, so
        // each return to this screen reloads the fields and the old* values.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        executeGetUserProfileInfoCommand();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration)
    {
        // This re-inflates the layout, so the update button starts disabled again and the
        // current field text is copied into the new fields.
        String firstname = mFirstnameEdit.getText().toString();
        String lastname = mLastnameEdit.getText().toString();
        String phoneNum = mPhoneNumEdit.getText().toString();
        String city = mCity.getText().toString();
        String zip = mZip.getText().toString();
        String state = mState.getText().toString();
        String country = mCountry.getText().toString();
        // Re-inflating replaces every widget, so the text is read out first and written back
        // afterwards. Each setText fires the new watchers, which re-enable update only for a field
        // whose restored text differs from its old* value, such as an unsaved edit.
        initUI();
        mFirstnameEdit.setText(firstname);
        mLastnameEdit.setText(lastname);
        mPhoneNumEdit.setText(phoneNum);
        mCity.setText(city);
        mZip.setText(zip);
        mState.setText(state);
        mCountry.setText(country);
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    protected void initUI()
    {
        // Called again from onConfigurationChanged, so every widget and listener is recreated here
        // each time.
        setContentViewWithoutSwipe(R.layout.update);

        headerText = (TextView) findViewById(R.id.profileheadertext);
        headerText.setVisibility(View.VISIBLE);

        update = (Button) findViewById(R.id.btnUpdate);
        update.setOnClickListener(this);
        // Starts disabled. Only the text watchers below turn it on, and only re-running initUI
        // turns it off again.
        update.setEnabled(false);

        userName = (TextView) findViewById(R.id.accountEmail);
        // Shows the account user name from theApp; it is not an editable field.
        userName.setText(theApp.getUsername());

        mFirstnameEdit = (EditText) findViewById(R.id.txtFirstname);
        mFirstnameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // While oldFirstname is null, nothing enables update. After a load, any text
                // different from the loaded value does: for example, loaded "Ann" then typed
                // "Anna". Editing back to "Ann" leaves the button enabled.
                if (oldFirstname != null)
                {
                    if (!s.toString().equals(oldFirstname))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        mLastnameEdit = (EditText) findViewById(R.id.txtLastname);
        mLastnameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Same rule as the first-name watcher, compared against oldLastname.
                if (oldLastname != null)
                {
                    if (!s.toString().equals(oldLastname))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        mZip = (EditText) findViewById(R.id.zipcode);
        mZip.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // oldZip becomes "" when the profile has no address, so an empty zip field then
                // counts as unchanged.
                if (oldZip != null)
                {
                    if (!s.toString().equals(oldZip))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        mCity = (EditText) findViewById(R.id.cityname);
        mCity.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (oldCity != null)
                {
                    if (!s.toString().equals(oldCity))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        mState = (EditText) findViewById(R.id.statename);
        mState.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (oldState != null)
                {
                    if (!s.toString().equals(oldState))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        mCountry = (EditText) findViewById(R.id.countryname);
        mCountry.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (oldCountry != null)
                {
                    if (!s.toString().equals(oldCountry))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        mPhoneNumEdit = (EditText) findViewById(R.id.txtPhoneNum);
        mPhoneNumEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // oldPhoneNum is null on the first initUI, so the telephony number written below
                // does not enable update on that pass.
                if (oldPhoneNum != null)
                {
                    if (!s.toString().equals(oldPhoneNum))
                    {
                        update.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        // try to get phone number through telephony manager
        TelephonyManager mTeleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Prefills the phone field from the SIM line number when one is reported. A later
        // successful get-profile response overwrites it with the stored number.
        if (mTeleManager.getLine1Number() != null && mTeleManager.getLine1Number().length() > 0)
        {
            int len = mTeleManager.getLine1Number().length();
            String number = mTeleManager.getLine1Number();

            // Numbers longer than 10 characters keep only their last 10, e.g. "+15551234567"
            // (length 12) becomes substring(2, 12) = "5551234567"; shorter numbers stay as they
            // are.
            if (number.length() > 10)
            {
                // keep only the last 10 digits
                number = number.substring(len - 10, len);
            }
            mPhoneNumEdit.setText(number);
            mPhoneNumEdit.setEnabled(true);
        }
    }

    /**
     * Execute GetUserProfileInfo Command
     */
    private void executeGetUserProfileInfoCommand()
    {
        // The reply is handled as event 1101 in handleResponseMessage(ServiceResponse); errors go
        // to this activity as the error listener.
        DallevioCommand command = new GetUserProfileInfoCommand(getExecutor());
        command.setOnDallevioCommandErrorListener(this);
        command.execute();
    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
    {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // If any validation fails, its toasts are shown and nothing is sent. Otherwise all seven
        // fields are sent trimmed, with the phone stripped of separators, e.g. "555-123-4567"
        // becomes "5551234567".
        if (v == update && !hasError())
        {
            String fName = mFirstnameEdit.getText().toString().trim();
            String lName = mLastnameEdit.getText().toString().trim();
            String city = mCity.getText().toString().trim();
            String zip = mZip.getText().toString().trim();
            String state = mState.getText().toString().trim();
            String country = mCountry.getText().toString().trim();
            String phNum = PhoneNumberUtils.stripSeparators(mPhoneNumEdit.getText().toString().trim());

            onBegin();

            // Passes null in the slot that MyInformationActivity fills with the marketing-email
            // flag "y" or "n".
            DallevioCommand command = new SetUserProfileInfoCommand(getExecutor(), fName, lName, phNum, null, city, state,
                    zip, country);
            command.setOnDallevioCommandErrorListener(this);
            command.execute();
        }
    }

    private boolean hasError()
    {
        // Runs every check instead of stopping at the first, so one press can queue several
        // toasts; it returns true if any check failed.
        boolean error = false;

        String name = mFirstnameEdit.getText().toString();
        // A first name that is blank after trimming is rejected, while an empty last name is
        // allowed.
        if (name != null && name.trim().length() == 0)
        {
            Toast.makeText(this, getString(R.string.name_length_error), Toast.LENGTH_SHORT).show();
            error = true;
        }

        // A non-empty field is rejected when validateNameString returns true for its trimmed text.
        // First and last name share one message, while city, state and country each have their
        // own; zip and phone are not checked here.
        if (!TextUtils.isEmpty(mFirstnameEdit.getText())
                && SideKickUtilities.validateNameString(mFirstnameEdit.getText().toString().trim())
                || !TextUtils.isEmpty(mLastnameEdit.getText())
                && SideKickUtilities.validateNameString(mLastnameEdit.getText().toString().trim()))
        {
            Toast.makeText(this, getString(R.string.name_char_error1), Toast.LENGTH_SHORT).show();
            error = true;
        }

        if (!TextUtils.isEmpty(mCity.getText()) && SideKickUtilities.validateNameString(mCity.getText().toString().trim()))
        {
            Toast.makeText(this, getString(R.string.name_char_error2), Toast.LENGTH_SHORT).show();
            error = true;
        }

        if (!TextUtils.isEmpty(mState.getText()) && SideKickUtilities.validateNameString(mState.getText().toString().trim()))
        {
            Toast.makeText(this, getString(R.string.name_char_error3), Toast.LENGTH_SHORT).show();
            error = true;
        }

        if (!TextUtils.isEmpty(mCountry.getText())
                && SideKickUtilities.validateNameString(mCountry.getText().toString().trim()))
        {
            Toast.makeText(this, getString(R.string.name_char_error4), Toast.LENGTH_SHORT).show();
            error = true;
        }

        return error;
    }

    @Override
    public void handleResponseMessage(Message msg)
    {
        // Ends the state started by onBegin before dispatching, whatever the message code.
        onEnd();

        switch (msg.what)
        {
            // set user profile info response
            case 1102:
                // For this code, msg.obj carries the raw JSON text of the set-profile reply.
                String jsonString = (String) msg.obj;
                parseSetUserProfileInfoResponse(jsonString);
                break;
        }
    }

    @Override
    public void handleResponseMessage(ServiceResponse msg)
    {
        onEnd();
        // Parse the response
        switch (msg.eventID)
        {
            // process user profile info response
            case 1101:
                // Any other event ID is ignored after onEnd.
                parseGetUserProfileInfoResponse(msg);
                break;
        }

    }

    private void parseSetUserProfileInfoResponse(String jsonString)
    {
        SetUserProfileInfoResponse statusInfo = new SetUserProfileInfoResponse();

        try
        {
            // A reply that is not valid JSON shows an error dialog and returns before any
            // preference is written.
            statusInfo.parse(jsonString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AlertManager.showError(this, getString(R.string.unable_to_process), getString(R.string.error_title));
            return;
        }

        // Completion code 0 counts as success; any other code only shows the failure toast and
        // leaves preferences unchanged.
        if (statusInfo.getCompletionCode() == 0)
        {
            String displayName;
            // Use user name, if Firstname and Lastname are empty
            if (mFirstnameEdit.getText().toString().trim().equals("")
                    && mLastnameEdit.getText().toString().trim().equals(""))
                displayName = theApp.getUsername();
            else
                displayName = mFirstnameEdit.getText().toString() + " " + mLastnameEdit.getText().toString();

            // Display name example: first "Ann" and an empty last name give "Ann ", which is
            // stored trimmed as "Ann". If both names are empty, the account user name is used.
            SharedPreferences.Editor edit = mPreferences.edit();
            // Stored in the same separator-free form that onClick sent to the server.
            edit.putString("pref_phonnum",
                    PhoneNumberUtils.stripSeparators(mPhoneNumEdit.getText().toString()));

            edit.putString("pref_user_display", displayName.trim());

            // commit writes synchronously, so the values are saved before the success toast
            // appears.
            edit.commit();

            Toast.makeText(MyAccountActivity.this, getString(R.string.info_update_success), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(MyAccountActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseGetUserProfileInfoResponse(ServiceResponse msg)
    {
        // A failed response leaves the fields and old* values as they were.
        if (msg.isSuccess())
        {
            GetUserProfileInfoResponse statusInfo = (GetUserProfileInfoResponse) msg.result;
            UserAddress uAdd = statusInfo.address;

            // Each setText runs before its old* value is assigned, so the watcher compares the new
            // text with the previous load's value. On the first load that value is null, so update
            // is not enabled.
            mFirstnameEdit.setText(statusInfo.firstName);
            oldFirstname = statusInfo.firstName;
            mLastnameEdit.setText(statusInfo.lastName);
            oldLastname = statusInfo.lastName;
            mPhoneNumEdit.setText(statusInfo.phoneNum);
            oldPhoneNum = statusInfo.phoneNum;
            // Without an address, the city, zip, state and country fields keep their current text
            // and their old values become "".
            if (uAdd != null)
            {
                mCity.setText(uAdd.city);
                mZip.setText(uAdd.zip);
                mState.setText(uAdd.state);
                mCountry.setText(uAdd.country);
                oldCity = uAdd.city;
                oldZip = uAdd.zip;
                oldState = uAdd.state;
                oldCountry = uAdd.country;
            }
            else
            {
                oldCity = "";
                oldZip = "";
                oldState = "";
                oldCountry = "";

            }

            // The stored phone number is refreshed from the server copy on every successful load.
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("pref_phonnum", statusInfo.phoneNum);
            edit.commit();

        }
    }

    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar)
    {
        // Removes the home and menu items before the base class builds the rest of the title bar.
        titleBar.removeItem(R.id.tc_home);
        titleBar.removeItem(R.id.tc_menu);
        titleBar.setTitle(getString(R.string.my_account));
        return super.onCreateTitleMenu(titleBar);
    }
}
