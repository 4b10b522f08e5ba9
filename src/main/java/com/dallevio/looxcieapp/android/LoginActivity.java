/*
 * The login screen has email and password fields, a sign-in button, a create-account button and a
 * reset-password link. Sign-in checks that both fields are filled, locks the controls and runs a
 * LoginCommand. The reset link asks for confirmation, then runs a PasswordResetCommand.
 * onLoginBegin and onEnd bracket each command so input stays disabled while it runs. Results
 * return through the base activity: login outcomes through handleLoginSuccess and
 * handleLoginError, and the reset outcome through handleResponseMessage.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.LoginInfo;
import com.dallevio.looxcieapp.android.streaming.commands.LoginCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PasswordResetCommand;
import com.dallevio.looxcieapp.android.util.LookupMessage;

public class LoginActivity extends DallevioBaseActivity implements View.OnClickListener, TextWatcher {

	private final String TAG = "DallevioLive::LoginActivity";

	private Button login, create;
	private TextView reset;
	private EditText mPasswordEdit;
	private AutoCompleteTextView mUsernameEdit;

	@Override
	protected void initUI() {
		setContentViewWithoutSwipe(R.layout.login);

		mUsernameEdit = (AutoCompleteTextView) findViewById(R.id.txtEmail);
		// Suggestions appear after the first typed character.
		mUsernameEdit.setThreshold(1);
		mUsernameEdit.addTextChangedListener(this);

		// The AllSmalls filter lowercases the email as it is typed or pasted.
		InputFilter[] filters = new InputFilter[]{new AllSmalls()};
		mUsernameEdit.setFilters(filters);

		// Stored entries from the app database feed the suggestion list. When fetch returns null,
		// no adapter is set.
		String[] contents = SidekickApp.mDb.fetch();
		if (contents != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			        android.R.layout.simple_dropdown_item_1line,
			        contents);
			mUsernameEdit.setAdapter(adapter);
		}

		mPasswordEdit = (EditText) findViewById(R.id.txtPassword);

		login = (Button) findViewById(R.id.btnSignIn);
		login.setOnClickListener(this);

		create = (Button) findViewById(R.id.btnCreate);
		create.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DallevioActivityManager.getInstance().startSignupActivity(LoginActivity.this);
				LoginActivity.this.finish();
			}
		});

		reset = (TextView) findViewById(R.id.btnResetPassword);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset needs an email, so an empty field only shows the error.
				if (TextUtils.isEmpty(mUsernameEdit.getText())) {
					mUsernameEdit.setError(getString(R.string.email_required));
				} else {
					executeResetPasswordCommand(String.format(getResources().getString(R.string.reset_password_message), mUsernameEdit.getText().toString()));
				}
			}
		});

		// Saved credentials prefill both fields.
		if (theApp.isDallevioLoginCredentialsAvailable()) {
			mUsernameEdit.setText(theApp.getUsername());
			mPasswordEdit.setText(theApp.getPassword());
		}
	}
	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
	{
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.debug_settings:
			DallevioActivityManager.getInstance().startDebugSetttingActivity(this);
          break;
		case R.id.menu_quit:
			doQuit();
			break;
		}
		return super.onOptionsItemSelected(item); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(1, R.id.menu_quit, Menu.NONE, R.string.quit_btntxt);

		// The debug settings item is added only when getAppMode returns 2.
		if (theApp.getAppMode() == 2) {
			menu.add(1, R.id.debug_settings, 1, R.string.pref_debug_setting_title);
		}
		return true;
	}

	public void executeResetPasswordCommand(String message) {
		new AlertDialog.Builder(this)
	    .setMessage(message)
	    .setTitle(R.string.reset_password)
	    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
				onLoginBegin();
				// Only the reset command registers this activity as its error listener.
				DallevioCommand command = new PasswordResetCommand(getExecutor(), mUsernameEdit.getText().toString());
				command.setOnDallevioCommandErrorListener(LoginActivity.this);
				command.execute();
	            }
	        })
	    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton){
				dialog.dismiss();
	            }
	        }).create().show();
	}

	@Override
	public void onClick(View v) {

		// hasError checks both fields, so both error messages can show at once.
		if (v == login && !hasError()) {
			theApp.logginAsFB = false;

			onLoginBegin();
			LoginInfo info = new LoginInfo();
			info.setEmailID(mUsernameEdit.getText().toString());
			info.setPassword(mPasswordEdit.getText().toString());

			DallevioCommand loginCommand = new LoginCommand(getExecutor(), info);
			loginCommand.execute();
		}
	}

	private void onLoginBegin() {
		mPasswordEdit.setEnabled(false);
		mUsernameEdit.setEnabled(false);
		login.setEnabled(false);
		create.setEnabled(false);
		reset.setEnabled(false);
		onBegin();
	}

	private void onLoginEnd() {
		mPasswordEdit.setEnabled(true);
		mUsernameEdit.setEnabled(true);
		login.setEnabled(true);
		create.setEnabled(true);
		reset.setEnabled(true);
	}

	private boolean hasError() {
		boolean error = false;
		if (TextUtils.isEmpty(mUsernameEdit.getText())) {
			mUsernameEdit.setError(getString(R.string.email_required));
			error = true;
		}

		if (TextUtils.isEmpty(mPasswordEdit.getText())) {
			mPasswordEdit.setError(getString(R.string.password_required));
			error = true;
		}

		return error;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The email error is shown whenever the field becomes empty and cleared as soon as it has
		// text.
		if (s.length() == 0) {
			mUsernameEdit.setError(getString(R.string.email_required));
		} else {
			mUsernameEdit.setError(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*Do nothing*/}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {/*Do nothing*/}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		// Controls are unlocked for every service response before it is dispatched.
		onEnd();

		switch (msg.eventID) {
			case 40965: // password reset response
				handleResetResponse(msg);
				break;
		}
	}

	private void handleResetResponse(ServiceResponse response) {
		if(response.isSuccess()){
			// The confirmation message uses the field's current text, which stays disabled and
			// unchanged while the command runs.
			String message = String.format(getResources().getString(R.string.password_rest_message), mUsernameEdit.getText().toString());
			AlertManager.show(this, message, getString(R.string.label_info));
		}
		else{
			AlertManager.show(this, LookupMessage.getErrorMessage(this, response.completionCode), getString(R.string.error_title));
		}
	}
	
	@Override
	public boolean onTitleBarItemSelected(View item) {
		return true;
	}
	
	/**
	 * The home and menu items are removed from the login title bar.
	 */
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.removeItem(R.id.tc_home);
		titleBar.removeItem(R.id.tc_menu);
		titleBar.setTitle(getString(R.string.label_login));
		
		return super.onCreateTitleMenu(titleBar);
	}
	
	@Override
	public void onEnd() {
		// Fields and buttons are re-enabled before the base activity's end handling.
		onLoginEnd();
		super.onEnd();
	}

	public void onControlServerDisconnected() {
		Log.d(TAG, "onControlServerDisconnected()");
		// On losing the control server, the connection switches to offline mode and the home
		// screen opens.
		mConnection.setOfflineMode();
		DallevioActivityManager.getInstance().startHomeScreenActivity(LoginActivity.this, false);
	}

	@Override
	public void handleLoginSuccess()
	{
		super.handleLoginSuccess();				
		finish();
	}

	@Override
	public void handleLoginError(ServiceResponse response)
	{
		// 27: account needs verification
		if(response.completionCode == 27)
		{
			// Both kinds of stored credentials are cleared before the verification screen opens.
			theApp.clearFBUserAuthInfo();
			theApp.clearUserAuthInfo();
			
			DallevioActivityManager.getInstance().startVerificationActivity(this);
			finish();
		}
		else
		{
			// Other errors go to the base handling, and the activity closes in either case.
			super.handleLoginError(response);
			finish();		
		}

	}

	public static class AllSmalls implements InputFilter {
		/**
		 * Returns null, which keeps the input, when no uppercase character is in range. Otherwise
		 * it returns a lowercased copy of the whole range with its spans, so "Ab" becomes "ab".
		 */
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (Character.isUpperCase(source.charAt(i))) {
					char[] v = new char[end - start];
					TextUtils.getChars(source, start, end, v, 0);
					String s = new String(v).toLowerCase();

					if (source instanceof Spanned) {
						SpannableString sp = new SpannableString(s);
						TextUtils.copySpansFrom((Spanned)source, start, end, null, sp, 0);
						return sp;
					} else {
						return s;
					}
				}
			}
			return null; // keep original
		}

	}
}
