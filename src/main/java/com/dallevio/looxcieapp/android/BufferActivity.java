/*
 * Shows a capture-buffer screen for a connected headset camera: live preview, a recording timer, a
 * blinking record indicator, battery and video-quality status, and buttons to toggle recording,
 * save an instant clip, change light mode, browse buffer videos or switch to the record screen.
 * Headset callbacks from the base activity (recording started or stopped, play started or stopped,
 * status and quality changes) drive the UI updates. Those updates go through
 * onRecordingStatusChanged and initialiseUIWithHeadsetState, which read the live state from theApp
 * and HeadsetStatus. Two self-rescheduling runnables, the timer on scheduler and the blink on
 * recBtnBlinkHandler, share camOnTime and the status views. Lifecycle methods start and stop them:
 * they are removed in onPause and restarted in onResume when the headset is still recording.
 */
package com.dallevio.looxcieapp.android;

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
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.util.FormatUtilities;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class BufferActivity extends DallevioViewfinderActivity 
{
	private final String TAG = "BufferActivity";
	/**
	 * Latest video counter reported by onNewVideoStatus; onInstantClipButtonClicked uses it as the
	 * end fragment of an instant clip.
	 */
	private int counter;
	
	/**
	 * Runs blinkRecordButton only, separate from scheduler, so each runnable can be cancelled on
	 * its own.
	 */
	private Handler recBtnBlinkHandler = new Handler();
	/**
	 * Seconds the camera has been on. It is seeded from the headset in onResume and
	 * onCamOnTimeChanged, advanced by updateRecordTimer and reset to 0 when recording stops.
	 */
	private int camOnTime = 0;
	 int frameCount = 0;

	private SimpleDateFormat timeFormatter;
	public static String videoResolution;
	public static String videoFrameRate;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG,"onCreate()");
		// The orientation restriction and the Handler are set up before the base onCreate runs.
		restrictOrientaion(MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.PORTRAIT_HALF_SCREEN);
		scheduler=new Handler();
		timeFormatter=new SimpleDateFormat("H:mm:ss ");	  
		// With the zone fixed at GMT+0, a millisecond duration formats as elapsed time with no
		// local offset, e.g. 3,725,000 ms gives "1:02:05 ".
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) 
	{
		// Rebuilds the layout for the new configuration, then reruns the resume logic so the
		// timers and preview state are reapplied to the fresh views.
		initUI();
		onResume();
		if (SidekickApp.WIFI_CONNECTION_TEST_MODE) 
		{
			theApp.requestRecord(true);
			theApp.requestPlayCB(false);
		}
		super.onConfigurationChanged(newConfiguration);
		
	}
	
	@Override
	public void onResume()
	{
		Log.d(TAG,"onResume()");
		if (SidekickApp.WIFI_CONNECTION_TEST_MODE) 
		{
			theApp.requestRecord(true);
			theApp.requestPlayCB(false);
		}
		
		getGlSurfaceView().setVisibility(View.VISIBLE);
		super.onResume();
		// Resumes the timer and the blink only if recording is live; camOnTime is re-read from the
		// headset so the displayed time is not stale after a pause.
		if (theApp.isHeadsetConnected() && theApp.isHeadsetRecording())
		{
			camOnTime = theApp.getStatusCamOnTime();
			// Removing before posting keeps a single chain running; two chains would each
			// increment camOnTime, and the timer would advance two seconds per second.
			scheduler.removeCallbacks(updateRecordTimer);
			scheduler.post(updateRecordTimer);
			recBtnBlinkHandler.removeCallbacks(blinkRecordButton);
			recBtnBlinkHandler.post(blinkRecordButton);
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG,"RecordActivity.onActivityResult()");
		
		// A null Intent is dropped entirely, without reaching the base handler.
		if (data != null)
		{
			int activityReturnCode = data.getIntExtra ("actvity_return_code",0);
			
			// Return code 124 closes this screen instead of delegating to the base class.
			if ( activityReturnCode == 124 )
			{
				// handled here, not passed to the base
				finish();
			}
			else
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onPause()
	{
		Log.d(TAG,"onPause()");
		// The preview stream is requested off only while connected. The runnables are cancelled
		// whatever the connection state, so neither keeps running while paused.
		if (theApp.isHeadsetConnected()) 
			theApp.requestPlayCB(false); 
		scheduler.removeCallbacks(updateRecordTimer);
		recBtnBlinkHandler.removeCallbacks(blinkRecordButton);
		super.onPause();
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() 
	{
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY ;
	}
	
	@Override
	public void onChannelReady() 
	{
		Log.d(TAG,"onChannelReady()");
		super.onChannelReady();
		// On channel ready, the headset mode preference is stored as 1 and moments mode is set;
		// the UI is then re-synced to the headset state.
		DallevioPreferenceManager.setUserHSMode(1);
		theApp.setMomentsMode(); 
		
		initialiseUIWithHeadsetState();
	}
	
	int count = 0;
	@Override
	public void onChannelImage()
	{
		Log.d(TAG,"onChannelImage()");

		renderImage();
		
		super.onChannelImage();
		
		// count is reset only by the delayed runnable below, so in test mode the log and the
		// delayed finish fire once per connection, on the first image.
		count++;
		if( SidekickApp.WIFI_CONNECTION_TEST_MODE && count == 1)
		{
			Log.d("WIFI_CONN_TEST", "Dallevio wifi connected "+SidekickApp.WIFI_CONNECTION_COUNT++);
			Handler handler = new Handler();
			// Three seconds after the first image, the test cycle resets count and closes the
			// activity.
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					count = 0;
					finish();
				}
			}, 3000);
		}
	}
	
	public void onClipSavingCompleted()
	{
		super.onClipSavingCompleted();
	}
	
	protected void onMyVideosButtonClicked()
	{
	}
	
	private void onAllVideoButtonClicked()
	{
		DallevioActivityManager.getInstance().startBufferVideoActivity(this);
	}
	
	private void onCameraButtonClicked()
	{ 
		
		Log.d(TAG,"onCameraButtonClicked()");
		
		// Without a connection, a stored device type other than 0 or -1 allows a reconnect
		// attempt; otherwise the user gets the unable-to-connect dialog.
		if( !theApp.isHeadsetConnected())
		{
			int dallevioType = DallevioPreferenceManager.getDallevioDeviceType();
			if( dallevioType != 0 && dallevioType != -1 )
				theApp.requestConnection(false);
			else
				showUnableToConnectDialog();
		}
		else
		{	
			// Toggles recording. Starting also turns the preview stream off, and
			// onRecordingStatusChanged turns it back on once the headset confirms recording.
			if( theApp.isHeadsetRecording() )
			{
				theApp.requestRecord(false);
			}
			else
			{
				theApp.requestRecord(true);
				theApp.requestPlayCB(false);
			}
			// The spin wheel stays up until one of the recording started or stopped callbacks
			// calls stopSpinWheel.
			startSpinwheel(false,true);
		}
	}
	
	private void onInstantClipButtonClicked()
	{
		
		// Clips are requested only while recording; the button is also made unclickable when
		// recording stops.
		if( theApp.isHeadsetRecording() )
		{
						
			int startFrag,endFrag;
			endFrag=counter ;
			// The window covers up to 30 counter steps before the current one, clamped at 0; e.g.
			// counter 100 gives fragments 70 to 100, and counter 20 gives 0 to 20.
			if(counter-30 > 0)
			{
				startFrag=counter-30;

			}
			else
			{
				startFrag=0;

			}
			theApp.requestCreateNewClip(startFrag,endFrag,"");
			updateDialogMessage(getString(R.string.iclip_creation_in_progress));
		}
	}
	
	@Override
	public void onNewClipSaved( int clipId )
	{
		super.onNewClipSaved(clipId);
		
		// Saving a clip ends this screen through onEnd.
		onEnd();
		
	}
	
	@Override
	protected void initUI() 
	{
		setContentView(R.layout.buffer);
		
		updateTitleBar();
		
		// If no connection exists, the app either connects to the already chosen camera type or
		// sends the user to pick a device type first.
		if (!theApp.isHeadsetConnected()) 
		{
			if(theApp.isDallevioCameraTypeSelected())
				theApp.requestConnection(false);
			else
				DallevioActivityManager.getInstance().startChooseDeviceType(this, true);
		}

		// The camera type is set to the headset camera after the connection request is issued,
		// whatever the connection state.
		theApp.setCameraType(SidekickApp.CAMERA_TYPE.HEADSET_CAMERA);

		myBattery = new Batmobile((ImageButton) findViewById(R.id.statusbtnBattery),this);
		btnCamStatus=(ImageView)findViewById(R.id.rec_standby_image);
		
		recordingQualityControl = new RecordQualityControl( this, (LinearLayout)findViewById(R.id.cam_resolution_layout));
		recordingQualityControl.update(HeadsetStatus.getInstance().getVideoQuality());	
		
		
		recordingQualityText=(TextView) findViewById(R.id.recQualityTxt);

		

		btnCamOn_Off=(ImageButton)findViewById(R.id.btnCamOnOff);
		btnCamOn_Off.setOnClickListener(btnClickListener); 
		findViewById(R.id.light_mode_btn).setOnClickListener(btnClickListener);
		
		//always show preview
		((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.VISIBLE);
		DallevioPreferenceManager.setUserHSMode(1);
		if( theApp.isHeadsetConnected() )
			theApp.setMomentsMode();

		videoLength=(TextView)findViewById(R.id.videoLength);
	
		recordMode=(LinearLayout)findViewById(R.id.record_mode_layout);
		recordMode.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Leaving for the record screen while the buffer is recording needs confirmation.
				// OK opens the record activity and closes this one, and Cancel just dismisses the
				// dialog.
				boolean bufferRecording=HeadsetStatus.getInstance().isRecording();
				if(bufferRecording)
				{
					AlertDialog.Builder bufferAlert = new AlertDialog.Builder(BufferActivity.this);
					bufferAlert.setMessage(R.string.buffering_in_progress_msg);
					bufferAlert.setTitle(R.string.buffering_in_progress_title);
					bufferAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							DallevioActivityManager.getInstance().startRecordActivity(BufferActivity.this);
						    BufferActivity.this.finish();

						}
					});
					bufferAlert.setNegativeButton(R.string.cancelBtnText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
							dialog.dismiss();
						}
					});

					AlertDialog aAlert = bufferAlert.create();         
			        aAlert.show();  
				}
				else
				{
					DallevioActivityManager.getInstance().startRecordActivity(BufferActivity.this);
				    finish();
				}
			}
		});


		//browse all buffer videos
		viewBufferLayout = (LinearLayout) findViewById(R.id.View_buffer_layout);
		viewBufferLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onAllVideoButtonClicked();
			}
		});
		 
		//instant 30secs clip
		instantClipLayout=(LinearLayout)findViewById(R.id.instant_clip_layout);
		instantClipLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				onInstantClipButtonClicked();
			}
		});
		
		// Runs on every layout rebuild, so every view reflects the current headset state even
		// before any callback arrives.
		initialiseUIWithHeadsetState();

	}
	
	private void initialiseUIWithHeadsetState()
	{
		if( theApp.isHeadsetConnected() )
		{
			// Status is requested before the recording state, video length and battery are read
			// from the app.
			theApp.getStatus(); 
	
			onRecordingStatusChanged(theApp.isHeadsetRecording());
			
			updateVideoLength();
			
			((LinearLayout)findViewById(R.id.timeinfobarbuffer)).setVisibility(View.VISIBLE);
			
			myBattery.update(HeadsetStatus.getInstance().getBattery(), HeadsetStatus.getInstance().isCharging());

			// A clip save already in progress gets its progress dialog restored; otherwise, with
			// shareable clips waiting, the reconnect inquiry runs.
			if( theApp.isHeadsetSavingClip() )
			{
				theApp.requestClipInfo(0);
				theApp.getDialogHandler().showClipSavingProgressDialog(-1, ClipEntry.getSaveProgress());
			}
			else if( theApp.getStatusNumSharableClips()>0 )
			{
				theApp.InquireOnReconnect();
			}
			
			// If recording with no stream playing, a preview stream is requested at the quality
			// string "VIDEOQUALITY=00".
			if(theApp.getHeadsetStatus().isRecording() && !theApp.getHeadsetStatus().isPlaying()){
				theApp.setStreamingQuality("VIDEOQUALITY=00");
				theApp.requestPlayCB(true);
			}
			
			// The shutter overlay covers the preview whenever no stream is playing.
			if(theApp.getHeadsetStatus().isPlaying())
				findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
			else
				findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
			
			//disable view all buffers
        	if(theApp.getHeadsetStatus().isPlaying()){
				((TextView)findViewById(R.id.view_buffer_text)).setTextColor(Color.GRAY);
				viewBufferLayout.setClickable(false);
			}else{
				((TextView)findViewById(R.id.view_buffer_text)).setTextColor(Color.WHITE);
				viewBufferLayout.setClickable(true);
			}
        	
        	if( recordingQualityText  != null)
        	{
        		// The headset's current quality value is mapped to its list position, and the
        		// label at that index is shown.
        		int currentRecQualityIdx = recordingQualityControl.getRecordQualityValuePositionInList(theApp.getHeadsetStatus().getVideoQuality());
        		recordingQualityText.setText(recordingQualityControl.recordingQualityChoices[currentRecQualityIdx] );
        	}
			
		}
		else
		{
			((LinearLayout)findViewById(R.id.timeinfobarbuffer)).setVisibility(View.INVISIBLE);
			// Disconnected: the time bar and GL preview are hidden and only the shutter overlay
			// shows.
			findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
			((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
		}
	}
	
	private static final int BLINK_RATE = 1000; //1 second
	
	/**
	 * Applies a recording on/off state to the UI and preview, but only while connected. The
	 * preview stream follows the recording flag.
	 */
	private void onRecordingStatusChanged(boolean bufferRecording)
	{
		if (theApp.isHeadsetConnected()) 
		{
			theApp.requestPlayCB(bufferRecording);
			if( bufferRecording )
			{
				theApp.requestGetCamParams();
				if( scheduler != null )
				{
					scheduler.removeCallbacks(updateRecordTimer);
					scheduler.post(updateRecordTimer);
				}
				((ImageButton)findViewById(R.id.btnCamOnOff)).setImageResource(R.drawable.on_button);
				((LinearLayout) findViewById(R.id.instant_clip_layout)).setClickable(true);
				((TextView) findViewById(R.id.instant_clip_text)).setTextColor(Color.WHITE);
				if(recordingQualityControl != null )
				{
					// Quality selection is locked while recording and unlocked when recording
					// stops.
					recordingQualityControl.setEnabled(false);
					((TextView)findViewById(R.id.resolution_text)).setTextColor(Color.GRAY);
				}

				recBtnBlinkHandler.removeCallbacks(blinkRecordButton);
				recBtnBlinkHandler.post(blinkRecordButton);
			} 
			else 
			{
				if( scheduler != null )
					scheduler.removeCallbacks(updateRecordTimer);
				// Stopping clears camOnTime so the next recording's timer starts from zero, and
				// blanks the timer and length texts.
				camOnTime = 0;

				((TextView)findViewById(R.id.statusTimer)).setText("");
				videoLength.setText("");
				((ImageButton)findViewById(R.id.btnCamOnOff)).setImageResource(R.drawable.off_button);
				((LinearLayout) findViewById(R.id.instant_clip_layout)).setClickable(false);
				((TextView) findViewById(R.id.instant_clip_text)).setTextColor(Color.GRAY);
				if(recordingQualityControl != null )
				{
					recordingQualityControl.setEnabled(true);
					((TextView)findViewById(R.id.resolution_text)).setTextColor(Color.WHITE);
				}
				
				recBtnBlinkHandler.removeCallbacks(blinkRecordButton);				
			}
		}
	}

	private void updateVideoLength()
	{
		// The buffered span in seconds is the headset's seconds counter minus its oldest
		// timestamp.
		long totaltime= (theApp.getStatusSecondsCounter() - theApp.getStatusOldestTimestamp());
		String endTimeTxt = String.format(this.getString(R.string.capture_video_length), convertSeconds(totaltime));
		videoLength.setText(endTimeTxt);
		
	}
	
	/**
	 * Returns hours and minutes only, and seconds are dropped. A positive value under 60 returns
	 * an empty string; so does 0, through the else branch with zero hours and minutes. For
	 * example, 3725 s gives 1 hour and remainder 125, so 2 minutes, and produces "1" plus
	 * label_hr, then ", ", then "2" plus label_mins.
	 */
	public String convertSeconds(long totalSecs)
    {
        String retval = "";
        
		StringBuffer buf = new StringBuffer();
        if (totalSecs < 60 && totalSecs >0) {
        	retval ="";
        } else {
	        int hours = (int)(totalSecs / 3600);
	        int remainder = (int)(totalSecs % 3600);
	        int minutes = remainder / 60;
	
	        String hr = null;
	        String min = null;
	        if (hours == 1) {
	            hr = "1" + this.getString(R.string.label_hr);
	        } else if (hours > 0) {
	            hr = hours + this.getString(R.string.label_hrs);
	        }
	        if (minutes == 1) {
	            min = "1"+ this.getString(R.string.label_min);
	        } else if (minutes > 1) {
	            min = minutes + this.getString(R.string.label_mins);
	        }
	
	        
	        // The ", " separator follows the hours even when minutes are 0, e.g. 3600 s gives "1"
	        // plus label_hr followed by ", ".
	        if (hr != null) {
	            buf.append(hr).append(", ");
	        }
	        if (min != null) {
	            buf.append(min);
	        }
	        
	        retval = buf.toString();
        }
        return retval;
    }
	
	@Override
	protected void handleResponseMessage(Message msg) 
	{

	}
	
	
	@Override
	protected void onDeviceConnectionResetMessageCancelled()
	{
		super.onDeviceConnectionResetMessageCancelled();
		finish();
	}

	@Override
	protected MyGLSurfaceView getGlSurfaceView()
	{
		return (MyGLSurfaceView)findViewById(R.id.draw);
	}


	@Override
	public void onLightModeChanged(int lightingMode)
	{
		super.onLightModeChanged(lightingMode);
		// A fresh Lighting helper is built for each change to redraw the light-mode button icon.
		new Lighting(this, (ImageView) findViewById(R.id.light_mode_btn)).update(lightingMode);
	}
	
	@Override
	public void onBatteryLevelChanged( int percent )
	{
		super.onBatteryLevelChanged(percent);
		
		myBattery.update(HeadsetStatus.getInstance().getBattery(), HeadsetStatus.getInstance().isCharging());
	}

	@Override
	public void onRecordingStarted()
	{
		super.onRecordingStarted();
		
		// Start recording in preview as well.
		onRecordingStatusChanged(true);

		// The recording callbacks here and below all sync the UI through onRecordingStatusChanged,
		// then dismiss the spin wheel started in onCameraButtonClicked.
		stopSpinWheel();
    }
	
	@Override
	public void onRecordingStarted_ButtonPressed()
	{
		super.onRecordingStarted_ButtonPressed();

		onRecordingStatusChanged(true);

		stopSpinWheel();
	}
	
	@Override 
	public void onRecordingStopped_ButtonPressed()
	{
		super.onRecordingStopped_ButtonPressed();
		
		//stop record in preview as well.
		onRecordingStatusChanged(false);

		stopSpinWheel();
	}

	@Override
	public void onRecordingStopped()
	{
		super.onRecordingStopped();
		
		//stop record in preview as well.
		onRecordingStatusChanged(false);
		
		stopSpinWheel();
	}

	
	@Override
	public void onPlayStarted()
	{
		super.onPlayStarted();
		// Once a stream plays, the shutter overlay is hidden to reveal the GL view, and buffer
		// browsing is disabled until play stops.
		findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.draw).setVisibility(View.VISIBLE);
		
		//disable view all buffers
		((TextView)findViewById(R.id.view_buffer_text)).setTextColor(Color.GRAY);
		viewBufferLayout.setClickable(false);
	}

	@Override
	public void onPlayStopped()
	{
		super.onPlayStopped();
		findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.draw).setVisibility(View.INVISIBLE);
		
		//enable view all buffers
		((TextView)findViewById(R.id.view_buffer_text)).setTextColor(Color.WHITE);
		viewBufferLayout.setClickable(true);
	}

	@Override
	public void onCamOnTimeChanged( int seconds )
	{
		super.onCamOnTimeChanged( seconds );
		// Overwrites the local count with the headset's value, which corrects any drift from the
		// one-second ticks.
		camOnTime= seconds;
	}

	public void onLightModeButtonClicked()
	{
		// The light-mode dialog opens only while recording; otherwise the click does nothing.
		if( theApp.isHeadsetRecording() )
		{
			Lighting lightModeHandler = new Lighting(this);
			lightModeHandler.showLightmodeDialog();
		}
	}


	/**
	 * Once started, it reposts itself every 1000 ms of uptime. Each tick adds one second to
	 * camOnTime and refreshes both the timer and the buffered video length, until removeCallbacks
	 * cancels it.
	 */
	Runnable updateRecordTimer=new Runnable()
	{
		
		@Override
		public void run()
		{
			camOnTime++; 
			 
			((TextView)findViewById(R.id.statusTimer)).setText(FormatUtilities.formatIntoHHMMSS(camOnTime));
			
			updateVideoLength();

			scheduler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
		}
	};
	
	private Runnable blinkRecordButton = new Runnable()
	{
		// Let's blink the image after each 1000 mSeconds;
		public void run()
		{
			// Toggles only between VISIBLE and INVISIBLE. A GONE view is left unchanged, but the
			// runnable keeps rescheduling.
			if (btnCamStatus.getVisibility() == View.VISIBLE)
			{
				btnCamStatus.setVisibility(View.INVISIBLE);
			}
			else if(btnCamStatus.getVisibility() == View.INVISIBLE )
			{
				btnCamStatus.setVisibility(View.VISIBLE);
			}
			recBtnBlinkHandler.postAtTime(this, SystemClock.uptimeMillis() + BLINK_RATE);
		}
	};
	
	private TextView recordingQualityText;
	private TextView videoLength;

	private View.OnClickListener btnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(final View view) 
		{

			// A shared listener is dispatched by view id. Only the camera on/off and light mode buttons act.
			int i = view.getId();
			if (i == R.id.btnCamOnOff) 
			{
				onCameraButtonClicked();
			}  
			else if (i == R.id.light_mode_btn)
			{
				onLightModeButtonClicked();
			}
		}
	};
	
	private ImageButton btnCamOn_Off;
	private ImageView btnCamStatus;
	private LinearLayout instantClipLayout;
	private LinearLayout recordMode;
	private Batmobile myBattery;
	private LinearLayout viewBufferLayout;
	private Handler scheduler;

	private RecordQualityControl recordingQualityControl;
	
	@Override
	public void onVideoQualityChanged(int videoQuality)
	{
		super.onVideoQualityChanged(videoQuality);
		
		if( recordingQualityControl != null )
		{
			// The control is updated with the reported value, while the label below is looked up
			// from the headset status's current quality.
			recordingQualityControl.update(videoQuality);
			
			if( recordingQualityText  != null)
        	{
        		int currentRecQualityIdx = recordingQualityControl.getRecordQualityValuePositionInList(theApp.getHeadsetStatus().getVideoQuality());
        		recordingQualityText.setText(recordingQualityControl.recordingQualityChoices[currentRecQualityIdx] );
        	}
		}
		
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar tb)
	{
		tb.setVisibleItem(R.id.tc_home, this);
		tb.setVisibleItem(R.id.tc_menu, this);
		tb.setTitle(getString(R.string.capture_buffer));
		return super.onCreateTitleMenu(tb);
	}
	
	@Override
	public void onNewVideoStatus(int counter, long tod, int tz) 
	{

		super.onNewVideoStatus(counter, tod,tz);
		// Stored for the instant-clip window.
		this.counter = counter;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus while recording without a stream, the preview stream
		// is requested again.
		if(hasFocus && theApp.isHeadsetRecording() && !theApp.isHeadsetPlaying()){
			theApp.setStreamingQuality("VIDEOQUALITY=00");//do it all the time.
			theApp.requestPlayCB(true);
		}
	}
	
	@Override
	protected int getRightScreenLayoutId() 
	{
		return R.layout.bufferoptions;
	}
	
	@Override
	public void onPageSelected(int page) 
	{
		// The GL preview shows only on the main page, with a connected headset that is recording;
		// in every other case the shutter overlay shows.
		if( page != mPageAdapter.mainPage)
		{
			((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
			findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
		}
		else 
		{
			if( !theApp.isHeadsetConnected() )
			{
				findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
				((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
			}
			else if( theApp.isHeadsetRecording() )
			{
				findViewById(R.id.shutterviewLayout).setVisibility(View.INVISIBLE);
				((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.shutterviewLayout).setVisibility(View.VISIBLE);
				((MyGLSurfaceView)findViewById(R.id.draw)).setVisibility(View.INVISIBLE);
			}
		}
			
		super.onPageSelected(page);
	}
	 
	@Override
	protected void onUnabletoConnectOK()
	{
		super.onUnabletoConnectOK();
		finish();
	}
	

}
