/*
 * Activity for watching a live stream. initUI inflates the viewer layout, creates the
 * ViewerController, ChatController and ViewfinderInfoController, then starts viewing the thumbnail
 * or channel stream passed in the launch intent. onResume subscribes through the service
 * connection and starts rendering, while onPause stops streaming and rendering.
 * handleResponseMessage routes service messages by their what code to the viewer controller. The
 * shutter methods swap visibility between the placeholder layout, the GL surface and the
 * device-camera surface, and the buttons and dialogs hand off to broadcast, record, buffer and
 * report-abuse flows, some of which need the user to log in first.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.dallevio.looxcieapp.android.channel.AppMetrics;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.DeleteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.StreamAttrChangedAsynMessage;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.P2PMessageCommand;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerActivity extends DallevioViewfinderActivity implements View.OnTouchListener,View.OnClickListener {
	
	// UI elements
	private ProfilePictureView mProfileView;
	/**
	 * Replaced by a new instance on every initUI call, including after a configuration change, so
	 * a reference kept from before that call points at a disposed controller.
	 */
	private ViewerController viewerController;
	private MyGLSurfaceView myDrawable;	
	private TextView titleDispText;
	private ImageButton mute_unmmute_icon;
	private TextView timerVal;
	private Lighting lighting;
	
	
	private static final String TAG = "Dallevio::ViewerActivity";
	public static final String EXTRA = "EXTRA";
	public static final String EXTRA_STREAM = "STREAM_EXTRA";
	
	private ChatController chatController;
	
	private ViewfinderInfoController infoController;
	
	// Private variables
	private View ViewerOptions_Chat,ViewerOptions_Mute, ViewerOptions_ReportAbuse;
	private ImageButton createBtn, recordBtn;

	
	/**
	 * Intent action used by createViewerIntent; the activity is started by action name rather than
	 * by class.
	 */
	private static final String LAUNCH_VIEWER = "com.dallevio.looxcielive.android.ViewerActivity";
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing viewer in the task to the front and closes the
	 * activities above it, instead of stacking a second viewer.
	 */
	public static Intent createViewerIntent() {
		Intent intent = new Intent(LAUNCH_VIEWER);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static final int START_ON_BROADCAST_TIMEOUT = 1;
	public static final int START_ON_BROADCAST_TIMED_OUT = 2;
	protected SharedPreferences mPref;
	
	
	/**
	 * Both are filled from the launch intent extras in initUI; when both are present, only the
	 * thumbnail starts viewing.
	 */
	ChannelStream cStream=null; 
	DallevioThumbnail thumb = null;
	
	private Handler appMatricUpdateHandler = new Handler();
	/**
	 * Loaded from the pref_show_frame_rate preference on each resume and checked by
	 * UpdateAppMetrics on every tick.
	 */
	boolean isFrameRateOpted = false;
	
	// shows the preview frame rate once a second while the option is on
	private Runnable UpdateAppMetrics = new Runnable() {
		@Override
		public void run() {
			AppMetrics appMetricInst = AppMetrics.getAppMetrics();
			String previewRate = String.format(getString(R.string.preview_frame_rate), Long.valueOf(appMetricInst.getFps()));
			TextView txtAppMetricInfo = (TextView) findViewById(R.id.frame_rate_txt);
			if(isFrameRateOpted)
			{
				if(txtAppMetricInfo != null)
				{
					txtAppMetricInfo.setText(previewRate);
					txtAppMetricInfo.setVisibility(View.VISIBLE);
					// Removing before posting keeps at most one pending copy; the runnable then
					// reposts itself for one second later. If the text view is missing, it is not
					// reposted and the updates stop.
					appMatricUpdateHandler.removeCallbacks(this);
					appMatricUpdateHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000L);
				}
			}
			else
			{
				Log.d(TAG, "Making frame rate invisible");
				if(txtAppMetricInfo != null)
				{
					txtAppMetricInfo.setVisibility(View.INVISIBLE);
				}
				// Drops any pending tick, so the loop ends until the next resume posts it again.
				appMatricUpdateHandler.removeCallbacks(this);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		registerOrienataionListener();
	}
	
	public void onResume() {
		
		super.onResume();
		// The unbraced outer if governs the inner block, so the resume work runs only when the
		// connection has a service and the activity is bound.
		if(mConnection.getDallevioService()!=null)
		
		if(isServiceBound())
		{
			subscribe();
			subscribeForThumbnails();
			//request for replay count
			mConnection.getReplayCountList();
			subscribeForChatText();
			viewerController.onResume();
			
			// Read on every resume, so a settings change takes effect when the user returns to
			// this screen.
			isFrameRateOpted = mPreferences.getBoolean("pref_show_frame_rate", false);
			appMatricUpdateHandler.removeCallbacks(UpdateAppMetrics);
			// Posting at once shows the rate, or hides it, immediately instead of after the first
			// one-second delay.
			appMatricUpdateHandler.post(UpdateAppMetrics);
			chatController.dispose();
			prepareToStartRender();
			reinitDisplaySurface(getVideoOrientation());
			
		}

		
	}
	
	public void onPause() {
		super.onPause();
		// Undoes onResume: chat is closed, the metrics loop is cancelled, viewing stops and the
		// renderer is prepared to stop.
		viewerController.onPause();
		chatController.dispose();
		appMatricUpdateHandler.removeCallbacks(UpdateAppMetrics);		
		viewerController.stopViewStreaming();
		prepareToStopRendering();	
		
		
	}

	@ Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// The layout is rebuilt in place for the new orientation; any open chat is the only UI
		// state carried across.
		onEnd();
		chatController.hideKeyboard();
		// Read before dispose and initUI, because initUI replaces chatController with a new one.
		boolean wasChatShowing=chatController.isChatShowing();
		viewerController.dispose(); 
		
		// Holds the activity's monitor while the views and controllers are replaced, so code that
		// synchronizes on this activity waits for the rebuild to finish.
		synchronized (ViewerActivity.this) {
			initUI();
		}
		
		if(wasChatShowing)
			viewerController.showChat();
		
		// After the rebuild, the title is hidden and the default placeholder image is shown behind
		// a closed shutter until video is rendered again.
		findViewById(R.id.getbtitle).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.shutterviewLayout).setBackgroundResource(R.drawable.viewscreen_default);
		closeShutter();
		
		viewerController.onConfigurationChanged();
		// Replay counts are requested again to fill the rebuilt views.
		mConnection.getReplayCountList();
		
		super.onConfigurationChanged(newConfiguration);
   
		
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// Back first closes an open chat; only a second press leaves the activity.
		if (chatController.isChatShowing() ) {
			chatController.dispose();
		} else {
			super.onBackPressed();
		}
	}
		
	protected void onAppGoingBackground() {
		Log.d(TAG, "onAppGoingBackground()");
	
		super.onAppGoingBackground();
	}
	
	public void finish() {
		// stop viewing the stream before leaving
		viewerController.stopViewStreaming();
		super.finish(); 
	}
	
	@Override
	protected void initUI() {
		// Reinflating resets every view, and the controllers below are created only after the
		// views are looked up.
		setContentView(R.layout.viewer);		
		mPref = getSharedPreferences("BroadcastTimerPref", MODE_PRIVATE);
		myDrawable = (MyGLSurfaceView) findViewById(R.id.draw);
		
		ViewerOptions_Mute = findViewById(R.id.viewer_mute_unmute_layout);
		mute_unmmute_icon = (ImageButton) findViewById(R.id.mute_unmute_icon);
				
		createBtn = (ImageButton) findViewById(R.id.broadcasticon);
		createBtn.setOnClickListener(this);
		
		recordBtn = (ImageButton) findViewById(R.id.recordicon);
		recordBtn.setOnClickListener(this);
		
		
		if(myDrawable!=null)
		{
			myDrawable.setOnTouchListener(this);
			myDrawable.init();
		}
		
		viewerController=new ViewerController(this);
		chatController=new ChatController(this);
		infoController=new ViewfinderInfoController(this);
		
		titleDispText = (TextView)findViewById(R.id.getbtitle);
		
		
		addDefaultThumbanilForAvailableStreams();
		
		mProfileView = (ProfilePictureView) findViewById(R.id.thumbnail_profile);
		
		// Extra EXTRA holds a thumbnail and EXTRA_STREAM a channel stream; if both are set, the
		// thumbnail branch wins and the channel is ignored.
		thumb = getIntent().getParcelableExtra(EXTRA);
		cStream=getIntent().getParcelableExtra(EXTRA_STREAM);
	
		if(thumb != null)
		{
			ViewerInfo info = DallevioServiceConnection.getInstance().getViewerInfo();
			// Viewing starts when no viewer info exists or the thumbnail's user differs from the
			// one already being viewed, so reopening the same user does not restart the stream.
			if((info == null) || !(thumb.getUsername().equals(info.getUsername())))
				viewerController.onThumbnailClicked(thumb);
		}
		else if (cStream != null)
		{
			viewerController.onChannelClicked(cStream);
			mProfileView.setProfileId(cStream.facebookID);
		}
		
	}
	
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType(){
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	
	/**
	 * onBegin runs before the command is sent; the matching onEnd runs when response 1115 reaches
	 * handleResponseMessage.
	 */
	private void startP2PMessageCommand(String username, String message) {
		onBegin();
		DallevioCommand command= new P2PMessageCommand(getExecutor(), username, message);
		command.execute();
	}
	
	/**
	 * msg.obj is the reply as a JSON string. A completion code of 0 shows nothing, any other code
	 * shows a toast, and a parse failure shows an error alert.
	 */
	private void handleP2PMessageResponse(Message msg){
		String jsonString = (String)msg.obj;
		try {
			JSONObject json = new JSONObject(jsonString);
			JsonResponse res = JSONBuilder.create(json);
			if(res.getCompletionCode()!=0){
				Toast.makeText(this, getResources().getString(R.string.broadcaster_notified_failed), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.d(TAG, "Json Exception in handleP2PMessageResponse");
			e.printStackTrace();
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}

	
	
	public void resetTitleDisplay()
	{
		titleDispText.setText("");
	}

	protected void initCommands() {
		
	}
	
	@Override
	protected void onSessionTimedout() {
		Log.d(TAG, "onSessionTimedout()");
		super.onSessionTimedout();
		viewerController.onSessionTerminated();
	}

	/**
	 * Each case casts msg.obj or reads arg1/arg2 in the form its controller method expects, and
	 * codes with no case are ignored. A JSONException from any handler is logged and shown as a
	 * generic error alert.
	 */
	public void handleResponseMessage(Message msg) {
		try{
			switch (msg.what) {
				case 1050:
							viewerController.onContactStatusChanged((List)msg.obj);
							break;
							
				case 1057:
				case 1086:
				case 33039:
							viewerController.onMessageReceived(msg);
							break;
							
				case 1085:
							viewerController.onUpdateReplayCount(msg.arg1);	
							break;
							
							
				case 16644:
							viewerController.onChatTextChanged((String)msg.obj, true);
							break;
							
				case 16642:
							viewerController.onThumbnailReceived((List)msg.obj);
							break;
							
				case 1087:
							viewerController.onReplayTimeChanged(msg.arg1);
							break;
							
				case 16656:
				case 16657:
						viewerController.onBufferingMessage(msg);
						break;
				case 34838:
						viewerController.updateMuteUnmuteIcon(msg.arg1, msg.arg2);
						break;
				case 1115:
							onEnd();
							handleP2PMessageResponse(msg);
							break;
							
				case 16664:
							// The toast appears only when the app mode is 2, but the loss is
							// logged in every mode.
							if(theApp.getAppMode() == 2)
							{
								Toast.makeText(this, "Audio Packet Loss", Toast.LENGTH_SHORT).show();
							}
							LOG.E("///////////////////Got packet loss //////////////");
							break;
							
							
				case 33060:
							// Acted on only when viewingMode is 1; otherwise the stop message is
							// ignored.
							if(theApp.viewingMode == 1)
							{	
								Log.e(TAG, "Received DALLEVIO_STMCMD_STOP_STREAMING streamId= " + (String)msg.obj);
								Toast.makeText(this, getString(R.string.public_channel_stopped), Toast.LENGTH_SHORT).show();
								closeShutter();
								viewerController.stopViewStreaming();
							}
							break;
				case 34852:
								AlertManager.showError(this,
										getString(R.string.viewer_not_supported),
										getString(R.string.label_info));
								viewerController.stopViewStreaming();
								break;
							
			}
		}
		catch(JSONException e){
			Log.e(TAG, "JasonException while executing some commands" +   e.getMessage());
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}
	
	protected void onbroadcastStopped(String streamID)
	{
		// Read before the base class removes the entry (on another thread).
		ViewStreamsInfo viewStreamInfo = mConnection.getViewStreamsInfo(streamID);
		super.onbroadcastStopped(streamID);
		// Null when the connection had no entry for this stream, and then the controller and the
		// viewer labels are left unchanged.
		if(viewStreamInfo!=null)
		{
			viewerController.onContactStatusChanged(viewStreamInfo.getUsername(), streamID);
			//  reset title and user name for view stream
			setViewStreamTitle("");
			setViewStreamuserName("");
		}
	}

	
	protected void onEventStreamAttrChanged(StreamAttrChangedAsynMessage msg)
	{
		viewerController.onStreamAttributeChanged(msg);
		
	}
	
	public void onChannelImage()
	{
		super.onChannelImage();
		renderImage();
		
	}
	
	/**
	 * Returning false leaves the event unconsumed, so the GL view's own touch handling still runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouch()");
		return false;
	}
	
	/**
	 * Shows the GL stream view and hides both the placeholder and the device-camera surface.
	 */
	public void openShutter() {
		
		findViewById(R.id.surface_draw).setVisibility(View.INVISIBLE);
		findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.draw).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Mirror of openShutter, showing the device-camera surface instead of the GL view.
	 */
	public void openShutter_DeviceCam() {
		
		findViewById(R.id.draw).setVisibility(View.INVISIBLE);
		findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.surface_draw).setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Unlike closeShutter, this leaves the GL view's visibility unchanged.
	 */
	public void closeShutter_DeviceCam() {
		
		findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.surface_draw).setVisibility(View.INVISIBLE);
		
	}
	
	public void closeShutter() {
		((ViewGroup)findViewById(R.id.shutterviewLayout)).setVisibility(View.VISIBLE);
		myDrawable.setVisibility(View.INVISIBLE);
		findViewById(R.id.surface_draw).setVisibility(View.INVISIBLE);
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		registerCallback();
		
		// Result 145 carries a thumbnail under "Activity return param 1". Picking the stream
		// already being viewed (same unique ID) stops viewing, and any other pick switches to that
		// thumbnail.
		if(data != null && resultCode == 145) {
			
			DallevioThumbnail thumb = null;
			thumb =data.getParcelableExtra("Activity return param 1");
			ViewerInfo info = DallevioServiceConnection.getInstance().getViewerInfo();
			if((info != null) && (thumb.getUniqueID().equals(info.getUniqueID())))
			{	
				viewerController.stopViewStreaming();
			}
			
			else
			{
				viewerController.onThumbnailClicked(thumb);
			}
			
			
			}
		
		// Result 146 carries a channel stream under the same key, and viewing switches to it.
		if(data != null && resultCode == 146) {
			ChannelStream cStream = (ChannelStream)data.getExtras().getParcelable("Activity return param 1");
			viewerController.onChannelClicked(cStream);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onUserDeleted(DeleteAsynMessage msg) {

		if(msg != null)
		{
			viewerController.onContactStatusChanged(msg.userName);
		}
	
	}

	
	/**
	 * Adds a placeholder thumbnail for each user with an available stream; a null connection or a
	 * null name array adds none.
	 */
	private void addDefaultThumbanilForAvailableStreams()
	{

		if(mConnection!=null)
		{
		// get the users of active streams for which thumbnails is to be added
		String streampublishUser[]=mConnection.getUserNameForAvailableStreams();
		if(streampublishUser!=null)
			for(String name: streampublishUser )
				addDefaultThumbnail(name);
		}
		
	}
	
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setVisibleItem(R.id.tc_menu, this);
		titleBar.setTitle(getString(R.string.menu_view_live));
		
		return super.onCreateTitleMenu(titleBar);
	}

	/**
	 * Home stops viewing before the base class handles the item, and the method always reports the
	 * selection as handled.
	 */
	public boolean onTitleBarItemSelected(View item) {
			switch(item.getId())
			{
			case R.id.tc_home:	
					viewerController.stopViewStreaming();
				break;
			
			}
	super.onTitleBarItemSelected(item);
	return true;
	}
	
	public ChatController getChatController() 
	{
		return chatController;
	}
		
	public void setViewerInfo(String userName, String title)
	{
		infoController.setUserName(userName);
		infoController.setTitle(title);
	}
		
		
	/**
	 * state is a View visibility constant; the mute option is enabled only when the icon is
	 * VISIBLE.
	 */
	public void setBroadcasterMuteUnmuteIcon(int state)
	{
		mute_unmmute_icon.setVisibility(state);
		ViewerOptions_Mute.setEnabled(state==View.VISIBLE);
	}
	
	public void setViewStreamTitle(String title)
	{
		infoController.setTitle(title);
	}

	
	public void setViewStreamuserName(String name)
	{
		infoController.setUserName(name);
	}

	/**
	 * When login is needed, the requested action is recorded, and handleLastSelectedActionOnLogin
	 * calls this method again after login.
	 */
	public void handleReportAbuse() {
		if(!theApp.isUserLoggedIn()) {
			handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_REPORT_ABUSE);
		}
		else {
			showReportAbuseDialog();
		}
	}

	private void showReportAbuseDialog() {
		loadMainPage();
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getResources().getString(R.string.report_abuse));
		ad.setInverseBackgroundForced(true);
		ad.setMessage(getResources().getString(R.string.report_abuse_confirm));
		ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reports the stream on screen, whether a channel stream or a thumbnail opened it.
				DallevioActivityManager.getInstance().startReportAbuseActivity(ViewerActivity.getCurrentActivity(), DallevioServiceConnection.getInstance().getViewerInfo().getStreamID());
			}
		});		
		ad.setNegativeButton(getString(R.string.label_cancel), null);
		ad.show();
	}	
	
	@Override
	protected MyGLSurfaceView getGlSurfaceView() {
		return (MyGLSurfaceView) findViewById(R.id.draw);
	}
	
	@Override
	protected int getRightScreenLayoutId() {
		return R.layout.vieweroptions;
	}

	@Override
	public void onClick(View v) {
		// Broadcasting needs both a logged-in user and a network; if either is missing, the user
		// goes through the login flow instead.
		if(v == createBtn) {
			if(theApp.isUserLoggedIn() && theApp.isNetworkAvailable()) {
				setupStreamingMode();
				finish();
			}
			else {
				handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_BROADCAST);
			}
		}
		else if (v == recordBtn) {
			// While a broadcast is running, the user must confirm ending it before leaving for
			// recording.
			if(mConnection != null && mConnection.getStreamingInfo() != null && mConnection.getStreamingInfo().isBroadcasting()) {
				// display the dialog
				AlertDialog.Builder streamAlert = new AlertDialog.Builder(ViewerActivity.this);
                streamAlert.setMessage(R.string.streaming_in_progress_msg);
                streamAlert.setTitle(R.string.streaming_in_progress_title);
                 
                streamAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						 mConnection.endBroadcast();
						 // if the user changes the mode by clicking on record button launch the appropriate activity
						 if(DallevioPreferenceManager.getUserHSMode() == 1) {
							 DallevioActivityManager.getInstance().startBufferActivity(ViewerActivity.this);
							
						 }
						 else {
								 DallevioActivityManager.getInstance().startRecordActivity(ViewerActivity.this);
								 finish();
						 }
                    }
                });

                streamAlert.setNegativeButton(R.string.cancelBtnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                streamAlert.create().show();
               
			}
			else {
				// Same mode choice as in the dialog, but with no broadcast to end.
				if(DallevioPreferenceManager.getUserHSMode() == 1) {
					DallevioActivityManager.getInstance().startBufferActivity(this);
				}
				else {
						 DallevioActivityManager.getInstance().startRecordActivity(this);
						 finish();
				}
			}
			
			
			
		}
	}
	
	/**
	 * Resumes the action that triggered the login: a pending broadcast finishes the viewer, and a
	 * pending report reopens the report-abuse flow.
	 */
	protected void handleLastSelectedActionOnLogin() {
		switch(getLastLoginRequestedAction()) {
		case ACTION_BROADCAST:	
			finish();
			break;
		case ACTION_REPORT_ABUSE:
			handleReportAbuse();
			break;
		}
		super.handleLastSelectedActionOnLogin();
	}
	
}
