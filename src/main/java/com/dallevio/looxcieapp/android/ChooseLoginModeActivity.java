package com.dallevio.looxcieapp.android;

import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Login chooser with three paths: Dallevio account, Facebook, or offline. Dallevio and Facebook both
 * go through proceedToLogin using the mode stored on theApp.
 */
public class ChooseLoginModeActivity extends DallevioBaseActivity implements View.OnClickListener {
	
	private final String TAG="Dallevio::ChooseLoginModeActivity";
	boolean waitingForInternetToSettle = false;

	private ImageButton fblogin, offlineMode;
	private TextView looxcielogin;

	@Override
	protected void initUI() {
		setContentViewWithoutSwipe(R.layout.chooselogin); // no swipe on login screens!
		looxcielogin = (TextView) findViewById(R.id.llogin);
		looxcielogin.setOnClickListener(this);

		fblogin = (ImageButton) findViewById(R.id.fblogin);
		fblogin.setOnClickListener(this);

		offlineMode = (ImageButton) findViewById(R.id.offline);
		offlineMode.setOnClickListener(this);
		
		// start the background HTTP work now, ahead of the login flow
		theApp.doBackgroundHTTPTask();		
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY; // must have internet connectivity for login screen
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		
		updateOfflineButton();
		// Returning here already logged in, for example from the login activity, closes the
		// chooser.
		if (theApp.isUserLoggedIn())
			closeAfterLogin();
	}
	
	@Override
	public void onBackPressed() {
		// Back on the choose Login mode screen is really Offline Mode
		finishThisActivity(RESULT_CANCELED, 162);
		
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
		
	private void updateOfflineButton() {

	}

	public void onClick(View v) {
		if (v == looxcielogin) {
			// Both dialog answers store a login mode first, because proceedToLogin reads the mode
			// back from theApp.
			AlertManager.showFacebookAlertDlg(this,
			/*
			 * User selects Yes, a Dallevio user, so proceed with normal dallevio
			 * login
			 */
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					theApp.setLoginMode(SidekickApp.LOGIN_MODE_DALLEVIO);
					handleLoginRequested();
				}
			},
			/* User selects No, so proceed with Facebook login */
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					theApp.setLoginMode(SidekickApp.LOGIN_MODE_FACEBOOK);
					handleLoginRequested();
				}
			});
		} else if (v == fblogin) {
			theApp.setLoginMode(SidekickApp.LOGIN_MODE_FACEBOOK);
			handleLoginRequested();
		} else if (v == offlineMode) {
			// no login action requested
			setLastLoginRequestedAction(LOGIN_REQUESTED_ACTION.ACTION_NONE);
			theApp.setLoginMode(SidekickApp.LOGIN_MODE_NONE);
			onOfflineModeSelected();
		}
	}

	private void onDallevioLoginSelected() {
		theApp.logginAsFB = false;
		// With stored credentials the chooser stays open and handleLoginSuccess closes it. Otherwise
		// the login activity opens and the chooser stays behind it; onResume closes it after login.
		if (theApp.isDallevioLoginCredentialsAvailable()) {
			requestLogin();
		} else {
			// Credentials not available
			// So goto that Activity
			DallevioActivityManager.getInstance().startLoginActivity(this);
		}
	}

	/**
	 * The chooser stays open on this path and is closed by handleLoginSuccess.
	 */
	private void onFacebookLoginSelected() {
		theApp.logginAsFB = true;
		if (theApp.isFBLoggedIn()) {
			// Fb credentials available
			// Do Dallevio Login
			requestLogin();
		} else {
			// Credential not available
			// So authenticate Fb user.
			SidekickApp.mFacebookAPI.login(this);
		}

	}

	private void onOfflineModeSelected() {
		mConnection.setOfflineMode();
		finishThisActivity(RESULT_CANCELED, 162);
	}

	@Override
	public void handleLoginSuccess(){

		super.handleLoginSuccess();
		closeAfterLogin();
	}

	/**
	 * Every sign-in from the chooser closes it here. With no screen behind it (the session screen
	 * cleared them), Home opens for the signed-in user.
	 */
	private void closeAfterLogin() {
		if (isTaskRoot())
			DallevioActivityManager.getInstance().startHomeScreenActivity(this, true);
		finish();
	}
	
	/*
	 * Overriding to turn off clicking, as login screen is just one item and ONLY goes one way, back to dallevio
	 */
	@Override
	public boolean onTitleBarItemSelected(View item) {
		
		// Returning true consumes every title bar click, so none of them navigates anywhere.
		return true;
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.removeItem(R.id.tc_home);				// no home menu on login screens
		titleBar.removeItem(R.id.tc_menu);				// no hamburger menu on login screens
		return super.onCreateTitleMenu(titleBar);
	}
	
	private void handleLoginRequested() {
		proceedToLogin();
	}

	/*
	 * Function to proceed with Login Mode selected
	 */
	private void proceedToLogin() {
		// LOGIN_MODE_NONE or any unknown mode does nothing here.
		int logInMode = theApp.getLoginMode();
		if (logInMode == SidekickApp.LOGIN_MODE_FACEBOOK)
			onFacebookLoginSelected();
		
		if (logInMode == SidekickApp.LOGIN_MODE_DALLEVIO)
			onDallevioLoginSelected();
	}
	
	@Override
	public void onInternetConnected() {
		
		Log.d(TAG,"onInternetConnected()");
		
		AlertManager.stopCheckingConnectionDialog();	//"Checking for Internet" dialogue shall get dismissed
		super.onInternetConnected();

		// Login resumes here only if it was deferred by setting waitingForInternetToSettle. The
		// flag is cleared after the attempt.
		if (waitingForInternetToSettle) {
			proceedToLogin();
			waitingForInternetToSettle = false;
		}
	}
	
	@Override
	 public void onCheckingForInternetFailed() {
		
		Log.d(TAG,"onInternetConnected()");
		 
		 AlertManager.stopCheckingConnectionDialog();
		 
		 super.onCheckingForInternetFailed();
		 // Login is still attempted after a failed internet check.
		 proceedToLogin();
	    }
	
	 @Override
	    public void handleEmailNotVerifiedByFBError(ServiceResponse response) {
	       
		 Log.d(TAG,"handleEmailNotVerifiedByFBError"); 
		 
		 super.handleEmailNotVerifiedByFBError(response);
		 finish();
			
		}
}
