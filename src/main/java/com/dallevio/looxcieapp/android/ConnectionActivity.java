/*
 * Shows the headset connection screens (connecting, initialising, disconnected, error, firmware
 * notice and diagnostic result) and finishes with a return code that tells the caller what
 * happened. onCreate reads the mode and headset details from the intent, may start the connection,
 * and builds the layout through initComponents. The base class's connection callbacks then switch
 * layouts and update the progress bar and Wi-Fi stage labels. One Handler and the
 * ConnectionTimeOutThread runnable make up a 60-second timeout: it is posted when connecting
 * starts and again on connect and resume, and removed on pause, disconnect and cancel. When it
 * fires, handleConnectionError picks the return code. On channel ready the activity either shows
 * diagnostic results or reports the camera info, may show a firmware dialog, and finishes, with an
 * SD card check for device type 4.
 */
package com.dallevio.looxcieapp.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetClientCameraInfoCommand;
import com.dallevio.looxcieapp.android.util.AnimationUtil;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

/**
 * An activity who's purpose is to handle Connection Progress and Channel ready state.
 *
 */
public class ConnectionActivity extends DallevioBaseActivity {

    /**
     * Activity code for connection activity
     */
    public static final int CONNECTION_ACTIVITY_CODE = 101;

    /**
     * Delay in milliseconds for Handler.postDelayed, so 60000 is 60 seconds, counted again from
     * each repost.
     */
    private final int CONNECTION_TIME_OUT = 60000;
    /**
     * component used in handling device connection flow (handlingConnection Progress,Error,TimeOuts,Dallevio
     * Firmware)
     */
    public static final int DISCONNECTED_MODE = 0;
    /**
     * Mode values carried in the CONN_MODE_KEY extra; onCreate falls back to DISCONNECTED_MODE
     * when the extra is absent.
     */
    public static final int CONNECTION_PROGRESS_MODE = 1;
    public static final int CONNECTION_ERROR_MODE = 2;
    public static final int INITIALISING_PROGRESS_MODE = 3;
    /**
     * Intent extra keys that onCreate reads; the caller fills them in when starting this activity.
     */
    public static final String CONN_MODE_KEY = "connection_mode_val";
    public static final String CONN_HS_ADDRESS = "connection_hs_address";
    public static final String CONN_HS_MAC_ADDRESS = "connection_hs_mac_address";
    public static final String CONN_HS_PASSCODE = "connection_hs_passcode";
    public static final String CONN_HS_DIAGNOSTIC_MODE = "connection_hs_diagnostic_mode";
    public static final String IS_GETTING_STARTED = "is_getting_started";
    /**
     * Read from the intent after initComponents has run; only onChannelReady uses it, to show the
     * diagnostic result instead of finishing.
     */
    private boolean diagnosticMode = false;

    /**
     * Set only when the intent carries an address; the type-4 connecting title uses it, with a
     * generic title when it is null.
     */
    private String mConnectionAddress;
    private final String TAG = "Dallevio::ConnectionActivity";
    /**
     * Created lazily by setConnectionTimeout; while it is null no timeout was ever scheduled, so
     * the cancel and repost paths skip it.
     */
    private Handler mHandler = null;

