/*
 * Change-password screen that checks the form locally, sends a Base64-encoded old and new password
 * through ChangePasswordCommand, and logs the user out on success. The mode extra chooses the
 * flow: in mode 1 the old-password field is hidden and the temporary password from the EXTRA
 * intent extra is sent as the old password. onClick validates with hasError, locks the form
 * through onChangeBegin and runs the command. The ServiceResponse callback unlocks the form and,
 * on a successful change response, sets changedPassword before calling doLogout.
 * handleLogoutResponse reads that flag to show a success dialog in place of the default logout
 * handling.
 */
package com.dallevio.looxcieapp.android;

import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.ChangePasswordInfo;
import com.dallevio.looxcieapp.android.streaming.commands.ChangePasswordCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;

import java.security.SignatureException;

/**
 * Change Password screen.
 * 
 */
public class ChangePasswordActivity extends DallevioBaseActivity implements View.OnClickListener {

    /** Intent extra holding the temporary password */
    public static String EXTRA = "EXTRA";
    /** Intent extra holding the mode; 1 means a temporary password is being replaced */
    public static String EXTRA1 = "EXTRA1";
    
    private EditText mPasswordEdit;
    private EditText mNewPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private TextView tempHeader;
    /**
     * Set only between a successful change and the logout response that follows it.
     */
    private boolean changedPassword = false;
    
    private Button reset;
    private String temporaryPassword;
    
