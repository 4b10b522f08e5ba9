/*
 * Drives app launch: it shows the version, sets up tracking, location and app mode, then gates
 * startup on the EULA and an optional getting-started dialog. Once those pass, showSplash posts
 * delayThread on mHandler, and after 1200 ms initialize opens the control-server connection. A
 * successful open response triggers a status command. The status response either opens a stream
 * named in the launch link or goes to the home screen. Disconnections and returns from other
 * activities re-enter the sequence through showSplash, and onDestroy removes both pending
 * runnables from the shared handler.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.OpenCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StatusCommand;
import com.dallevio.looxcieapp.android.streaming.responses.ServiceStatusResponse;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.mobileapptracker.MobileAppTracker;

public class SplashActivity extends DallevioBaseActivity implements EULA.OnEulaAgreedTo
{
    private final String TAG = "dallevio::SplashActivity";

    /**
     * Shared by delayThread and continueToSplashThread, and both are removed in onDestroy and
     * handleStatusResponse.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pending delayed starts and continues are removed so initialize does not run after the
        // activity is destroyed.
        mHandler.removeCallbacks(delayThread);
        mHandler.removeCallbacks(continueToSplashThread);
    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
    {
        // Splash uses the hybrid connection type of the base activity.
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
    }

    @Override
    protected void initUI()
    {
        setContentViewWithoutSwipe(R.layout.splash);
        TextView mAppVersion = (TextView) findViewById(R.id.app_version);
        mAppVersion.setText(getVersionName());
        MobileAppTracker mobileAppTracker = new MobileAppTracker(getBaseContext(),
				"YOUR_ADVERTISER_ID",
				"YOUR_CONVERSION_KEY");
        theApp.setMobileAppTracker(mobileAppTracker);
        theApp.initLocationManager();
        setAppMode();
        // The background HTTP task only starts when a network is available at launch.
        if(theApp.isNetworkAvailable()){
            theApp.doBackgroundHTTPTask();
        }
    }
    private void setAppMode()
    {
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The stored version is the prefix resource followed by versionName; a prefix "v" and
            // versionName "1.2" give "v1.2".
            theApp.setAppVersionNum(getResources().getString(R.string.app_version_prefix)+packageInfo.versionName);
            // Debuggable builds get mode 2 and others get mode 1; if the package lookup fails, no
            // mode is set.
            if( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                theApp.setAppMode(2);
            }
            else
            {
                theApp.setAppMode(1);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initCommands()
    {
        DallevioServiceConnection.getInstance().resetSession();
        // If the EULA is not accepted yet, nothing more happens here; onEulaAgreedTo repeats the
        // same getting-started or splash branch after the user agrees.
        boolean EULA_acepted = EULA.show(this, "EULA");
        if(EULA_acepted){
            boolean isGetStartedCompleted=DallevioPreferenceManager.getIsGetStartedCompleted();
            if(!isGetStartedCompleted){ // not Done started then call getting started flow
                gettingStartedFlow();
            }else{
                showSplash();
            }
        }
    }

    private String getVersionName(){
        ComponentName comp;
        PackageInfo pinfo;
        // Stays null if the package lookup fails.
        String s = null;
        try {
            comp = new ComponentName(this, this.getClass());
            pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            s = pinfo.versionName;

        }catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return s;
    }

    /**
     * Runs from delayThread, which showSplash posts.
     */
    private void initialize()
    {
        theApp.registerNetworkMonitor();

        openServerConnection();
    }

    private boolean waitingForInternetToSettle = false;
    /**
     * Delay in milliseconds used by continueToSplash before the splash sequence restarts.
     */
    private final int CONNECTION_SETTLE_TIME = 8000;
    @Override
    public void onInternetConnected()
    {
        Log.d(TAG, "onInternetConnected()");
        super.onInternetConnected();
        if(waitingForInternetToSettle)
        {
            requestLogin();
            waitingForInternetToSettle = false;
        }
    }

    @Override
    public void onCheckingForInternetFailed()
    {
        Log.d(TAG, "onInternetConnected()");
        super.onCheckingForInternetFailed();
        // A failed internet check still goes on to try the server connection.
        openServerConnection();
    }

	private void openServerConnection()
    {
	     // The server URL comes from saved preferences.
	     String uri = DallevioPreferenceManager.getPreferedControlServerURL();

	    DallevioCommand openCommand = new OpenCommand(getExecutor(), uri);
	    openCommand.setOnDallevioCommandErrorListener(this);
	    openCommand.execute();
	}

	private void handleOpenResponse(ServiceResponse msg)
	{
	    // Only a successful open moves on to the status command; a failure stops the sequence
	    // here.
	    if( msg.isSuccess() )
	    {
	        executeStatusCommand();
	    }
	}

	private void executeStatusCommand()
	{
        DallevioCommand command = new StatusCommand(getExecutor());
	    command.execute();
	}

	private void handleStatusResponse(ServiceResponse response)
	{
	    // Drops any still-pending delayThread so initialize does not run a second time after
	    // status has arrived.
	    mHandler.removeCallbacks(delayThread);


	    // A "data" query parameter carries a Base64-encoded stream id to open directly
	    Uri target = getIntent().getData();
	    String decoded = null;
	    if (target != null && target.getQueryParameter("data") != null)
	    {
	        try
	        {
	            decoded = new String(Base64.decode(target.getQueryParameter("data"), Base64.DEFAULT));
	        }
	        catch (IllegalArgumentException e)
	        {
	            Log.w(TAG, "Invalid data parameter in launch link", e);
	        }
	    }
	    if (decoded != null)
	    {


	        // The prefix is stripped, so "streamid=abc" gives "abc". The field keeps the id for
	        // handleGetStreamAttributeResponse.
	        streamId = decoded.replace("streamid=", "");
	        getStreamAttribute(streamId);

	    }
	    else
	    {
	        ServiceStatusResponse result = (ServiceStatusResponse) response.result;
            // Every branch opens the home screen. Only the no-network branch switches to offline
            // mode and passes false; the online branches pass true.
            if(!theApp.isNetworkAvailable())
            {
                mConnection.setOfflineMode();
                DallevioActivityManager.getInstance().startHomeScreenActivity(this,false);
                finish();
            }
            else if(result.isLoggedIn())
	        {
                DallevioActivityManager.getInstance().startHomeScreenActivity(this,true);
                finish();
            }
            else if (theApp.isDallevioLoginCredentialsAvailable() || theApp.isFBLoggedIn())
	        {
                DallevioActivityManager.getInstance().startHomeScreenActivity(this,true);
                finish();
	        }
	        else
	        {
                DallevioActivityManager.getInstance().startHomeScreenActivity(this,true);
	            finish();
	        }
	    }
	}

	private String streamId;

    /**
     * Responses for this screen arrive through the ServiceResponse overload below, so this Message
     * variant does nothing.
     */
    @Override
    protected void handleResponseMessage(Message msg)
    {

    }

    @Override
    public void handleResponseMessage(ServiceResponse msg)
    {
        // Dispatches on eventID; unrecognised ids are ignored.
        switch(msg.eventID)
        {
        case 57344: // open response
            handleOpenResponse(msg);
            break;

        case 57347: // status response
            handleStatusResponse(msg);
            break;
        case 1109: // stream attribute response
            handleGetStreamAttributeResponse(msg);
            break;
        }
    }

    @Override
    public void onEulaAgreedTo()
    {
        // This local variable hides the inherited theApp field. onAppInstall runs when the EULA is
        // agreed to.
        SidekickApp theApp = SidekickApp.getApplication();
        theApp.onAppInstall();

        boolean isGetStartedCompleted = DallevioPreferenceManager.getIsGetStartedCompleted();
        if(!isGetStartedCompleted){ // not Done started then call getting started flow
            gettingStartedFlow();
        }else{
            showSplash();
        }
    }
    private void gettingStartedFlow(){
        OwnDallevioDialog();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the three buttons. "Yes" opens
     * getting-started, whose result returns through onActivityResult. "No" marks getting-started
     * as done and continues to the splash. "Learn" opens the help URL from the current activity
     * and leaves the dialog open.
     */
    private void OwnDallevioDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.ownalooxcie_dialog, null);

        builder.setView(view);
        final AlertDialog thisDialog = builder.create();
        thisDialog.show();

        view.findViewById(R.id.yes_own_dallevio).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                DallevioActivityManager.getInstance().startGettingStartedActivity(SplashActivity.this, false);
                thisDialog.dismiss();
            }
        });
        view.findViewById(R.id.not_own_dallevio).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                DallevioPreferenceManager.setIsGetStartedCompleted(true);
                thisDialog.dismiss();
                showSplash();
            }
        });
        view.findViewById(R.id.learn_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.android_help_learn_more_url)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SidekickActivity.getCurrentActivity().startActivity(i);
            }
        });
    }

    /**
     * Ends the progress state started by continueToSplash, then restarts the splash sequence.
     */
    private final Runnable continueToSplashThread = new Runnable()
    {
        public void run()
        {
            onEnd();
            showSplash();
        }
    };

    private final Runnable delayThread = new Runnable()
    {
        public void run()
        {
            initialize();
        }
    };
    private void showSplash(){
        // Each call posts one more delayed initialize; handleStatusResponse removes any still
        // pending once status arrives.
        mHandler.postDelayed(delayThread, 1200);
    }

    @Override
    public void onControlServerDisconnected()
    {
        Log.d(TAG, "onControlServerDisconnected()");
        // Switches to offline mode and opens the home screen without finishing this activity.
        mConnection.setOfflineMode();
        DallevioActivityManager.getInstance().startHomeScreenActivity(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 157 and 158 mark getting-started as complete and restart the splash,
        // whether or not data is present.
        if(resultCode==157||resultCode==158){
            DallevioPreferenceManager.setIsGetStartedCompleted(true);
            showSplash();
        }
        if( data != null)
        {
            if( resultCode == Activity.RESULT_OK)
            {
                // A missing extra defaults to 0, so only an explicit 209 or 124 in an OK result
                // restarts the splash. Code 124 also clears the getting-started flag first.
                if( data.getIntExtra( "actvity_return_code", 0 ) == 209 )
                {
                    showSplash();
                }
            }
            if( resultCode == Activity.RESULT_OK)
            {
                if(data.getIntExtra("actvity_return_code", 0)==124) {
                    DallevioPreferenceManager.setIsGetStartedCompleted(false);
                    showSplash();
                }
            }
        }
    }

    @Override
    public void onChannelReady()
    {
        super.onChannelReady();
        // Device type 4 disconnects from the headset as soon as the channel is ready.
        if(DallevioPreferenceManager.getDallevioDeviceType()==4){
            theApp.disconnectFromHeadset(true);
        }
    }

    @Override
    protected void onDisconnected(boolean isInBackground)
    {
        // The delayed restart is queued before the base class handles the disconnect.
        continueToSplash();
        super.onDisconnected(isInBackground);
    }

    @Override
    protected void onDeviceConnectionResetMessageCancelled()
    {
        super.onDeviceConnectionResetMessageCancelled();
        // Clearing the flag makes the next EULA-accepted launch show the getting-started dialog
        // again.
        DallevioPreferenceManager.setIsGetStartedCompleted(false);
        showSplash();
    }

    private void continueToSplash()
    {
        onBegin();
        updateDialogMessage(getString(R.string.update_setting));
        // After CONNECTION_SETTLE_TIME (8000 ms), continueToSplashThread calls showSplash, which
        // adds its own 1200 ms, so initialize runs about 9200 ms after the disconnect.
        mHandler.postDelayed(continueToSplashThread, CONNECTION_SETTLE_TIME);
    }

    @Override
    protected boolean isAlwaysDisconnectInbackground()
    {
        return true;
    }
    private void getStreamAttribute(String streamID)
    {
        // The progress state started here is ended by onEnd at the top of
        // handleGetStreamAttributeResponse.
        onBegin();
        DallevioCommand command = new GetStreamAttributeCommand(getExecutor(), streamID);
        command.execute();
    }

    private void handleGetStreamAttributeResponse(ServiceResponse msg)
    {
        onEnd();

        if( msg.isSuccess() )
        {
            ChannelStream stream = (ChannelStream)msg.result;
            // The id from the launch link is copied onto the returned stream before it is handed
            // to the next activity.
            stream.streamID = streamId;

            // A status of "r" opens replay. Any other status, including null, opens the live
            // viewer.
            if("r".equals(stream.status) )
            {
                DallevioActivityManager.getInstance().startReplayActivity(this, stream,false);
            }
            else
            {
                DallevioActivityManager.getInstance().startViewerActivity(this, stream);
            }
        }
        else
        {
            // A failed lookup falls back to the home screen with false.
            DallevioActivityManager.getInstance().startHomeScreenActivity(this,false);
        }
        // This screen finishes whichever branch was taken.
        finish();
    }
}
