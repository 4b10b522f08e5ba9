/*
 * Runs the record screen for a headset camera. initUI inflates one recorder layout and shows
 * either an offline view, with a shutter overlay, or the connected view, with the GL camera
 * surface, battery, time bar and recording indicator. The play, record, battery, quality and
 * light-mode callbacks feed the same helpers: updateUIForHeadsetStatus, updateRecStbyBtn and
 * updateRecTime. Two Handlers run self-reposting Runnables for the blinking indicator and the
 * elapsed-time counter, and onPause removes both. Every view field comes from the current layout,
 * so init must run after setContentView and before any update helper.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.streaming.commands.GetCamParamCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class RecordActivity extends DallevioViewfinderActivity {	
	
	/**
	 * Reschedules blinkRecordButton once a second while recording; updateRecStbyBtn and onPause
	 * remove its pending callbacks.
	 */
	private Handler recBtnBlinkHandler = new Handler();

	private LinearLayout recStatusLayout;

	private TextView txtTimeLeft;
	private TextView txtRecTime;
	private TextView camResolution;
	private TextView bufferMode;

	private LinearLayout buffMode;
	/**
	 * Drives the once-a-second updateTime tick; updateRecTime and onPause remove its pending
	 * callbacks.
	 */
	private Handler recTimeHandler = new Handler();

	private final String TAG = "RecordActivity";

	private Batmobile myBattery;
	private ImageView btnCamStatus;
	private ImageView btnCamOn_Off;
	private ImageView camModeIcon;

	/**
	 * The field is static, so all instances share this elapsed-seconds counter; updateRecTime
	 * reseeds it from the app's cam-on time each time the timer is started or stopped.
	 */
	private static int RecCamOnTime = 0;

	private RecordQualityControl recordingQualityControl;
	private TextView recordingQualityText;
	
	/**
	 * If the user cancels the device-reset message, the record screen closes instead of waiting
	 * without a device.
	 */
	@Override
	protected void onDeviceConnectionResetMessageCancelled() {
		super.onDeviceConnectionResetMessageCancelled();
		finish();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		restrictOrientaion(MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.PORTRAIT_HALF_SCREEN);
	}

	@Override
	public void onConfigurationChanged (Configuration newConfiguration) {
		// Inflates the layout again for the new configuration, then reruns onResume so the stream
		// settings and indicators are applied to the fresh views before the superclass sees the
		// change.
		initUI();
		this.onResume();
		
		super.onConfigurationChanged(newConfiguration);
	}

	@Override
	protected  void  initUI(){
		// Every view field is looked up from this layout, so initUI replaces all of those
		// references and must come before any update helper.
		setContentView(R.layout.recorder);		
		// Without a headset the record view is still shown, but without the camera feed.
		if (!theApp.isHeadsetConnected()) {
			((LinearLayout) findViewById(R.id.timeinfobar)).setVisibility(View.INVISIBLE);
			((ImageButton) findViewById(R.id.statusbtnBattery)).setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.recstatusLayout)).setVisibility(View.INVISIBLE);
			// The shutter overlay takes the place of the hidden GL surface while there is no
			// headset.
			findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
			((MyGLSurfaceView) findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
    		
			// init still runs offline, so the record button, battery view and buffer-mode handler
			// exist when a connection later arrives.
			init();
			
			if(theApp.isDallevioCameraTypeSelected()) {    
				// try to reconnect automatically
				theApp.requestConnection(false);
			} else {
				// display choose device type screen
				DallevioActivityManager.getInstance().startChooseDeviceType(this, true);
			}
		} else {
			initUIForHeadsetConnected();
		}
	}

	/**
	 * Creates the quality control before init runs, because init only enables or disables that
	 * control when it is non-null. Then it forces the headset camera type and camcorder mode and
	 * pulls fresh status before the indicators read it.
	 */
	private void initUIForHeadsetConnected() {
		recordingQualityControl = new RecordQualityControl(RecordActivity.this, 
				(LinearLayout)findViewById(R.id.cam_resolution_layout));
		recordingQualityText = (TextView)findViewById(R.id.recQualityTxt);
		((LinearLayout) findViewById(R.id.timeinfobar)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.statusbtnBattery)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.recstatusLayout)).setVisibility(View.VISIBLE);
		findViewById(R.id.shutterviewLayout).setVisibility(View.GONE);
		((MyGLSurfaceView) findViewById(R.id.draw)).setVisibility(View.VISIBLE);
		init();
		
		//ensure proper camera type is set
		theApp.setCameraType(SidekickApp.CAMERA_TYPE.HEADSET_CAMERA);		
		recordingQualityControl.update(HeadsetStatus.getInstance().getVideoQuality());
		theApp.setCamcoderMode();
		DallevioPreferenceManager.setUserHSMode(2);
		
		// For device type 2 with device mode 1, recording is stopped, a fixed
		// device-mode/video-quality string is sent, and the configuration is requested again.
		if (DallevioPreferenceManager.getDallevioDeviceType() == 2 
				&& theApp.isHeadsetConnected() && theApp.getDeviceMode() == 1) {
			theApp.getChannel().suggestRecord(false);
			theApp.setRecordingQuality("DEVICEMODE=02,VIDEOQUALITY=04");
			theApp.getChannel().suggestGetConfiguration();
		}
		// Status is requested before the recording state is read for the blink and the timer.
		theApp.getStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());
		updateTimeInfoBar();
		
		// The resolution row and option header are shown only for device type 4; every other type
		// hides them.
		if (DallevioPreferenceManager.getDallevioDeviceType() == 4)
		{
			((LinearLayout) findViewById(R.id.cam_resolution_layout)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.optionheader)).setVisibility(View.VISIBLE);
		}
		else
		{
			((LinearLayout) findViewById(R.id.cam_resolution_layout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.optionheader)).setVisibility(View.GONE);
		}
		if(recordingQualityText != null) {
			// Turns the headset's video-quality value into its position in
			// recordingQualityChoices, so the label shows the matching choice text.
			int currentRecQualityIdx =  recordingQualityControl.getRecordQualityValuePositionInList( theApp.getHeadsetStatus().getVideoQuality());
			recordingQualityText.setText(recordingQualityControl.recordingQualityChoices[currentRecQualityIdx]);
		}
	}
	

	@Override
	public void onChannelReady() {
		// Runs when the channel comes up, for example after a reconnect from the offline view. It
		// switches the already-inflated recorder layout to its connected state, then sets
		// camcorder mode and requests playback.
		super.onChannelReady();
		initUIForHeadsetConnected();
		theApp.setCamcoderMode();		
		theApp.requestPlayCB(true);
	}
	/**
	 * Looks up the view fields and attaches the click listeners. The battery icon is filled from
	 * HeadsetStatus only while a headset is connected.
	 */
	private void init() {
		myBattery = new Batmobile((ImageButton)findViewById(R.id.statusbtnBattery), this);
		if (theApp.isHeadsetConnected()){
			myBattery.update(HeadsetStatus.getInstance().getBattery(), HeadsetStatus.getInstance().isCharging());
		}
		btnCamStatus   = (ImageView)findViewById(R.id.rec_standby_image);
		btnCamOn_Off   = (ImageView)findViewById(R.id.btnCamOnOff);		
		btnCamOn_Off.setOnClickListener(btnClickListener);
		findViewById(R.id.light_mode_btn).setOnClickListener(btnClickListener);
		recStatusLayout = (LinearLayout)findViewById(R.id.recstatusLayout);
		txtRecTime   = (TextView)findViewById(R.id.recTimeTxt);
		txtTimeLeft   = (TextView)findViewById(R.id.timeLeftTxt);
		// This call must follow the btnCamOn_Off lookup above, because updateUIForHeadsetStatus
		// sets that button's image.
		updateUIForHeadsetStatus();
		camModeIcon  = (ImageView) findViewById(R.id.camera_exposure_icon);
		camResolution  = (TextView)findViewById(R.id.resolution_text);
		bufferMode  = (TextView)findViewById(R.id.buffer_mode_text);
		buffMode = (LinearLayout)findViewById(R.id.buffer_mode_layout);


		// Offline, the resolution text is grey and quality selection is disabled. Online, the
		// streaming-quality string is sent and the control is enabled.
		if (!theApp.isHeadsetConnected()){
			camResolution.setTextColor(Color.LTGRAY);
			if(recordingQualityControl != null)
				recordingQualityControl.setEnabled(false);
		}else{
			theApp.setStreamingQuality("VIDEOQUALITY=00");
			camResolution.setTextColor(Color.WHITE);
			if(recordingQualityControl != null)
				recordingQualityControl.setEnabled(true);
		}	
		// Opening buffer mode always closes this screen. While recording, the user must confirm in
		// a dialog first, and Cancel only dismisses it.
		buffMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isRecording = HeadsetStatus.getInstance().isRecording();

				if(isRecording)
				{
					AlertDialog.Builder recordAlert = new AlertDialog.Builder(RecordActivity.this);

					recordAlert.setMessage(R.string.recording_in_progress_msg);
					recordAlert.setTitle(R.string.recording_in_progress_title);
					recordAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DallevioActivityManager.getInstance().startBufferActivity(RecordActivity.this);
							finish();
						}
					}); 
					recordAlert.setNegativeButton(R.string.cancelBtnText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					recordAlert.create().show();
				}
				else
				{
					DallevioActivityManager.getInstance().startBufferActivity(RecordActivity.this);
					finish();
				}
			}});
	}



	@Override
	public void onResume() {
		// When a headset is connected, resume resends the streaming quality, calls playCB(true)
		// (matched by playCB(false) in onPause) and restarts the icon, blink and timer from the
		// current status.
		LOG.D("RecordActivity.onResume()"); 
		super.onResume();

		if (theApp.isHeadsetConnected()){
			theApp.setStreamingQuality("VIDEOQUALITY=00");
			theApp.playCB(true);
			updateUIForHeadsetStatus();
			updateRecStbyBtn(theApp.isHeadsetRecording());
			updateRecTime(theApp.isHeadsetRecording());
		}				
		// The GL surface is made visible even without a headset.
		getGlSurfaceView().setVisibility(View.VISIBLE);
	}	

	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}


	@Override
	public void onPause() {
		LOG.D("RecordActivity.onPause()");
		super.onPause();
		// Removes both self-reposting Runnables so they stop while paused. onResume restarts them
		// through updateRecStbyBtn and updateRecTime when a headset is connected.
		recBtnBlinkHandler.removeCallbacks(blinkRecordButton);
		recTimeHandler.removeCallbacks(updateTime);
		if (theApp.isHeadsetConnected()){
			theApp.playCB(false);
		}	

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		LOG.D("RecordActivity.onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);	

		// Return code 167 closes the screen whatever the result code; 124 closes it only with
		// RESULT_OK. A missing extra reads as 0 and matches neither.
		if(data != null) {
			if(data.getIntExtra("actvity_return_code", 0) == 167) {
				finish();
			}
		}
		
		if(data != null) {
			if(resultCode == Activity.RESULT_OK)
			{
				if(data.getIntExtra("actvity_return_code", 0) == 124) {
					finish();
				}
			}
		}
	}

	/**
	 * Counts the frames received; it is only consulted by the Wi-Fi connection test mode.
	 */
	int count=0;
	@Override
	public void onChannelImage() {

		// The frame is rendered before the superclass handles the image callback.
		renderImage();

		super.onChannelImage();
		count++;
		// In test mode, only the first frame (count 1) logs and increments the global connection
		// counter. Frames 2, 3 and later skip this block, and 3000 ms later count is reset and the
		// screen closes.
		if (SidekickApp.WIFI_CONNECTION_TEST_MODE && count==1)
		{
			Log.d("WIFI_CONN_TEST", "Dallevio wifi connected " + SidekickApp.WIFI_CONNECTION_COUNT++);
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
				public void run() { 
					count =0;
					finish();
				} 
			}, 3000); 


		}

	}



	/**
	 * The record button has two roles. Offline, it reconnects when a device type other than 0 or
	 * -1 is stored, and otherwise shows the unable-to-connect dialog. Online, it toggles
	 * recording.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			switch(v.getId()) {
			case R.id.btnCamOnOff:
				if (!theApp.isHeadsetConnected()){
					int dallevioDevType = DallevioPreferenceManager.getDallevioDeviceType();
					if (dallevioDevType != 0 && dallevioDevType != -1) {
						theApp.requestConnection(false);
					} else {
						showUnableToConnectDialog();
					}
				}else {
					
					if(theApp.isHeadsetRecording()){
						LOG.D("CAMERA ON, isRecording=TRUE, camcorderMode=TRUE, issuing switchOffCamera");
						// The icon changes at once, before the headset confirms. The recording
						// callbacks later reset it through updateUIForHeadsetStatus.
						btnCamOn_Off.setImageResource(R.drawable.btn_rec);
						theApp.requestRecord(false);
						theApp.getStatus();
						executeGetCamParamCommand();
					}else{

						LOG.D("CAMERA ON, isRecording=FALSE, isPlaying=TRUE, camcorderMode=TRUE, issuing switchOnCamera");
						// With less than one clip minute left, the no-space dialog is shown and no
						// record request is sent.
						if (theApp.getHeadsetStatus().getClipMinLeft()<1)
						{
							AlertManager.showNoSpaceAvailabledialog(DallevioBaseActivity.getCurrentActivity());
						} else {
							btnCamOn_Off.setImageResource(R.drawable.broadcastbutton_on_half);
							theApp.requestRecord(true);
							theApp.getStatus();
							// Each record request is followed by a status request and a
							// camera-parameter query.
							executeGetCamParamCommand();
						}
					}
				}

				break;
			case R.id.light_mode_btn:
				onLightModeButtonClicked();
				break;
			}  
			return;
		}
	};

	/**
	 * Increments the counter first, then shows it, and reposts itself 1000 ms later on the uptime
	 * clock. For example, 59 becomes 60 and shows "00 : 01 : 00".
	 */
	private Runnable updateTime = new Runnable() 
	{
		public void run() {
			RecCamOnTime++;
			txtRecTime.setText(formatTime(RecCamOnTime));
			recTimeHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);        
		}

	};

	@Override
	protected void  handleResponseMessage(Message message) {
		
		
	}
	
	
	/**
	 * Toggles the layout between VISIBLE and INVISIBLE each second. A GONE layout is left as it
	 * is, though the Runnable still reschedules itself.
	 */
	private Runnable blinkRecordButton = new Runnable() 
	{
		public void run() {

			if (recStatusLayout.getVisibility()==View.VISIBLE)
			{
				recStatusLayout.setVisibility(View.INVISIBLE);
			}
			else if (recStatusLayout.getVisibility()==View.INVISIBLE)
			{
				recStatusLayout.setVisibility(View.VISIBLE);
			}
			recStatusLayout.invalidate();
			recBtnBlinkHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);        
		}
	};
	/**
	 * Builds a GetCamParamCommand on the app's current channel and runs it at once.
	 */
	private void executeGetCamParamCommand() {
		DallevioCommand command = new GetCamParamCommand(theApp.getChannel());
		command.execute();
	}

	public void onLightModeButtonClicked() {
		Lighting lightModeHandler = new Lighting(this);
		lightModeHandler.showLightmodeDialog();		
	}

	protected void onMyVideosButtonClicked() {
	
	}

	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setVisibleItem(R.id.tc_menu, this);
        titleBar.setTitle(getString(R.string.record));
		return super.onCreateTitleMenu(titleBar);
	}

	private static boolean preview_Info_Mode = false;

	private void updateUIForHeadsetStatus() {
		// Touches the button only when this activity is the current one. Recording takes
		// precedence over playing, and the viewfinder and camera-off states share the btn_rec
		// image.
		if(DallevioBaseActivity.getCurrentActivity().getClass() == RecordActivity.class) {
			boolean isPlaying = theApp.isHeadsetPlaying();
			boolean isRecording = HeadsetStatus.getInstance().isRecording();
			System.out.println("##############:"+isRecording);
			if (isRecording){
				LOG.D("ICON: CAMCORDER_REC");
				btnCamOn_Off.setImageResource(R.drawable.broadcastbutton_on_half);				
			}
			else if (isPlaying){					
				LOG.D("ICON: CAMCORDER_VF");
				btnCamOn_Off.setImageResource(R.drawable.btn_rec); 
			}
			else{					
				LOG.D("ICON: CAMERA OFF");
				btnCamOn_Off.setImageResource(R.drawable.btn_rec);
			}
		}


	}

	/**
	 * The pending blink is removed before posting, so only one blink chain runs. Quality selection
	 * is locked while recording; stopping hides the indicator and unlocks quality selection.
	 */
	private void updateRecStbyBtn(boolean isRecording) {
		if(isRecording){
			recBtnBlinkHandler.removeCallbacks(blinkRecordButton);
			recBtnBlinkHandler.post(blinkRecordButton);
			if (recordingQualityControl != null)
				recordingQualityControl.setEnabled(false);
		}else{
			recBtnBlinkHandler.removeCallbacks(blinkRecordButton);
			recStatusLayout.setVisibility(View.INVISIBLE);
			recStatusLayout.invalidate();
			if (recordingQualityControl != null)
				recordingQualityControl.setEnabled(true);
		}
	}

	private void updateRecTime(boolean isRecording) {
		// Reseeds the counter from the app's cam-on time. The first posted tick runs almost at
		// once and adds one, so a status of 10 shows "00 : 00 : 11".
		RecCamOnTime = theApp.getStatusCamOnTime();
		if(isRecording){
			txtRecTime.setVisibility(View.VISIBLE);
			recTimeHandler.removeCallbacks(updateTime);
			recTimeHandler.post(updateTime);
		}else{
			txtRecTime.setVisibility(View.INVISIBLE);
			recTimeHandler.removeCallbacks(updateTime);
		}

	}

	private void updateTimeInfoBar() {
		// Shows the clip minutes left followed by the localized minutes suffix. The text is
		// skipped if the time-left view was never found.
		int clipMinLeft = theApp.getStatusClipMinutesLeft();
		String txt = new StringBuilder().append(clipMinLeft).append(getString(R.string.time_min_txt)).toString();
		if(txtTimeLeft != null) {
			txtTimeLeft.setText(txt);
		}
	}

	/**
	 * Splits seconds into h:m:s, padding each part below 10. For example, 3725 gives 5 s, 62 % 60
	 * = 2 min and 1 h, so "01 : 02 : 05". Hours are not wrapped, so 360000 seconds gives "100".
	 */
	private String formatTime(int time)
	{
		int seconds = time % 60;
		int minutes = (time / 60) % 60; 
		int hours = time / 3600; 


		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);
		String hoursD = String.valueOf(hours);

		if(seconds < 10)
			secondsD = "0" + seconds;
		if(minutes < 10)
			minutesD = "0" + minutes;
		if(hours < 10)
			hoursD = "0" + hours;

		return new StringBuilder().append(hoursD).append(" : ").append(minutesD).append(" : ").append(secondsD).toString();
	}

	@Override
	public void onPlayStarted() {
		// The play and record callbacks below each refresh the icon, the blink and the timer from
		// the app's current recording state.
		super.onPlayStarted();
		updateUIForHeadsetStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());

	}	

	@Override
	public void onPlayStopped() {
		super.onPlayStopped();
		updateUIForHeadsetStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());
	}	

	@Override
	public void onRecordingStarted() {
		super.onRecordingStarted();
		updateUIForHeadsetStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());
	}
	@Override
	public void onRecordingStarted_ButtonPressed() {
		super.onRecordingStarted_ButtonPressed();
		updateUIForHeadsetStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());
	}

	@Override
	public void onRecordingStopped_ButtonPressed() {
		super.onRecordingStopped_ButtonPressed();
		updateUIForHeadsetStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());
	}


	@Override
	public void onRecordingStopped() {
		super.onRecordingStopped();
		updateUIForHeadsetStatus();
		updateRecStbyBtn(theApp.isHeadsetRecording());
		updateRecTime(theApp.isHeadsetRecording());
	}

	@Override
	public void onLightModeChanged(int lightMode){
		super.onLightModeChanged(lightMode);
		// A Lighting bound to the light-mode button is given the new mode each time the mode
		// changes.
		new Lighting(this, (ImageView) findViewById(R.id.light_mode_btn)).update(lightMode);
	}

	@Override
	public void onBatteryLevelChanged(int batteryLevel)
	{
			super.onBatteryLevelChanged(batteryLevel);
			// The battery level and charging flag are read again from HeadsetStatus; the
			// batteryLevel parameter itself is not used here.
			myBattery.update(HeadsetStatus.getInstance().getBattery(), HeadsetStatus.getInstance().isCharging());
	}

	@Override
	public void onVideoQualityChanged(int videoQuality){
		super.onVideoQualityChanged(videoQuality);
		if(recordingQualityControl != null) {
			// The control gets the passed value, while the label index is taken from the app's
			// headset status.
			recordingQualityControl.update(videoQuality);
			if(recordingQualityText != null) {
				int currentRecQualityIdx =  recordingQualityControl.getRecordQualityValuePositionInList( theApp.getHeadsetStatus().getVideoQuality());
				recordingQualityText.setText(recordingQualityControl.recordingQualityChoices[currentRecQualityIdx]);
			}
		}
	}

	@Override
	protected MyGLSurfaceView getGlSurfaceView() {
		// Looks the view up on every call, so after setContentView it returns the surface from the
		// current layout.
		return (MyGLSurfaceView)findViewById(R.id.draw);
	}

	@Override
	protected int getRightScreenLayoutId() {
		return R.layout.recordoptions;
	}
	@Override
	public void onPageSelected(int page)
	{
		// Any page other than the main one hides the GL surface behind the shutter. On the main
		// page, the surface shows only while a headset is connected.
		if(page != mPageAdapter.mainPage) 
		{
			((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
			findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
		}
		else
		{
			if (!theApp.isHeadsetConnected())
			{

				findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
				((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
			}
			else
			{
				findViewById(R.id.shutterviewLayout).setVisibility(View.GONE);

				((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.VISIBLE);
			}

		}
		super.onPageSelected(page);
	}
	@Override
	protected void onUnabletoConnectOK() {
		super.onUnabletoConnectOK();
		// Closes the screen once the unable-to-connect dialog is acknowledged.
		finish();
	}

	@Override
	public void onNewClipSaved(final int clipId) {
		super.onNewClipSaved(clipId);
		AlertDialog.Builder clipCreatedAlert = new AlertDialog.Builder(this);
		clipCreatedAlert.setMessage(R.string.new_clip_msg);
		clipCreatedAlert.setTitle(R.string.new_clip);
		clipCreatedAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DallevioActivityManager.getInstance().startClipViewPropertiesActivity(clipId);
			}
		}); 
		clipCreatedAlert.setNegativeButton(R.string.cancelBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		clipCreatedAlert.create().show();				
	}

	@Override
	public void onNoClipSpaceAvailable() {
		// The no-space dialog is shown before the superclass handles the event.
		AlertManager.showNoSpaceAvailabledialog(DallevioBaseActivity.getCurrentActivity());
		super.onNoClipSpaceAvailable();
	}
}