    private int mode;
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * The layout is rebuilt before the superclass handles the change, so every view field is
     * re-bound and the mode is re-read from the intent.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfiguration) {
    	initUI();
    	super.onConfigurationChanged(newConfiguration);
	}

    @Override
    protected void initUI() {
        setContentViewWithoutSwipe(R.layout.change_password);
        
        
        mNewPasswordEdit = (EditText) findViewById(R.id.txtPassword);
        mPasswordEdit = (EditText) findViewById(R.id.txtOldPassword);
        
        mConfirmPasswordEdit = (EditText) findViewById(R.id.txtConfirmPassword);
        reset = (Button) findViewById(R.id.btnResetPassword);
        reset.setOnClickListener(this);
        
        tempHeader = (TextView) findViewById(R.id.tempHeader);
        temporaryPassword = this.getIntent().getStringExtra(EXTRA);
        // A missing mode extra gives 0, which means the normal flow where the user types the old
        // password.
        mode = this.getIntent().getIntExtra(EXTRA1, 0);
        
        if(mode == 1) {
        	tempHeader.setVisibility(View.VISIBLE);
        	mPasswordEdit.setVisibility(View.GONE);
        } else {
        	tempHeader.setVisibility(View.GONE);
        	mPasswordEdit.setVisibility(View.VISIBLE);
        }
    }

	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

    public void onClick(View v) {
       
    	// Only the reset button starts a change. Clicks from other views are ignored.
    	if(v == reset) {
    		if (!hasError()) {
                ChangePasswordInfo changeInfo = new ChangePasswordInfo();
                changeInfo.setEmailID(theApp.getUsername());
                
                try {
					changeInfo.setNewPassword(EncodeUtil
							.encodeBase64(mNewPasswordEdit.getText().toString()));
					// In mode 1 the old password sent to the server is the temporary one from the
					// intent, not text from the hidden field.
					if(mode == 1)
						changeInfo.setOldPassword(EncodeUtil
								.encodeBase64(temporaryPassword));
					else
						changeInfo.setOldPassword(EncodeUtil
							.encodeBase64(mPasswordEdit.getText().toString()));
				} catch (SignatureException e) {
					e.printStackTrace();
					// On an encoding failure an alert is shown and the method returns before
					// onChangeBegin, so the form stays editable.
					AlertManager.show(this, getString(R.string.unable_to_process),
                            getString(R.string.error_title));
                    return;
				}
               
                // Inputs are disabled before the command runs, which blocks a second submit while
                // the request is pending.
                onChangeBegin();
                
                DallevioCommand changePwdCommand =
                      new ChangePasswordCommand(getExecutor(), changeInfo);
                changePwdCommand.setOnDallevioCommandErrorListener(this);
                changePwdCommand.execute();
            }
    	} 
    }

    public void onChangeBegin() {
    	mPasswordEdit.setEnabled(false);
    	mNewPasswordEdit.setEnabled(false);
    	mConfirmPasswordEdit.setEnabled(false);
    	reset.setEnabled(false);
        onBegin();
    }

    public void onChangeEnd() {
    	mPasswordEdit.setEnabled(true);
    	mNewPasswordEdit.setEnabled(true);
    	mConfirmPasswordEdit.setEnabled(true);
    	reset.setEnabled(true);
        onEnd();
    }

    protected void handleResponseMessage(Message message) {
    }
    
    public void handleResponseMessage(ServiceResponse message) {
        // The form is re-enabled for every response event, not only the change-password one.
        onChangeEnd();

        switch (message.eventID) {
        case 33026: // change password response
        	handleResponse(message);
            break;

        default:
            break;
        }
        
    }

    private void handleResponse(ServiceResponse message) {

		// An unsuccessful response does nothing here beyond the re-enable already done by the
		// caller.
		if (message.isSuccess()) {
			onSuccess();		
		}
		
	}

	/**
	 * Returns true after putting an error on the first failing field. Checks run in order, so one
	 * click reports one problem, except a mismatch, which marks both new and confirm fields.
	 * Example: new "abc12" is 5 characters, fewer than 6, so it gets the length error and later
	 * checks are skipped.
	 */
	private boolean hasError() {
		//-- Checked valid password.. It should have minimum 6 characters.
        if(mode != 1) {
        	if (TextUtils.isEmpty(mPasswordEdit.getText())) {
        		mPasswordEdit.setError(getString(R.string.password_required));
        	} else if(!mPasswordEdit.getText().toString().equals(theApp.getPassword())) {
        		mPasswordEdit.setError(getString(R.string.old_password_no_matching));
        	} else if (TextUtils.isEmpty(mNewPasswordEdit.getText())) {
	            mNewPasswordEdit.setError(getString(R.string.password_required));
	        } else if (TextUtils.isEmpty(mConfirmPasswordEdit.getText())) {
	            mConfirmPasswordEdit.setError(getString(R.string.password_required_confirm));
	        } else if(mNewPasswordEdit.getText().toString().length() < MIN_PASSWORD_LENGTH) {
	        	mNewPasswordEdit.setError(getString(R.string.password_length_error));
	        } else if(mConfirmPasswordEdit.getText().toString().length() < MIN_PASSWORD_LENGTH) {
	        	mConfirmPasswordEdit.setError(getString(R.string.password_length_error_confirm));
	        } else if(mNewPasswordEdit.getText().toString().contains(" ")) {
	        	mNewPasswordEdit.setError(getString(R.string.password_blank_space_erorr));
	        } else if(!TextUtils.isEmpty(mNewPasswordEdit.getText()) && !TextUtils.isEmpty(mConfirmPasswordEdit.getText()) &&
	        		!mNewPasswordEdit.getText().toString().equals(mConfirmPasswordEdit.getText().toString())) {
	        	mConfirmPasswordEdit.setError(getString(R.string.password_no_matching));
	        	mNewPasswordEdit.setError(getString(R.string.password_no_matching));
	        } else if(mPasswordEdit.getText().toString().equals(mNewPasswordEdit.getText().toString())) {
        		mNewPasswordEdit.setError(getString(R.string.old_new_password_same));
        	} else {
	            return false;
	        }
	        return true;
        } else {        
	        // The temporary-password flow skips the old-password checks and runs the same
	        // new/confirm checks as the normal flow.
	        if (TextUtils.isEmpty(mNewPasswordEdit.getText())) {
	            mNewPasswordEdit.setError(getString(R.string.password_required));
	        } else if (TextUtils.isEmpty(mConfirmPasswordEdit.getText())) {
	            mConfirmPasswordEdit.setError(getString(R.string.password_required_confirm));
	        } else if(mNewPasswordEdit.getText().toString().length() < MIN_PASSWORD_LENGTH) {
	        	mNewPasswordEdit.setError(getString(R.string.password_length_error));
	        } else if(mConfirmPasswordEdit.getText().toString().length() < MIN_PASSWORD_LENGTH) {
	        	mConfirmPasswordEdit.setError(getString(R.string.password_length_error_confirm));
	        } else if(mNewPasswordEdit.getText().toString().contains(" ")) {
	        	mNewPasswordEdit.setError(getString(R.string.password_blank_space_erorr));
	        } else if(!TextUtils.isEmpty(mNewPasswordEdit.getText()) && !TextUtils.isEmpty(mConfirmPasswordEdit.getText()) &&
	        		!mNewPasswordEdit.getText().toString().equals(mConfirmPasswordEdit.getText().toString())) {
	        	mConfirmPasswordEdit.setError(getString(R.string.password_no_matching));
	        	mNewPasswordEdit.setError(getString(R.string.password_no_matching));
	        }  else {
	            return false;
	        }
	        return true;
        }
    }

	private void onSuccess() {
		// The flag must be set before doLogout so that handleLogoutResponse shows the success
		// dialog.
		changedPassword = true;
		doLogout();
	}

	@Override
	protected void handleLogoutResponse() {
		if(changedPassword) {
			AlertManager.showChangePswdDialog(this,
                  getString(R.string.password_changed_successfully_msg),
                  getString(R.string.password_changed_successfully_title));
			// Cleared so that later logouts get the superclass handling.
			changedPassword = false;
		} else {
			super.handleLogoutResponse();
		}
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		// Home and menu items are removed, leaving the title bar with only the change-password
		// title.
		titleBar.removeItem(R.id.tc_home);
		titleBar.removeItem(R.id.tc_menu);
		titleBar.setTitle(getString(R.string.label_change_password));
	    return super.onCreateTitleMenu(titleBar);
	}
}
