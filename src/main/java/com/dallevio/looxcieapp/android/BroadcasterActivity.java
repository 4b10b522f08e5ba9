/*
 * Runs the live-broadcast screen: it builds the layout, creates a BroadcastController,
 * ChatController, ViewfinderInfoController and BroadcastConfiguration, and starts a preview from
 * either the headset camera or a device camera. Service events reach the two handleResponseMessage
 * overloads, which route numeric codes mostly to the broadcast controller. Lifecycle callbacks
 * subscribe and resume the controller while the service is bound, and pause it or stop recording
 * when the app leaves the foreground. startPreviewOnResume carries a pending preview restart from
 * onAppGoingBackground or onActivityResult to the next onResume. Each initUI call replaces the
 * controllers and view references, so callers that rebuild the UI must afterwards restore or
 * resume the new controller.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.SidekickApp.CAMERA_TYPE;
import com.dallevio.looxcieapp.android.channel.AppMetrics;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.streaming.DeleteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.P2PMessageEventAsynMessage;
import com.dallevio.looxcieapp.android.streaming.commands.AddViewersCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.P2PMessageCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetBroadcastOrientation;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class will act as viewfinder activity
 */
public class BroadcasterActivity extends DallevioViewfinderActivity implements View.OnTouchListener, SurfaceHolder.Callback {

	//Defines
	private static final String TAG = "Dallevio::BroadcasterActivity";
	/**
	 * Flip values sent with SetBroadcastOrientation; getCurrentCameraFlipValue picks
	 * CAMERA_FLIP_TRUE only for the front camera.
	 */
	private static final int CAMERA_FLIP_TRUE = 1;
	private static final int CAMERA_FLIP_FALSE = 0;
	private static final int TRANS_ANIMATION_START_OFFSET = 6000;
	private static final int TRANS_ANIMATION_DURATION_TIME = 3000;
	public static final int START_ON_BROADCAST_TIMEOUT = 1;
	public static final int START_ON_BROADCAST_TIMED_OUT = 2;
	/**
	 * Reopened from the private "BroadcastTimerPref" file on every initUI call.
	 */
	protected SharedPreferences mPref;

	// Elements of the UI
	private TextView titleDispText;		
	private TextView timerVal;
	private AlertDialog BroadcastTimerSelectAlert;
	private SurfaceView previewSurface;
	private ImageButton mute_unmmute_icon;
	private MyGLSurfaceView myDrawable;
	private NotificationManager nm;
	/**
	 * Set when the headset preview was stopped on going to background or when a child activity
	 * changed the camera source; onResume consumes it once and clears it.
	 */
	private boolean startPreviewOnResume = false;
	/**
	 * Written by onCameraChanged: true while the headset camera is selected, false for device
	 * cameras.
	 */
	public boolean isDallevioPreviewStarted = false;
	private ViewfinderInfoController infoController;
	/**
	 * Created during construction, so it posts UpdateAppMetrics to the main thread, where
	 * findViewById and setText may run.
	 */
	private Handler appMatricUpdateHandler = new Handler();
	/**
	 * Refreshed from "pref_show_frame_rate" on each bound onResume, so a change made in settings
	 * applies on return to this screen.
	 */
	boolean isFrameRateOpted = false;

	/**
	 * Both shutter flags are cleared with each new layout and whenever a shutter is closed.
	 */
	boolean openShutterFlag = false;
	boolean shutterOpened = false;
	/**
	 * Runs the delayed status and camera-parameter request that onResume posts when a headset is
	 * connected.
	 */
	private Handler mHandler = new Handler();

	// states
	private BroadcastConfiguration broadcastConfig;
	private Lighting lighting;
	private ChatController chatController;
	private BroadcastController broadcasterController;
	private boolean isStartingFirst = true;	
	private boolean makeControlVisibleOnAnimationEnd = false;
	private boolean isControlHideAnimationStarted = false;
	/**
	 * Re-read from "pref_remote_control" on every handleRemoteRequest, so the current preference
	 * always decides a new request.
	 */
	boolean isRemotControlAllowed;