    /**
     * Posted with a delay on mHandler and run on the thread that created the handler; it hands
     * over to handleConnectionError, which may finish the activity.
     */
    Runnable ConnectionTimeOutThread = new Runnable() {
        public void run() {
            handleConnectionError();
        }
    };

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to DISCONNECTED_MODE, null strings and false, so with no address
        // no connection is started.
        initComponents(getIntent().getIntExtra(CONN_MODE_KEY, DISCONNECTED_MODE),
                getIntent().getStringExtra(CONN_HS_ADDRESS), getIntent().getStringExtra(CONN_HS_MAC_ADDRESS),
                getIntent().getStringExtra(CONN_HS_PASSCODE), getIntent().getBooleanExtra(IS_GETTING_STARTED, false));
        diagnosticMode = getIntent().getBooleanExtra(CONN_HS_DIAGNOSTIC_MODE, false);

    }

    @Override
    public void onResume () {

        super.onResume();
        // A type of 0 or -1 means no device is chosen, so the activity closes with the cancel
        // code; there is no return, so the state check below still runs.
        int dallevioDevType = DallevioPreferenceManager.getDallevioDeviceType();
        if ((dallevioDevType == 0 || dallevioDevType == -1)) { // no dallevio device
            finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CANCEL_CONNECTION);
        }

        // When the app is already in state 2008, the activity closes with the channel-initialised
        // code instead of showing a screen.
        if (theApp.getAppConnectionState() == 2008) {
            finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CHANNEL_INITIALISED);
        }

        // The timeout dropped in onPause starts again while the connecting layout is shown.
        if (mHandler != null && getContentViewID() == R.layout.connection_dialog) {
            setConnectionTimeout();
        }
    }

    @Override
    public void onPause () {
        // The pending timeout is dropped while paused; onResume posts it again.
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacks(ConnectionTimeOutThread);
        }
    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType () {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;

    }

    @Override
    protected void handleResponseMessage (Message msg) {
    }

    /**
     * The connection is started only when an address was passed; the screen is built in every
     * case, with error code 0 and an empty message.
     */
    private void initComponents (int mode, String hs_Address, String hs_MacAddress, String hs_PassCode,
            boolean isGetStartedFlow) {
        if (hs_Address != null) {
            mConnectionAddress = hs_Address;
            theApp.connectToHeadset(hs_Address, hs_MacAddress, hs_PassCode, isGetStartedFlow);
        }
        initComponents(mode, 0, "");

    }

    /**
     * Both progress modes show the connecting layout, set an app connection state and arm the
     * timeout. The disconnected and error modes instead load a dialog layout, wire its buttons and
     * vibrate.
     */
    private void initComponents (final int mode, int errorCode, String msg) {

        /*
         * In the case that we have successfully connected to the dallevio headset. Don't do anything. This is for
         * instance when we return from the channel screen to here.
         */

        if (theApp.getAppConnectionState() == 2008) {
            return;
        }

        if (mode == CONNECTION_PROGRESS_MODE) {
            setComponentsInConnectionMode();
            // The state is set before the timeout is armed, because handleConnectionError acts
            // only in states 2006, 2007, 2009 and 2010.
            theApp.setAppConnectionState(2007);
            setConnectionTimeout();

        } else if (mode == INITIALISING_PROGRESS_MODE) {
            setComponentsInConnectionMode();

            TextView connNoteTextView = (TextView) findViewById(R.id.connection_msg);
            if (connNoteTextView != null) {
                connNoteTextView.setText(R.string.initialising_msg);
            }
            // State 2010 is one of the states handleConnectionError acts on, so a timeout in this
            // mode still finishes the activity.
            theApp.setAppConnectionState(2010);
            setConnectionTimeout();

        } else {

            if (mode == DISCONNECTED_MODE) {

                // if the current layout is error dialog do nothing and return.
                if (getContentViewID() == R.layout.connection_error)
                    return;

                // device type 4 is the Wi-Fi (HD) camera
                if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
                    setContentView(R.layout.disconnection_dialog_wifi);

                    // Falls back to a fixed label when no connected headset name is saved, so the
                    // button texts never get a null name.
                    String connectedHS_SSID = DallevioPreferenceManager.getConnectedHeadset() != null ? DallevioPreferenceManager
                            .getConnectedHeadset() : getString(R.string.lbl_lxhd);
                    // String.format puts the headset name into the button label resources.
                    String rBtn_txt = String.format(getString(R.string.reconnect_btn_txt), connectedHS_SSID);
                    String chngDevtxt = String.format(getString(R.string.forget_btn_txt), connectedHS_SSID);

                    Button connectBtn = (Button) findViewById(R.id.connect_again_btn);
                    connectBtn.setText(rBtn_txt);

                    Button changeDeviceBtn = (Button) findViewById(R.id.change_device_btn);
                    changeDeviceBtn.setText(chngDevtxt);

                } else {
                    setContentView(R.layout.disconnection_dialog);
                }
            }

            if (mode == CONNECTION_ERROR_MODE) {
                setContentView(R.layout.connection_error);

                // Code 2 shows a fixed "device unavailable" message; any other code shows msg as
                // given, so a call such as initComponents(CONNECTION_ERROR_MODE, 0, "") leaves the
                // details empty.
                switch (errorCode) {
                case 2:
                    TextView errorDetailsView = ((TextView) findViewById(R.id.error_details));
                    errorDetailsView.setText(R.string.dallevio_connection_err_device_unavailable_msg);
                    break;
                default:
                    TextView errorMsgView = ((TextView) findViewById(R.id.error_details));
                    errorMsgView.setText(msg);
                    break;
                }

            }

            ((Button) findViewById(R.id.quit_btn)).setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick (View arg0) {

                    /*
                     * Clicked on quit.
                     */
                    LOG.D("Quit pressed()");

                    // Quitting returns the cancel-connection code to the caller.
                    finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CANCEL_CONNECTION);

                }
            });

            ((Button) findViewById(R.id.connect_again_btn)).setOnClickListener(new View.OnClickListener() {
                public void onClick (View arg0) {
                    // Returns the connect-again code so the caller can try the connection again.
                    finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CONNECT_AGAIN);

                }

            });

            // The listener is attached only when the current layout contains this button.
            if (findViewById(R.id.change_device_btn) != null) {
                ((Button) findViewById(R.id.change_device_btn)).setOnClickListener(new View.OnClickListener() {
                    public void onClick (View arg0) {

                        // The saved headset and device type are cleared before the device-type
                        // chooser opens, so a new choice starts from reset values.
                        DallevioPreferenceManager.removeConnectedHeadset();
                        DallevioPreferenceManager.resetDeviceType();

                        DallevioActivityManager.getInstance().startChooseDeviceType(getCurrentActivity(), true);

                    }

                });
            }

            // Vibrates each time a disconnection or error screen is built.
            SideKickUtilities.createDallevioVibrateNotification(this);
        }

    }

    /**
     * Any pending timeout is removed before posting, so at most one is queued and each call
     * restarts the full 60-second wait; the handler is created on the first call.
     */
    private void setConnectionTimeout () {
        if (mHandler != null) {
            mHandler.removeCallbacks(ConnectionTimeOutThread);
        } else {
            mHandler = new Handler();
        }
        mHandler.postDelayed(ConnectionTimeOutThread, CONNECTION_TIME_OUT);
    }

    private void setComponentsInConnectionMode () {

        // setContentView replaces the layout, so the findViewById calls below look in
        // connection_dialog.
        setContentView(R.layout.connection_dialog);

        String connTtile;

        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {

            if (mConnectionAddress != null)
                connTtile = getString(R.string.connection_title) + " " + mConnectionAddress;
            else
                connTtile = getString(R.string.connecting_to_camera);

            findViewById(R.id.wifi_state_layout).setVisibility(View.VISIBLE);
            // The scanning label blinks from the start; updateWifiConnectionState later moves the
            // blink to other labels.
            findViewById(R.id.wifi_state_scanning).startAnimation(AnimationUtil.getBlinkAnimation());

        } else { /* Set title as connecting to dallevio */
            connTtile = getString(R.string.connection_title) + " " + getString(R.string.cam_dallevio);
            findViewById(R.id.connection_msg).setVisibility(View.VISIBLE);

        }

        TextView connTitleTxtView = (TextView) findViewById(R.id.connection_title);
        connTitleTxtView.setText(connTtile);

        // Null-checked so a layout without this button skips the listener.
        Button dconnectBtn = (Button) findViewById(R.id.disconnect_btn);

        if (dconnectBtn != null) {

            dconnectBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick (View arg0) {
                    // When the headset is already connected the caller gets the disconnect code;
                    // otherwise the pending timeout is removed first, so it cannot fire after the
                    // cancel.
                    if (theApp.isHeadsetConnected()) {
                        finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_DISCONNECT);
                    } else {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(ConnectionTimeOutThread);
                        }
                        finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CANCEL_CONNECTION);

                    }
                }
            });

        }
    }

    /**
     * Makes exactly one Wi-Fi stage label blink for values 200 (scanning), 201 (obtaining IP) and
     * 203 (initialising) and clears the others; 204 is handled as a connection error, and any
     * other value changes nothing.
     */
    private void updateWifiConnectionState (int progress) {

        TextView wifi_State_Txt_Scanning = (TextView) findViewById(R.id.wifi_state_scanning);
        TextView wifi_State_Txt_Obt_IP = (TextView) findViewById(R.id.wifi_state_obt_ip);
        TextView wifi_State_Txt_Intialising = (TextView) findViewById(R.id.wifi_state_initialising);

        // The labels are used only when the connecting layout is shown, since the lookups above
        // may return null in other layouts.
        if (getContentViewID() == R.layout.connection_dialog) {

            if (progress == 200) {
                Log.d(TAG, "Setting to scanning mode ");
                wifi_State_Txt_Scanning.startAnimation(AnimationUtil.getBlinkAnimation());
                wifi_State_Txt_Obt_IP.clearAnimation();
                wifi_State_Txt_Intialising.clearAnimation();
            }
            if (progress == 201) {
                Log.d(TAG, "Setting to obtaining ip mode ");
                wifi_State_Txt_Obt_IP.startAnimation(AnimationUtil.getBlinkAnimation());
                wifi_State_Txt_Scanning.clearAnimation();
                wifi_State_Txt_Intialising.clearAnimation();
            }

            if (progress == 203) {
                Log.d(TAG, "Setting to initialising mode ");
                wifi_State_Txt_Intialising.startAnimation(AnimationUtil.getBlinkAnimation());
                wifi_State_Txt_Scanning.clearAnimation();
                wifi_State_Txt_Obt_IP.clearAnimation();
            }

            if (progress == 204) {
                handleConnectionError();
            }
        }
    }

    @Override
    protected void onConnected () {
        LOG.D("::onConnected()");
        // The label may be absent in the current layout, hence the null check.
        TextView connNoteTextView = (TextView) findViewById(R.id.connection_msg);
        if (connNoteTextView != null) {
            connNoteTextView.setText(R.string.initialising_msg);
        }

        // Restarts the full 60-second wait once connected, giving initialisation its own window;
        // nothing is posted if no timeout was ever armed.
        if (mHandler != null) {
            mHandler.removeCallbacks(ConnectionTimeOutThread);
            mHandler.postDelayed(ConnectionTimeOutThread, CONNECTION_TIME_OUT);
        }
        super.onConnected();

    }

    /**
     * This function handles connection progress events given in percentage. The progress bar is used to show the
     * state, and for the Wi-Fi camera the connection state labels are updated as well.
     * 
     * @param percentage
     */
    @Override
    protected void onConnectionProgress (int percentage) {
        LOG.D("::onConnectionProgress()");

        // A progress event that arrives on any other screen rebuilds the connecting screen first,
        // which also sets state 2007 and arms the timeout.
        if (getContentViewID() != R.layout.connection_dialog) {
            initComponents(CONNECTION_PROGRESS_MODE, 0, "");
        }

        ProgressBar connProressBar = (ProgressBar) findViewById(R.id.connect_prg_bar);
        if (connProressBar != null) {
            connProressBar.setProgress(percentage);
        }

        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
            // The same value goes to updateWifiConnectionState, which reacts only to 200, 201, 203
            // and 204.
            updateWifiConnectionState(percentage);
        }
    }

    @Override
    protected void onConnectionProgress (String progressStr) {
        LOG.D("::onConnectionProgress()  " + progressStr);

        // Same switch to the connecting screen as the percentage version, then the text replaces
        // the connection message.
        if (getContentViewID() != R.layout.connection_dialog) {
            initComponents(CONNECTION_PROGRESS_MODE, 0, "");
        }

        if (findViewById(R.id.connection_msg) != null) {
            TextView connDetails = ((TextView) findViewById(R.id.connection_msg));
            connDetails.setText(progressStr);
        }

    }

    /**
     * Called when the connection layer reports a connection error. The error is shown to the user and this activity
     * is finished.
     */
    @Override
    protected void onConnectionError (int type, String errorDetail) {
        LOG.D("::onConnectionError()");
        // A generic connection-error toast is shown, then the caller gets the reset-connection
        // code.
        Toast.makeText(this, getString(R.string.connection_err), Toast.LENGTH_LONG).show();
        finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_RESET_CONNECTION);

    }

    @Override
    protected void onDisconnected (boolean disConnecteInBackGround) { // headset
                                                                      // disconnected

        LOG.D("::onDisconnected()");
        // Skips the rebuild when a disconnection layout is already shown; initComponents itself
        // also returns early when the error layout is showing.
        if (getContentViewID() != R.layout.disconnection_dialog
                && getContentViewID() != R.layout.disconnection_dialog_wifi) {
            initComponents(DISCONNECTED_MODE, 0, "");
        }

        // The timeout is removed so it cannot fire on the disconnection screen.
        if (mHandler != null) {
            mHandler.removeCallbacks(ConnectionTimeOutThread);
        }

    }

    @Override
    protected void initUI () {

    }

    /*
     * Triggered when the dallevio state changes to ChannelReady. In diagnostic mode the diagnostic result is shown;
     * otherwise the firmware version is reported if needed and the activity finishes.
     */
    @Override
    public void onChannelReady () {
    	LOG.I("ConnectionAcitivityIn connectionActivity channel ready================");
        super.onChannelReady();
        
        // Diagnostic mode reveals the result panel, hides the progress bar and disconnect button,
        // and wires its two buttons, then returns before the firmware check, so the activity stays
        // open until a button is pressed.
        if(diagnosticMode) {
        	
        	Button headsetDetailsBtn = (Button) findViewById(R.id.hs_status_btn);
        	Button cancelresultBtn = (Button) findViewById(R.id.diagnostic_cancel_btn);
        	findViewById(R.id.diagnose_result_layout).setVisibility(View.VISIBLE);
        	
        	
        	// The title shows the SSID of the current Wi-Fi connection.
        	String ConnectedTitle = getString(R.string.connected_to) + " "+ DallevioWifiUtility.getCurrentConnectionSSID();
        	TextView tvTitle = (TextView) findViewById(R.id.connection_title);
			tvTitle.setText(ConnectedTitle);
			
			findViewById(R.id.connect_prg_bar).setVisibility(View.GONE);
			findViewById(R.id.disconnect_btn).setVisibility(View.GONE);
			TextView initMsg = (TextView) findViewById(R.id.wifi_state_initialising);
			initMsg.clearAnimation();
			
			headsetDetailsBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick (View arg0) {
                	DallevioActivityManager.getInstance().startAboutActivity(getCurrentActivity(), true);	
                }
    		});
        	cancelresultBtn.setOnClickListener(new View.OnClickListener() {
        			public void onClick (View arg0) {
        			// Closes through finish() directly rather than finishThisActivity, so no
        			// return code is set here.
        			ConnectionActivity.this.finish();	
        					}
        			});
        	
        	
        	return;
        }

        /*
         * Check the latest firmware version saved in share pref.
         */
        if (theApp.isFirmwareVersionCheckNeeded()) {

            // Builds "L" + hardware version + "-" + firmware version; for example, hardware 2 and
            // firmware 1.5 give "L2-1.5".
            String LxFirmwareVersion = "L" + DallevioPreferenceManager.getHSHWVersion() + "-"
                    + DallevioPreferenceManager.getHSFWVersion();
            String LxCameraId = DallevioPreferenceManager.getHSSerialNum();

            DallevioCommand command = new SetClientCameraInfoCommand(DallevioServiceConnection.getInstance(),
                    LxFirmwareVersion, LxCameraId);

            // The camera info is sent before checking for an update, so it is reported whether or
            // not the dialog appears.
            command.execute();

            // The check flag is cleared before the firmware dialog appears, so later channel-ready
            // events skip the dialog, and finishing waits for the OK button.
            if (theApp.isFirmWareUpdateAvailable()) {
                theApp.setIsFirmwareCheckNeeded(false);

                setContentView(R.layout.firmware_update_dialog);

                findViewById(R.id.fw_upgrade_ok_btn).setOnClickListener(new View.OnClickListener() {
                    public void onClick (View view) {
                        finishOnChannelReady();
                    }
                });
            } else {
                finishOnChannelReady();
            }
        } else {
            finishOnChannelReady();
        }
    }

    /**
     * Type 4 goes through the SD card check; every other type finishes at once with the
     * channel-initialised code.
     */
    private void finishOnChannelReady () {
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
            checkSDCardForDallevioHD();
        } else {
            finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CHANNEL_INITIALISED);
        }
    }

    private void checkSDCardForDallevioHD () {

        boolean hasSDCardInserted = HeadsetStatus.getInstance().hasSDCard();
        int SDCardClass = HeadsetStatus.getInstance().SDCardClass();

        Log.d(TAG, "storage - " + HeadsetStatus.getInstance().getStorage());
        Log.d(TAG, "Has SD Card - " + hasSDCardInserted);
        Log.d(TAG, "SD Card Class - " + SDCardClass);

        // Reaching channel ready with a type-4 device marks getting started as completed.
        if (!DallevioPreferenceManager.getIsGetStartedCompleted()) {
            DallevioPreferenceManager.setIsGetStartedCompleted(true);
        }

        // Checked in order: no card gives the no-SD-card code, a class type below 4 gives the
        // low-class code, and anything else is initialised; for example, class type 2 returns the
        // low-class code.
        if (!hasSDCardInserted) {
            finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_NO_SDCARD_AVAILABLE);
        } else if (hasSDCardInserted && (SideKickUtilities.getSDCardClassType(SDCardClass) < 4)) {
            finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_SDCARD_CLASS_LOW);
        } else {
            finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_CHANNEL_INITIALISED);
        }

    }

    /**
     * super is not called, so Back only logs and the activity stays open.
     */
    @Override
    public void onBackPressed (
            ) {
        LOG.D("onBackPressed()");

    }
    
    /**
     * This method gets called if the Headset is in DisConnected state caused by an error.
     */
    private void handleConnectionError() {

        // Nothing happens in state 2008 or in any state outside the four below, so a timeout then
        // leaves the screen as it is.
        if (theApp.getAppConnectionState() != 2008) {

            if ((theApp.getAppConnectionState() == 2007)
                    || (theApp.getAppConnectionState() == 2006)
                    || (theApp.getAppConnectionState() == 2009)
                    || (theApp.getAppConnectionState() == 2010)) {

                /*
                 *  check if is connected to Headset, if Yes then Exit Connecction Activity and go to Main Actitivity.
                 * 
                 */

                if (theApp.isHeadsetConnected()) {
                    // The headset is already connected, so the caller gets the disconnect code;
                    // otherwise it gets the reset-connection code.
                    finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_DISCONNECT);

                } else {
                	
                	finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_RESET_CONNECTION);

                }
            }
        }
    }

    @Override
    public void onAPConnectedForGettingStarted () {
        super.onAPConnectedForGettingStarted();
        // Disconnects the headset and marks getting started as complete before returning 209.
        theApp.disconnectFromHeadset(true);
        DallevioPreferenceManager.setIsGetStartedCompleted(true);
        finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_GET_STARTED_DISMISS);

    }

}
