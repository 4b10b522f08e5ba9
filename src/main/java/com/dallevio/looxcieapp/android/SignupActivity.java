/*
 * Runs the sign-up screen: it checks the entered details locally, registers the account, then logs
 * in with the same email and password and moves on to verification. A tap on the button runs
 * hasError, and only if every check passes builds a UserInfo and sends a RegisterCommand. Both the
 * register and login replies arrive in handleResponseMessage, which unlocks the form before
 * sending each to its handler. A successful register reply starts doLogin, and a successful login
 * saves the credentials and hands off to the verification activity. onSignupBegin and onSignupEnd
 * form a pair that locks the inputs while a command is in flight.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.LoginInfo;
import com.dallevio.looxcieapp.android.streaming.commands.LoginCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RegisterCommand;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.security.SignatureException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends DallevioBaseActivity implements View.OnClickListener
{
    private EditText mFirstNameEdit;
    private EditText mLastNameEdit;

    private EditText mPasswordEdit;
    private EditText mConfPasswordEdit;
    private EditText mEmailEdit;
    private EditText mConfEmailEdit;
    private Button signup;
    private TextView mTextSample;

    /**
     * Enforced only in non-debuggable builds, and checked against both password fields in
     * hasError.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    @Override
    protected void initCommands()
    {

    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
    {
        // This screen uses the internet-only connection type of the base activity.
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }

    @Override
    protected void initUI()
    {
        setContentViewWithoutSwipe(R.layout.signup);

        mPasswordEdit = (EditText) findViewById(R.id.txtPassword);
        mConfPasswordEdit = (EditText) findViewById(R.id.txtConfPassword);
        mEmailEdit=(EditText) findViewById(R.id.txtEmail);
        // The watcher shows the email-required error whenever this field becomes empty and clears
        // the error once text is present.
        mEmailEdit.addTextChangedListener(new DallevioTextWatcher(mEmailEdit,getString(R.string.email_required)));
        InputFilter[] filters = new InputFilter[1];
        // AllSmalls lowercases typed or pasted characters, so the email and its confirmation
        // compare equal whatever case the user types.
        filters[0] = new AllSmalls();
        mEmailEdit.setFilters(filters);

        mConfEmailEdit=(EditText) findViewById(R.id.txtConfEmail);
        mConfEmailEdit.addTextChangedListener(new DallevioTextWatcher(mConfEmailEdit,getString(R.string.email_required)));
        InputFilter[] conffilters = new InputFilter[1];
        conffilters[0] = new AllSmalls();
        mConfEmailEdit.setFilters(conffilters);

        signup=(Button) findViewById(R.id.btnSignUp);
        signup.setOnClickListener(this);

        mTextSample=(TextView) findViewById(R.id.textTipUri);
        mTextSample.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
			    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.tip_learn_more_uri))));
            }
		});

        mFirstNameEdit = (EditText) findViewById(R.id.fName);
        mLastNameEdit = (EditText) findViewById(R.id.lName);


    }

    @Override
    public void onClick(View v)
    {

        // hasError marks every failing field at once, so the user sees all problems together
        // rather than one per tap.
        if(hasError()==false)
        {
            UserInfo info = new UserInfo();
            info.setEmail(mEmailEdit.getText().toString().toLowerCase());

            try
            {
                // Registration sends the encoded password. On SignatureException an alert is shown
                // and nothing is sent; the form stays usable because onSignupBegin has not run
                // yet.
                info.setPassword(EncodeUtil.encodeBase64(mPasswordEdit.getText().toString()));
            }
            catch (SignatureException e)
            {
                e.printStackTrace();
                AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
                return;
            }

            // Phone number and country code are always sent as empty strings from this screen.
            info.setPhoneNum("");
            info.setCountryCode("");
            info.setFirstName(mFirstNameEdit.getText().toString());
            // An empty last name is optional and is sent as an empty string.
            if(TextUtils.isEmpty(mLastNameEdit.getText())){
                info.setLastName("");
            }else{
                info.setLastName(mLastNameEdit.getText().toString());
            }
            // Inputs are locked before the command runs; handleResponseMessage calls onSignupEnd
            // to unlock them when any reply arrives.
            onSignupBegin();
            DallevioCommand command = new RegisterCommand(getExecutor(), info);
            command.setOnDallevioCommandErrorListener(this);
            command.execute();
            // The registration event is tracked as soon as the request is issued, whatever the
            // server later answers.
            theApp.trackEvent(getString(R.string.track_NewRegistration));

        }
    }

    public void onSignupBegin()
    {
        mFirstNameEdit.setEnabled(false);
        mLastNameEdit.setEnabled(false);
        mPasswordEdit.setEnabled(false);
        mEmailEdit.setEnabled(false);
        signup.setEnabled(false);
        onBegin();
    }

    public void onSignupEnd()
    {
        mFirstNameEdit.setEnabled(true);
        mLastNameEdit.setEnabled(true);
        mPasswordEdit.setEnabled(true);
        mEmailEdit.setEnabled(true);
        signup.setEnabled(true);
        onEnd();
    }

    private boolean hasError()
    {
        boolean hasError = false;
        if(TextUtils.isEmpty(mEmailEdit.getText()))
        {
            mEmailEdit.setError(getString(R.string.email_required));
            hasError = true;
        }
        else if(SideKickUtilities.validateEmailaddress(mEmailEdit.getText().toString(), null)==false)
        {
            mEmailEdit.setError(getString(R.string.email_invalid));
            hasError = true;
        }

        // The confirmation email is only checked when the main email is non-empty, so an empty
        // main email produces a single error.
        if(!TextUtils.isEmpty(mEmailEdit.getText()))
        {
            if(TextUtils.isEmpty(mConfEmailEdit.getText()))
            {
                mConfEmailEdit.setError(getString(R.string.email_required));
                hasError = true;
            }
            else if(SideKickUtilities.validateEmailaddress(mConfEmailEdit.getText().toString(), null)==false)
            {
                mConfEmailEdit.setError(getString(R.string.email_invalid));
                hasError = true;
            }
        }

        if(!TextUtils.isEmpty(mEmailEdit.getText())&&!TextUtils.isEmpty(mConfEmailEdit.getText()) )
        {
            // The comparison is exact, so a trailing space on one side makes the emails differ.
            if(mEmailEdit.getText().toString().compareTo(mConfEmailEdit.getText().toString())!=0)
            {
                mConfEmailEdit.setError(getString(R.string.email_no_matching));
                hasError = true;
            }
        }

        String fname = mFirstNameEdit.getText().toString();
        // toString never yields null here, so this check reduces to rejecting an empty or
        // whitespace-only first name.
        if ((fname != null) && (fname.trim().length() == 0))
        {
            mFirstNameEdit.setError(getString(R.string.firstname_required));
            hasError = true;
        }

        // A true result from validateNameString means the trimmed name is rejected.
        if(!TextUtils.isEmpty(mFirstNameEdit.getText())&&
                SideKickUtilities.validateNameString(mFirstNameEdit.getText().toString().trim()))
        {
            mFirstNameEdit.setError(getString(R.string.name_char_error1));
            hasError = true;
        }

        if(!TextUtils.isEmpty(mLastNameEdit.getText())&&
                SideKickUtilities.validateNameString(mLastNameEdit.getText().toString().trim()))
        {
            mLastNameEdit.setError(getString(R.string.name_char_error1));
            hasError = true;
        }

        if( TextUtils.isEmpty(mPasswordEdit.getText()))
        {
            mPasswordEdit.setError(getString(R.string.password_required));
            hasError = true;
        }

        // The confirmation is only required once a password has been entered.
        if(!TextUtils.isEmpty(mPasswordEdit.getText())&& TextUtils.isEmpty(mConfPasswordEdit.getText()))
        {
            mConfPasswordEdit.setError(getString(R.string.conf_password_required));
            hasError = true;
        }

        // Any space anywhere in the password is rejected, even when both entries match.
        if(mPasswordEdit.getText().toString().contains(" "))
        {
            mPasswordEdit.setError(getString(R.string.password_blank_space_erorr));
            hasError = true;
        }

        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The length rule applies only when the app is not debuggable. A 5-character password
            // fails in a release build and passes in a debug build. If the package lookup fails,
            // the length check is skipped.
            if( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)
            {
                if(mPasswordEdit.getText().toString().length() < MIN_PASSWORD_LENGTH
                        || mConfPasswordEdit.getText().toString().length() < MIN_PASSWORD_LENGTH)
                {
                    mPasswordEdit.setError(getString(R.string.password_length_error));
                    hasError = true;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(mPasswordEdit.getText())&&!TextUtils.isEmpty(mConfPasswordEdit.getText()) )
        {
            // The match is case-sensitive: "Secret1" and "secret1" fail.
            if(mPasswordEdit.getText().toString().compareTo(mConfPasswordEdit.getText().toString())!=0)
            {
                mConfPasswordEdit.setError(getString(R.string.password_no_matching));
                hasError = true;
            }
        }

        return hasError;

    }

    /***
     * Login if signup is all good.
     */
    private void doLogin()
    {
        // The login request takes the password as typed, while registration sent the encoded
        // value.
        LoginInfo info = new LoginInfo();
        info.setEmailID(mEmailEdit.getText().toString());
        info.setPassword(mPasswordEdit.getText().toString());
        // The form is locked again because handleResponseMessage unlocked it before calling
        // handleResponse.
        onSignupBegin();
        DallevioCommand command = new LoginCommand(getExecutor(), info);
        command.setOnDallevioCommandErrorListener(this);
        command.execute();
    }

    @Override
    public void handleResponseMessage(Message msg)
    {
        // The form is unlocked before dispatch, so any reply, including an unrecognised what
        // value, makes the inputs usable again.
        onSignupEnd();
        switch(msg.what)
        {

        case 33024: // register response
            handleResponse((String)msg.obj);
            break;

        case 33025: // login response
            handleLoginResponse((String)msg.obj);
            break;

        }
    }


    private void handleResponse(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            JsonResponse res = JSONBuilder.create(json);

            // A completion code of 0 chains straight into doLogin. Any code without its own case
            // shows the server's message.
            switch(res.getCompletionCode())
            {
            case 0:
                doLogin();
                break;

            case 7: // user name already taken
                String userName = "";
                if( !TextUtils.isEmpty(mEmailEdit.getText()) )
                {
                    userName = "'" + mEmailEdit.getText() + "'";
                }
                String str = String.format(getString(R.string.username_not_avalable), userName);
                AlertManager.show(this, str, getString(R.string.error_title));
                break;


            default:
                AlertManager.show(this, res.getMessage(), getString(R.string.error_title));
                break;
            }
        }
        catch (JSONException e)
        {
            // Replies that are not valid JSON get a generic alert instead of a crash.
            AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
        }
    }

    private void handleLoginResponse(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            JsonResponse res = JSONBuilder.create(json);
            switch(res.getCompletionCode())
            {
            case 0:
                // The saved credentials are the email and password exactly as entered. finish
                // removes this screen once verification starts.
                theApp.saveUserAuthInfo(mEmailEdit.getText().toString(), mPasswordEdit.getText().toString());
                DallevioActivityManager.getInstance().startVerificationActivity(this);
                finish();
                break;

            default:
                AlertManager.show(this, res.getMessage(), getString(R.string.error_title));
                break;
            }
        }
        catch (JSONException e)
        {
            AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
        }
    }

    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar)
    {
        // The sign-up title bar drops the home and menu items and keeps the rest of the base
        // configuration.
        titleBar.removeItem(R.id.tc_home);
        titleBar.removeItem(R.id.tc_menu);
        titleBar.setTitle(getString(R.string.label_sign_up));

        return super.onCreateTitleMenu(titleBar);
    }

    @Override
    public void handleLoginError(ServiceResponse msg)
    {
        // Only completion code 27 is acted on here. It clears both stored login records, then
        // sends the user to verification and closes this screen; other codes are ignored.
        if( msg.completionCode == 27)
        {
            theApp.clearFBUserAuthInfo();
            theApp.clearUserAuthInfo();
            DallevioActivityManager.getInstance().startVerificationActivity(this);
            finish();
        }
    }

    /**
     * Shows the given message as the field error while the field is empty; only afterTextChanged
     * acts.
     */
    class DallevioTextWatcher implements TextWatcher
    {
        EditText text;
        String msg;
        public DallevioTextWatcher(EditText _text, String _msg)
        {
            super();
            text = _text;
            msg = _msg;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s)
        {
            if( s.length() == 0)
            {
                text.setError(msg);
            }
            else
            {
                text.setError(null);
            }
        }
    }

    /**
     * Returns null, which keeps the input unchanged, when the inserted range has no uppercase
     * letter. Otherwise it returns the whole range lowercased, so "aBc" becomes "abc". Spans are
     * copied onto the result when the source carries them.
     */
    public static class AllSmalls implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    // Only the start..end slice is copied, because that is the text being
                    // inserted.
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);

                    String s = new String(v).toLowerCase();

                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return s;
                    }
                }
            }

            return null;
        }
    }
}