	// Intent factory
	public static Intent createBroadcasterIntent() {
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing broadcaster in the task come to the top and
		// finishes the activities above it, instead of stacking a second copy.
		Intent intent = new Intent("com.dallevio.looxcieapp.android.BroadcasterActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	//life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		registerOrienataionListener();
	}	

	/**
	 * Self-rescheduling loop: while the frame rate is opted in, it writes the fps text and reposts
	 * itself 1000 ms later; when opted out, it hides the text and stops. If the text view is
	 * missing the repost is skipped, so the loop ends even when opted in.
	 */
	private Runnable UpdateAppMetrics = new Runnable() {
		public void run() {

			AppMetrics appMetricInst = AppMetrics.getAppMetrics();
			// The preview_frame_rate string is used as a format pattern with the current fps as
			// its argument.
			String previewRate = String.format(
					getString(R.string.preview_frame_rate),
					appMetricInst.getFps());

			TextView txtAppMetricInfo = (TextView) findViewById(R.id.frame_rate_txt);
			if (isFrameRateOpted) {
				if(txtAppMetricInfo != null)
				{
					txtAppMetricInfo.setText(previewRate);
					txtAppMetricInfo.setVisibility(View.VISIBLE);
					// Removing before posting keeps at most one pending copy, even if
					// updateAppMetricDetails has also posted the runnable.
					appMatricUpdateHandler.removeCallbacks(this);
					appMatricUpdateHandler.postAtTime(this,SystemClock.uptimeMillis() + 1000);
				}
			} else {

				Log.d(TAG, "Making frame rate invisible");
				if(txtAppMetricInfo != null)
				{
					txtAppMetricInfo.setVisibility(View.INVISIBLE);
				}
				appMatricUpdateHandler.removeCallbacks(this);
			}
		}
	};

	@Override
	public void onResume() {	
		super.onResume();
		
		// Subscriptions and controller resume need a live, bound service; without one, only the
		// unconditional steps below run.
		if (mConnection.getDallevioService() != null && isServiceBound()) {			
			subscribe();
			subscribeForThumbnails();
			mConnection.getReplayCountList();
			subscribeForChatText();
			broadcasterController.onResume();
			isFrameRateOpted = mPreferences.getBoolean("pref_show_frame_rate", false);
			updateAppMetricDetails();
			// Any open chat is closed when the screen comes back.
			chatController.dispose();
			updateTitleDisplay();

		}
		
		//To get connected channel updates
		if(theApp.isHeadsetConnected()){		
			// The status request and camera-parameter command run 200 ms later on the main thread
			// rather than inside onResume itself.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					theApp.getStatus();
					broadcasterController.executeCamParamCommand();
				}
			}, 200);
		}
		
		if(isStartingFirst){
			isStartingFirst = false;
		}
		
		broadcastConfig.onParentResume();	
		
		// Consumed once, so a single background trip or camera change triggers exactly one preview
		// rebuild.
		if(startPreviewOnResume)
		{
			reInitSurfaceAndPreviewWithlastSelectedCamera();
			startPreviewOnResume = false;
		}
		
		// authorizeFacebook is only reached when the account is linked;
		// handleIsLinkedWithSNResponse calls it under the same condition.
		if(theApp.isAccountLinkedWithFacebook())
			authorizeFacebook();
		
		restartAnimation();
	}

	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	/**
	*  Authorize with Facebook
	*/
	private void authorizeFacebook() {
		// Its only state change is clearing askFBAuthOnLaunch once the account is linked, so the
		// flag stays set through resumes where no link exists.
		Log.e(TAG, "askFBAuthOnLaunch = "+theApp.askFBAuthOnLaunch);
        if(theApp.askFBAuthOnLaunch) {
            boolean isLinkedWithFB = theApp.isAccountLinkedWithFacebook();
            Log.e(TAG, "isLinkedWithFB = "+isLinkedWithFB);
            Log.e(TAG, "AccountLinkedWith = "+theApp.getFBEmail());
            if(isLinkedWithFB) {
                theApp.askFBAuthOnLaunch = false;
            }
        }
    }
	
	@Override
	public void onPause() {
		
		super.onPause();
		// The controller is paused, chat closed and the metrics loop cancelled on every pause;
		// recording stops only when the whole app is in background, so opening another activity of
		// this app leaves it running.
		broadcasterController.onPause();
		chatController.dispose();
		appMatricUpdateHandler.removeCallbacks(UpdateAppMetrics);
		
		if(theApp.isAppRunningInBackground())
		{
			broadcasterController.stopVideoRecording();

		}
	}
	
	@Override
	protected void handleLinkWithSNResponse(ServiceResponse msg) {
		// Only a toast reports the outcome; nothing else changes on failure.
		if (!msg.isSuccess()) {
			Toast.makeText(this, getResources().getString(R.string.link_sn_failed), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.link_sn_success), Toast.LENGTH_SHORT).show();
		}		
	}
	
	private void handleIsLinkedWithSNResponse(ServiceResponse msg) {
		// Both a successful response and a linked account are required before authorizeFacebook
		// runs.
		if (msg.isSuccess() && theApp.isAccountLinkedWithFacebook()) {
			authorizeFacebook();
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		onEnd(); // close the progress dialog
		chatController.hideKeyboard();
		// Chat visibility is captured before initUI, because initUI replaces the ChatController
		// and the new one starts hidden.
		boolean wasChatShowing = chatController.isChatShowing();
		// The old controller is disposed before initUI creates its replacement.
		broadcasterController.dispose();
		
		// initUI runs while holding the activity's monitor.
		synchronized (this) {
			initUI();
		}
		
		if (wasChatShowing) {
			broadcasterController.showChat();
		}
		
		// These steps need the controller that initUI has just created: restore its state, refresh
		// title and replay counts, restart the preview, then resume.
		broadcasterController.onStateRetained(); // retain state on screen.
		updateTitleDisplay();
		mConnection.getReplayCountList();		
		reInitSurfaceAndPreviewWithlastSelectedCamera();
		broadcasterController.onResume();
	}



	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");

		// chat is showing, then remove chat.
		if (chatController.isChatShowing()) {
			chatController.dispose();
		}

		// confirm and cancel the broadcasting session.
		else {
			// For device cameras, an active broadcast shows a confirm dialog and the back press is
			// consumed; otherwise the preview stops and the activity closes.
			if(theApp.getCameraType() != CAMERA_TYPE.HEADSET_CAMERA)
			{	
				if(broadcasterController.isBroadcasting()) {
					broadcasterController.showBroadcastCancelConfirmDialog_onLeavingScreen();
					return;
				}

				broadcasterController.stopPreview();
			}

			// For the headset, the preview stops only when not broadcasting, so a headset
			// broadcast keeps running after leaving this screen.
			if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA && !broadcasterController.isBroadcasting())
			{
				broadcasterController.stopPreview();
			}

			super.onBackPressed();
		}

	}

	@Override
	public void finish() {
		// Same headset rule as the back press, applied to every finish path, including the headset
		// branch of onHomeButttonClicked.
		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA  && !broadcasterController.isBroadcasting()){
			broadcasterController.stopPreview();
		}
		super.finish();
	}


	@Override
	protected void onAppGoingBackground()
	{			
		Log.d(TAG, "onAppGoingBackground()");
		super.onAppGoingBackground();
		// The controller reports whether it stopped the preview; only a stopped headset preview is
		// flagged for restart on resume.
		boolean isPreviewStopped = broadcasterController.onAppGoingBackground();

		if( isPreviewStopped && theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA )
			startPreviewOnResume = true;


	}


	@Override
	protected void initUI() {
		//set broadcast screen.
		setContentView(R.layout.broadcast_screen);

		// The activity receives the preview surface callbacks; the push-buffers type is what older
		// camera preview code required.
		previewSurface = (SurfaceView) findViewById(R.id.surface_draw);
		if(previewSurface != null)
		{
			SurfaceHolder previewHolder = previewSurface.getHolder();
			previewHolder.addCallback(this);
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		mPref = this.getSharedPreferences("BroadcastTimerPref", MODE_PRIVATE);

		// create the new drawable.
		myDrawable = (MyGLSurfaceView) findViewById(R.id.draw);
		// The new layout starts with no shutter opened.
		openShutterFlag = false;
		shutterOpened = false;

		if (myDrawable != null) {
			myDrawable.setOnTouchListener(this);
			myDrawable.init();
		}

		// chat and broadcaster controller.
		broadcasterController = new BroadcastController(this);
		broadcasterController.setBroadcastMode(getIntent().getIntExtra("broadcast_mode", 0));
		broadcasterController.setRemoteAction(getIntent().getStringExtra("remote_action"));
		broadcasterController.setRemoteBroadcastUsername(getIntent().getStringExtra("remote_username"));
		// A remote request is handled once, not again when initUI runs on a configuration change.
		getIntent().removeExtra("broadcast_mode");
		chatController = new ChatController(this);
		infoController = new ViewfinderInfoController(this);

		// Used by endBroadcast to cancel the app's notifications.
		nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		// get the current title
		titleDispText = (TextView) findViewById(R.id.getbtitle);
		// Tapping the title opens the title editor through titleTextClickListner.
		titleDispText.setOnClickListener(titleTextClickListner);
		
		mute_unmmute_icon = (ImageButton) findViewById(R.id.mute_unmute_icon);
		//create broadcast configurator (going live in mode 1 in handleRemoteRequest hides its controls).
		broadcastConfig = new BroadcastConfiguration(this);
		handleRemoteRequest();

		// Gives every stream the connection reports a placeholder thumbnail until a real one
		// arrives.
		addDefaultThumbanilForAvailableStreams();

		// Moves the timeout seek bar to the stored broadcast time.
		updateBroadcastTimeOutDisplay();	
	}
	
	/**
	 * A friend's remote-control request that arrives while the broadcaster is open goes to this
	 * broadcaster instead of opening another one.
	 */
	@Override
	protected void onP2PEvent(P2PMessageEventAsynMessage msg) {
		// Only camera on and off actions are handled; forcing mode 1 makes handleRemoteRequest
		// treat them as remote requests.
		if (ACTION_CAMERA_ON.equals(msg.getAction()) || ACTION_CAMERA_OFF.equals(msg.getAction())) {
			broadcasterController.setBroadcastMode(1);
			broadcasterController.setRemoteAction(msg.getAction());
			broadcasterController.setRemoteBroadcastUsername(msg.getUserName());
			handleRemoteRequest();
		}
	}

	private void handleRemoteRequest() {
		isRemotControlAllowed = mPreferences.getBoolean("pref_remote_control", false);
		// broadcast mode 1 is the remote controlled mode
		if(broadcasterController.getBroadcastMode() == 1 && isRemotControlAllowed == false) {
			AlertManager.show(this, getString(R.string.remote_control_disable), getString(R.string.label_info));
            startP2PMessageCommand(broadcasterController.getRemoteBroadcastUsername(), "AckNotOK");
		}
		else if(broadcasterController.getBroadcastMode() == 1 && isRemotControlAllowed == true) {			
			// "CameraOn" is acknowledged first. If a broadcast is already live, the requester is
			// added as a viewer; otherwise a broadcast starts as if the button had been pressed.
			if(broadcasterController.getRemoteAction().equals("CameraOn")) {				
				startP2PMessageCommand(broadcasterController.getRemoteBroadcastUsername(), "AckOKCamOn");
				
				StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
				if(info != null && info.isBroadcasting()) {
					Set<String> remoteUser = new HashSet<String>();
					remoteUser.add(broadcasterController.getRemoteBroadcastUsername());
					DallevioCommand command = new AddViewersCommand(getExecutor(), remoteUser, null );
					command.execute();
				}
				else {
					broadcasterController.onBroadcastButtonPressed();					
				}				
			}
			else if(broadcasterController.getRemoteAction().equals("CameraOff")) {	
				// "CameraOff" is acknowledged and then the live broadcast is ended. Any other
				// action string does nothing.
				startP2PMessageCommand(broadcasterController.getRemoteBroadcastUsername(), "AckOKCamOff");
				mConnection.endBroadcast();				
			}
		}
	}
	
	//send message to broadcaster 
	private void startP2PMessageCommand(String userId, String action) {
		// onBegin here is matched by the onEnd in the response handler for code 1115, which runs
		// just before handleP2PMessageResponse.
		onBegin();
		DallevioCommand command = new P2PMessageCommand(this.getExecutor(), userId, action);
		command.execute();
	}
	
	private void handleP2PMessageResponse(Message msg) {
		// The reply is a JSON string in msg.obj. A non-zero completion code shows a toast; a parse
		// failure shows an error alert instead.
		String jsonString = (String) msg.obj;
		try {
			JSONObject json = new JSONObject(jsonString);			
			JsonResponse res = JSONBuilder.create(json);
			if(res.getCompletionCode() != 0) {								
				Toast.makeText(this, getResources().getString(R.string.broadcaster_notified_failed), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.d(TAG, "Json Exception in handleP2PMessageResponse");
			e.printStackTrace();
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}

	public boolean isBroadcasting() {
		
		// Returns false before initUI has created a controller.
		return broadcasterController != null ? broadcasterController.isBroadcasting() : false;
	}

	/**
	 * Title precedence while broadcasting is the stream title, then the text already shown in the
	 * same view, then the placeholder. When not broadcasting the stream title kept for the next
	 * broadcast is shown.
	 */
	public void updateTitleDisplay() {
		// The text already shown is read first, so it can be kept. Example: while broadcasting
		// with stream title "" and the view showing "Beach", "Beach" stays.
		String title = (String) ((TextView)findViewById(R.id.getbtitle)).getText();

		if(broadcasterController.isBroadcasting()) {
			if(broadcasterController.getStreamTitle() != null &&
					broadcasterController.getStreamTitle().length() > 0)
				titleDispText.setText(broadcasterController.getStreamTitle());
			else if((title != null) && (title.length()>0))
				titleDispText.setText(title);
			else
				titleDispText.setText(getString(R.string.add_title));
		}
		else
			titleDispText.setText(broadcasterController.getStreamTitle());
	}

	public void resetTitleDisplay(String title) {

		// A null or empty title puts the placeholder in place only while broadcasting; when not
		// broadcasting the current text is left unchanged. onBroadcastTimedout passes null.
		if ((title != null) && (title.length() != 0)) {
			titleDispText.setText(title);
		} else {
			if (broadcasterController.isBroadcasting()) {
				titleDispText.setText(getString(R.string.add_title));
			}
		}
	}

	@Override
	protected void initCommands() {
		// A connected headset is reported to the controller before the preview begins.
		if(theApp.isHeadsetConnected()){
			broadcasterController.onHSConnected();
		}
		onBegin_BroadcastPreview();
	}

	@Override
	public void onStreamingServerConnected() {
		Log.d(TAG, "onStreamingServerConnected");
		super.onStreamingServerConnected();
		// The stream error banner is hidden on connect and shown on disconnect.
		findViewById(R.id.stream_err_layout).setVisibility(View.GONE);
		
		
	}

	@Override
	public void onStreamingServerDisconnected() {
		Log.d(TAG, "onStreamingServerDisconnected");
		super.onStreamingServerDisconnected();
		findViewById(R.id.stream_err_layout).setVisibility(View.VISIBLE);
		
	}

	@Override
	public void handleResponseMessage(Message msg) {
		try {
			// Codes are grouped by the controller method that handles them; unlisted codes are
			// ignored. The first group is acted on only while the headset camera is selected.
			switch (msg.what) {
			case 1018:
			case 1025:
				if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA)
				{
					broadcasterController.onHeadsetMessage(msg);
				}
				break;
			case 1026:
			case 1056:
			case 33034:
			case 33035:
			case 34824:
				broadcasterController.handleStartResponse(msg);
				break;
			case 1059:
				broadcasterController.updateWatchList();
				break;
			case 1066:
				broadcasterController.updateTimer((String)msg.obj);
				break;
			case 1115:
				onEnd();
				handleP2PMessageResponse(msg);
				break;								
			case 16643:
				broadcasterController.onChatTextChanged((String)msg.obj, true);
				break;
			case 16645:
				broadcasterController.onSelfThumbnailReceived((Bitmap)msg.obj);
				break;
			case 16652:
			case 16653:
				broadcasterController.onAudioCommentReceived();
				break;
				//subscription events
			case 16664:
				// The packet-loss toast is shown only in app mode 2; the log line is written in
				// every mode.
				if(theApp.getAppMode() == 2)
					Toast.makeText(this, "Audio Packet Loss",Toast.LENGTH_SHORT).show();
				LOG.E("///////////////////Got packet loss //////////////");
				break;
			case 33036:
				broadcasterController.handleStopResponse(msg);
				break;
			case 33047:
				// arg1: a minute is left (asks to continue) or the time has run out.
				if(msg.arg1 == DALLEVIO_BROADCAST_TIMEOUT)
					broadcasterController.onTimedout();
				else
					onBroadcastTimedout();	
				break;
			case 33793:
			case 33794:
				broadcasterController.handleVideoThrottling(msg);
				break;	
			case 57347:
				// Only arg2 of the status message reaches the controller.
				broadcasterController.handleStatusResponse(msg.arg2);
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, "JasonException while executing some commands" + e.getMessage());
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}

	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		
		// 1082 also closes the progress dialog before the controller starts the broadcast.
		// Unlisted event IDs are ignored.
		switch (msg.eventID) {
		case 1082:
			onEnd();
			broadcasterController.onBroadcastBegin();
			break;
			
		case 1083:
			broadcasterController.onBroadcastEnd();
			break;

		case 1125:
			handleLinkWithSNResponse(msg);
			break;
			
		case 1126:
			handleIsLinkedWithSNResponse(msg);	
			break;	
		}
	}


	@Override
	protected void onBroadcastTimedout() {
		//reset the title display
		resetTitleDisplay(null);
	}

	@Override
	protected void onbroadcastStopped(String streamID) {
		// The watch list is refreshed before the base class handles the stop; onViewingStopped
		// keeps the same order.
		broadcasterController.updateWatchList();
		super.onbroadcastStopped(streamID);
	}

	@Override
	protected void onViewingStopped() {
		broadcasterController.updateWatchList();
		super.onViewingStopped();
	}

	@Override
	public void onChannelImage() {
		super.onChannelImage();
		Log.d(TAG, "onChannelImage-Broadcast");
		renderImage();
	}

	public void onInviteButtonPressed() {
		// The main page is loaded before the contact manager opens in the friends channel;
		// onChannelSelectionPressed uses the public channel.
		loadMainPage();
		DallevioActivityManager.getInstance().startViewerContactManagerActivityForConfiguration(this, ViewerContactManagerActivity.FRIENDS_CHANNEL);
	}

	public void onChannelSelectionPressed() {
		loadMainPage();
		DallevioActivityManager.getInstance().startViewerContactManagerActivityForConfiguration(this, ViewerContactManagerActivity.PUBLIC_CHANNEL);
	}

	public void onBroadcastConfButtonPressed() {
		// Acts as a toggle; the controls open according to whether a broadcast is live.
		if(!broadcastConfig.isShowing())
			broadcastConfig.showBroadcastConfigControls(broadcasterController.isBroadcasting());
		else
			broadcastConfig.hideBroadcastConfControls();
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		Log.d(TAG, "onTouch()");

		// A touch on the GL view closes chat. Returning false leaves the event for the view's own
		// handling.
		switch(v.getId()) {
		case R.id.draw:
			chatController.dispose();
			break;
		}
		return false;
	}

	/**
	 * Triggered when user clicks on the position of the DallevioLiveViewfinderControl_portrait
	 */
	private void onLiveViewFinderControlLayoutClicked() {
		Log.d(TAG, "onLiveViewFinderControlLayoutClicked");
		// Only orientation 90 leads to toggleNoAnimation.
		if(getCurrentOrienataion() == 90) {
			toggleNoAnimation(true);
		}
	}

	private void toggleNoAnimation(boolean isLandscape) {

	}

	private void toggleControlLayoutVisibility(boolean startFadeout) {

	}



	private void restartAnimation() {
		makeControlsVisible();
	}

	private void makeControlsVisible() {
	}

	//finds whether the control layout is visible or not
	private boolean isControlLayoutVisible() {
		return false;
	}

	private void startControlLayoyutFadeAnimation() {

	}

	/**
	 * Headset frames show on the GL view, so the device preview surface and the shutter are hidden
	 * before rendering is prepared.
	 */
	public void openShutter()
	{
		findViewById(R.id.surface_draw).setVisibility(View.INVISIBLE);
		findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.draw).setVisibility(View.VISIBLE);
		prepareToStartRender();
	}

	public void openShutter_DeviceCam()
	{
		// The device-camera variant is the reverse: the GL view is hidden, and the preview surface
		// is shown and laid out again.
		findViewById(R.id.draw).setVisibility(View.INVISIBLE);
		findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.surface_draw).setVisibility(View.VISIBLE);
		findViewById(R.id.surface_draw).requestLayout();
	}

	public void closeShutter_DeviceCam()
	{
		// The device-camera close leaves the GL view as it is and hides only the preview surface.
		findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.surface_draw).setVisibility(View.INVISIBLE);
		openShutterFlag = false;
		shutterOpened = false;

	}

	public void closeShutter()
	{
		ViewGroup centerLayout = (ViewGroup) findViewById(R.id.shutterviewLayout);
		centerLayout.setVisibility(View.VISIBLE);
		myDrawable.setVisibility(View.INVISIBLE);
		findViewById(R.id.surface_draw).setVisibility(View.INVISIBLE);
		openShutterFlag = false;
		shutterOpened = false;
		return ;
	}

	/**
	 * Based on the video preview availability on the screen this function will set draw
	 */
	public void updateDrawableState(boolean visibility)
	{
		// Nothing happens when the layout has no GL view.
		if (myDrawable != null) {
			if (visibility) {
				openShutter();
				LOG.D("Dallevio::BroadcasterActivity ----Update video controls ----- Opening shutter ");
			} else {
				closeShutter();
				LOG.D("Dallevio::BroadcasterActivity ----Update video controls ----- closing shutter ");
			}
		}
	}

	public void beginBroadcast()
	{
		try {
			// A RemoteException is only printed, so the service is not told that the broadcast
			// began.
			mConnection.getDallevioService().onBeginBroadcast();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void endBroadcast()
	{
		// Cancels every notification this app has posted, not only broadcast ones.
		nm.cancelAll();
	}


	@Override
	protected void onSessionTimedout() {
		Log.d(TAG, "onSessionTimedout()");
		broadcasterController.onSessionTerminated();
		super.onSessionTimedout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// registerCallback runs before any result is read.
		registerCallback();

		// For request codes 1 to 6, return code 128 stops the preview, marks the broadcast stopped
		// and hides the error banner. It switches to the returned camera unless it maps to NONE,
		// may leave the screen through onBackPressed, and flags a preview restart for the next
		// onResume.
		if ((requestCode == 3 ||
				requestCode == 1 ||
				requestCode == 6 ||
				requestCode == 2 ||
				requestCode == 4 ||
				requestCode == 5) && data != null) {

			// return code 128: the selected camera source was changed
			if(resultCode == RESULT_OK && data.getIntExtra("actvity_return_code", 0) == 128)
			{
				broadcasterController.stopPreview();
				broadcasterController.onBroadcastStopped();
				findViewById(R.id.stream_err_layout).setVisibility(View.INVISIBLE);
				String cameraType = data.getStringExtra("EXTRA_CAMSELECTED");
				CAMERA_TYPE changeToCam = CAMERA_TYPE.getCamera(cameraType);

				if(changeToCam != CAMERA_TYPE.NONE)
				{
					theApp.setCameraType(changeToCam);
				}

				if(data.getBooleanExtra("FINISH_PARENT", false))
				{
					onBackPressed();
				}

				startPreviewOnResume = true;
			}
		}



		// These return codes are checked whatever the request code was: 124 reports a headset
		// disconnect and 138 closes the screen.
		if(data != null && resultCode == RESULT_OK)
		{
			if( data.getIntExtra("actvity_return_code", 0) == 124)
				broadcasterController.onHSDisconnected();
			else if(data.getIntExtra("actvity_return_code", 0) == 138)
				finish();
		}

		// The title result code carries the new title under "Activity return param 1"; the display
		// is updated before the controller is told.
		if (data != null && resultCode == ACTIVITY_RETURN_CODE_TITLE) {
			String title= (String) data.getExtras().get("Activity return param 1");
			resetTitleDisplay(title);
			broadcasterController.onStreamTitleChanged(title);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onConnectionError(int error, String message) {
		broadcasterController.onHSDisconnected();
		super.onConnectionError(error, message);
	}

	@Override
	public void onChannelReady() {
		LOG.I("Dallevio::BroadcasterActivityIn DallevioLiveViewfinder channel ready================");
		// A headset without live support is disconnected on a separate thread, and the base
		// handler is not called in that case.
		if(!HeadsetStatus.liveSupported)
		{
			new Thread(new Runnable() {
				public void run() {
					theApp.disconnectFromHeadset(false);
				}
			}).start();
		} else{			
			// With live support, moments mode is set, quality follows the current network type,
			// and the controller hears of the headset before the base handler runs.
			theApp.setMomentsMode();
			theApp.setStreamingQuality(theApp.getVideoQualityBasedOnNetworktype(theApp.getCurrentConnectedNetworkType()));		
			broadcasterController.onHSConnected();
			super.onChannelReady();
		}
	}

	@Override
	public void onUserDeleted(DeleteAsynMessage msg) {

		// A null message is ignored.
		if(msg != null)
		{
			broadcasterController.onUserDeleted(msg.userName);
		}
	}

	@Override
	protected void onDisconnected(boolean disconnectInBackGround) {
		broadcasterController.onHSDisconnected();
		super.onDisconnected(disconnectInBackGround);
	}

	private void addDefaultThumbanilForAvailableStreams()
	{
		// Does nothing if the connection or its list of users is null.
		if(mConnection != null){
			String[] streamingUsers = mConnection.getUserNameForAvailableStreams();
			if(streamingUsers != null)
			{
				for( String userId : streamingUsers)
				{
					addDefaultThumbnail(userId);
				}
			}
		}
	}

	private void updateAppMetricDetails() {
		
		// Removing first leaves a single pending update loop; counters are reset so the fps shown
		// afterwards starts from zero.
		appMatricUpdateHandler.removeCallbacks(UpdateAppMetrics);
		AppMetrics.getAppMetrics().reset();
		appMatricUpdateHandler.postDelayed(UpdateAppMetrics, 1000);
	}

	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {

		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setVisibleItem(R.id.tc_menu, this);

		titleBar.setTitle(getString(R.string.live_streaming));		
		
		return super.onCreateTitleMenu(titleBar);
	}
	

	@Override
	protected void onNavHomeButtonPressed() {
		onHomeButttonClicked();
	}

	public void onHomeButttonClicked() {
		// A live device-camera broadcast asks for confirmation. A live headset broadcast closes
		// the screen without stopping, since finish stops the preview only when not broadcasting.
		if(broadcasterController.isBroadcasting()) {
			if(theApp.getCameraType() != CAMERA_TYPE.HEADSET_CAMERA) {
				broadcasterController.showBroadcastCancelConfirmDialog_onLeavingScreen();
			} else {
				finish();
			}
		} else {
			broadcasterController.stopPreview();
			finish();
		}
	}

	public ChatController getChatController() {
		return chatController;
	}
	public void setViewerInfo(String text, String title) {
		infoController.setUserName(text);
		infoController.setTitle(title);
	}

	public void setBroadcasterMuteUnmuteIcon(int state)
	{
		// The icon is hidden whatever state is passed.
		mute_unmmute_icon.setVisibility(View.INVISIBLE);
	}

	public void setViewStreamTitle(String title)
	{
		infoController.setTitle(title);
	}

	public void showChatDialog() {
		broadcasterController.showChat();
	}

	public void updateBroadcastTimeOutDisplay() {
		// The stored time is a string; a value that is not a whole number makes parseInt throw
		// NumberFormatException from initUI.
		String bcast_TimeOut = DallevioPreferenceManager.getBroadcastTime();
		int broadcastTime = Integer.parseInt(bcast_TimeOut);
		((SeekBar)findViewById(R.id.broadcast_time_bar)).setProgress(broadcastTime);
	}

	/**
	 * The service receives the new timeout before it is stored as a preference.
	 */
	public void updateBroadcastTimeOutValue(int newVal) {
		String val = Integer.toString(newVal);
		mConnection.setBroadcastTimeoutValue((val));

		DallevioPreferenceManager.setBroadcastTime(val);
	}

	@Override
	protected void onShowingRightMenu() {
		super.onShowingRightMenu();
		broadcasterController.onShowingRightMenu();
	}


	@Override
	protected void onShowingMainPage() {
		super.onShowingMainPage();
		if(broadcastConfig != null)
			broadcastConfig.initWithSelectedMode();
	}

	public void onLightModeButtonClicked() {
		broadcasterController.getLightModesAvailableForCurrentCamera();
		// A new Lighting dialog helper is created on each click.
		Lighting lightModeHandler = new Lighting(this);
		lightModeHandler.showLightmodeDialog();
	}

	public String[] getAvailableLightModesForDeviceCamera()
	{
		return broadcasterController.getLightModesAvailableForCurrentCamera().
				toArray(new String[0]);
	}

	public String getCurrentDeviceCameraLightMode()
	{
		return broadcasterController.getCurrentLightModeForDeviceCamera();
	}

	public int getCurrentLightModeIndexForDeviceCamera()
	{
		// Stays 0 when the list or the current mode is null. If the current mode is not in the
		// list, indexOf gives -1, e.g. modes [auto, torch] with current "night" returns -1.
		int lightModeIndex = 0;
		List<String> availableLightmodes = broadcasterController.getLightModesAvailableForCurrentCamera();
		String currLightMode = broadcasterController.getCurrentLightModeForDeviceCamera();

		if(availableLightmodes != null && currLightMode != null)
		{
			lightModeIndex = availableLightmodes.indexOf(currLightMode);
		}

		return lightModeIndex;
	}

	public boolean changeLightModeForDeviceCam(String newLightMode)
	{
		boolean bret = false;

		// The configuration view is refreshed only when the controller accepted the new mode.
		if(broadcasterController.changeLightModeForDeviceCamera(newLightMode))
		{
			onLightModeChanged();
			bret = true;
		}

		return bret;
	}

	public void onLightModeChanged()
	{
		broadcastConfig.onLightModeChanged();	
	}


	@Override
	public void onLightModeChanged(int i) {
		onLightModeChanged();
		super.onLightModeChanged(i);
	}

	@Override
	public void onRecordingStopped_ButtonPressed() {
		Log.d(TAG, "onRecordingStopped as user presed button");
		broadcasterController.onDallevioDeviceStoppedPlaying();
		super.onRecordingStopped_ButtonPressed();
	}

	@Override
	protected void changeCamera(CAMERA_TYPE newCam)
	{
		// The base class handles the switch first; the controller then follows it.
		super.changeCamera(newCam);

		// The headset is requested but its camera type is not yet selected, so the Dallevio preview
		// is started instead of a plain camera switch.
		if(newCam == CAMERA_TYPE.HEADSET_CAMERA && !theApp.isDallevioCameraTypeSelected())
		{
			broadcasterController.startPreviewWithDallevio();
		}
		else
		{
			broadcasterController.changeCamera(newCam);
		}
	}

	@Override
	protected void onCameraChanged()
	{
		super.onCameraChanged();

		// The headset uses orientation 0 and device cameras use 90. isDallevioPreviewStarted tracks
		// which path is active.
		int videoOrienataion;
		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA)
		{
			// Example: switching from the back camera to the headset sets the flag true and the
			// orientation to 0.
			isDallevioPreviewStarted = true;
			videoOrienataion = 0;
		}else
		{
			isDallevioPreviewStarted = false;
			videoOrienataion = 90;
		}

		// The configuration view updates before the new orientation is applied.
		broadcastConfig.onCameraChanged();

		setVideoOrientation(videoOrienataion);
	}

	public void hideBroadcastConfigControls()
	{
		broadcastConfig.hideBroadcastConfControls();
	}

	@Override
	protected void onDallevioCameraSelectedForBroadcasting()
	{
		super.onDallevioCameraSelectedForBroadcasting();

		broadcasterController.StartBroadcastUsingDallevio();
	}

	@Override
	protected void onDeviceCamSelectedForBroadcasting(CAMERA_TYPE cam)
	{
		super.onDeviceCamSelectedForBroadcasting(cam);
		// The device preview surface is made visible before recording starts on it.
		openShutter_DeviceCam();
		try
		{

			broadcasterController.StartBroadcastUsingPhoneCam(cam);

		} catch (IllegalStateException e) {
			// IllegalStateException is only logged, while IOException also shows an error alert.
			Log.d(TAG, "IllegalStateException while starting recording with device cam");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "IOException while starting recording with device cam");
			e.printStackTrace();
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}

	public void updateTheSurfaceStateOnBroadcastBegin_WithDeviceCam()
	{
	}

	/**
	 * Without a Dallevio camera, launch falls back to the back camera, id 0.
	 */
	private void onBegin_BroadcastPreview() {
		if(SidekickApp.isDallevioCameraAvailable())
		{
			broadcasterController.startPreviewWithDallevio();
		}
		else
		{
			theApp.setCameraType(CAMERA_TYPE.CAMERA_BACK);
			int camID = 0;//defaulting to back camera during launch
			try
			{
				// Exceptions are only logged, so a failed launch preview leaves the screen without
				// one.
				broadcasterController.startRecording(previewSurface.getHolder().getSurface(), camID);
			}catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Log.d(TAG, "Exception while starting preview on broadcastor launch");
				e.printStackTrace();
			}
		}
	}

	public void onBegin_BroadcastPreview_DeviceCam() {
		// camera_ID 0 selects the back camera; any other ID selects the front camera.
		if(theApp.camera_ID == 0)
		{
			theApp.setCameraType(CAMERA_TYPE.CAMERA_BACK);
		}
		else
		{
			theApp.setCameraType(CAMERA_TYPE.CAMERA_FRONT);
		}

		openShutter_DeviceCam();
	}

	public void reInitSurfaceAndPreviewWithlastSelectedCamera() {

		// The headset path rebuilds the whole UI and reruns initCommands, which starts a headset
		// preview, before startPreviewWithLastSelectedCam starts it again; device cameras keep the
		// UI and use the rotated orientation.
		int video_Orientaion = VIDEO_ORIENTATION_NORMAL;		
		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA) {
			initUI();
			initCommands();
			updateTitleBar();
			updateTitleDisplay();
			onCreateTitleMenu(getTitleBar());
		}
		else {
			video_Orientaion = VIDEO_ORIENTATION_ROTATED;
		}
		
		startPreviewWithLastSelectedCam();
		reinitDisplaySurface(video_Orientaion);
	}	

	public void startPreviewWithLastSelectedCam() {

		// For CAMERA_TYPE.NONE neither branch runs and only the normal orientation is set.
		int videoOrienataion = VIDEO_ORIENTATION_NORMAL;

		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA) {					
			broadcasterController.startPreviewWithDallevio();
		}

		if (theApp.getCameraType() == CAMERA_TYPE.CAMERA_FRONT
				|| theApp.getCameraType() == CAMERA_TYPE.CAMERA_BACK) {
			videoOrienataion = VIDEO_ORIENTATION_ROTATED;

			// Recording starts only on a live, shown surface, with camID 0 for back and 1 for
			// front. Otherwise the surface is made visible so that surfaceCreated can resume
			// recording once it exists.
			if (previewSurface != null && previewSurface.isShown()) {
				int camID = 0;
				if (theApp.getCameraType() == CAMERA_TYPE.CAMERA_BACK)
					camID = 0;
				else
					camID = 1;
				try {
					broadcasterController.startRecording(previewSurface.getHolder().getSurface(), camID);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					Log.d(TAG, "Exception while starting preview on broadcastor launch");
					e.printStackTrace();
				}
			} else {
				openShutter_DeviceCam();
			}

			broadcastConfig.setSelectedCameraImage();
		}

		setVideoOrientation(videoOrienataion);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {

		Log.d(TAG, "Preview surface changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "Preview surface created");

		// The headset and NONE cases only stretch the surface to fill its parent; device cameras
		// resume recording on the newly created surface.
		previewSurface = (SurfaceView) findViewById(R.id.surface_draw);
		if (theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA
				|| theApp.getCameraType() == CAMERA_TYPE.NONE) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
			previewSurface.setLayoutParams(params);
			previewSurface.clearFocus();
			previewSurface.refreshDrawableState();
		} 
		else {
			previewSurface = (SurfaceView) findViewById(R.id.surface_draw);			
			broadcasterController.resumeRecording(holder.getSurface());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "Preview surface destroyed");
		// Cleared so startPreviewWithLastSelectedCam will not record to a destroyed surface until
		// a new one is created.
		previewSurface = null;
	}

	public void setBroadcastOrientationForThumbnail() {	    
		// Sends the current orientation hint and the flip value, which is 1 only for the front
		// camera.
		DallevioCommand cmd = new SetBroadcastOrientation(this.getChannelExecutor(), getCurrentOrientationHint(), getCurrentCameraFlipValue());		
		cmd.execute();
	}

	@Override
	protected void onDispOrientationChanged(int currentOrientation,	int newOrientation) {
		Log.d("OrientTest", "onDispOrientationChanged "+currentOrientation+" "+ newOrientation);			
		// The base class always receives 0 as the new orientation, while the controller rotates
		// its layout using the real values.
		super.onDispOrientationChanged(currentOrientation, 0);	
		broadcasterController.rotateControlLayout(currentOrientation, newOrientation);
	}

	private int getCurrentCameraFlipValue() {
		int flipval;
		if(theApp.getCameraType() == CAMERA_TYPE.CAMERA_FRONT)
			flipval = CAMERA_FLIP_TRUE;
		else
			flipval = CAMERA_FLIP_FALSE;			
		return flipval;
	}	

	@Override
	public void PostonFBDone() {
		super.PostonFBDone();

	}

	public void revertToLastSelectedCam()
	{
		broadcastConfig.setSelectedCameraImage();
	}

	@Override
	protected MyGLSurfaceView getGlSurfaceView() {	
		return (MyGLSurfaceView) findViewById(R.id.draw);
	}

	@Override
	protected int getRightScreenLayoutId() {
		return R.layout.broadcastoptions;
	}

	View.OnClickListener titleTextClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			// The editor starts from the text currently shown, which may be the placeholder.
			editBroadcastTitle(titleDispText.getText().toString());
		}
	};
	public void editBroadcastTitle(String name) {

		String appTitle = name;

		if(name != null)
		{
			// the placeholder title is edited as an empty title
			if(name.contentEquals(getString(R.string.add_title)))
				appTitle = "";
		}

		// The editor also receives whether a broadcast is live.
		DallevioActivityManager.getInstance().startEditTitleActivity(this, appTitle, 0, null, broadcasterController.isBroadcasting());
	}
}
