/*
 * Lets the user mark a start and an end point on a timeline window of recorded video, then save
 * that span as a clip. The timeline's progress is relative to the window, so each request to
 * theApp adds m_TimeBarOffSet to get an absolute position; the offset, window length and initial
 * playhead come from the launching intent's extras in initialiseUI. The save button drives a
 * three-step state machine (initialised, start marked, end marked): UpdateUI sets its label, and
 * the click handler reads that label back to pick the next state. Playback callbacks from the base
 * activity update lastAction and the speed labels, and updateVideoStatus moves the playhead and
 * stops playback at the window's edges.
 */
package com.dallevio.looxcieapp.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallevio.looxcieapp.android.channel.btChannel;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class NewClipActivity extends DallevioViewfinderActivity
{
	private final String TAG			   = "Dallevio:NewClipActivity";

	/**
	 * Keys for the intent extras read in initialiseUI; a launching activity must supply them, or
	 * getInt returns 0 for each.
	 */
	public static String START_OFFSET = "start_point_offset";
	public static String INTIAL_PLAYHEAD_OFFSET = "Current_progress";
	public static String TIMEBAR_LENGTH = "Time_Bar_length";
	public static String OLD_TIME_STAMP = "old_time_stamp";
	public static String ALL_VIDEO_PROGRESS = "all_vdeo_progress";
	public static int m_AllVideo_Progress;
	public btChannel m_ThisChannelInst;


	private static final int STATE_CLIP_INTIALISED = 0;
	private static final int STATE_CLIP_START_MARKED = 1;
	private static final int STATE_CLIP_END_MARKED = 2;

	/**
	 * Window length in timeline units; used as the seek bar maximum and, added to m_TimeBarOffSet,
	 * as the absolute end of the window.
	 */
	private int m_timeBarlength;
	private int currentState = 0;
	private TextView endTimetxt;
	private TextView beginTimetxt;
	private TextView SpeedTextView;
	private TextView ffSpeedTxt;
	private TextView rewindSpeedTxt;
	private DallevioSlideBar timeline;
	private TextView thumbtxt;
	private LinearLayout mediaControlLayout;
	private FrameLayout drawViewLayout;
	private LinearLayout mediaCntrlPanel;
	private Button saveBtn;
	private Button discardBtn;
	private String backBtnTxt;
	private String discardBtnTxt;
	private ToggleButton playBtn;
	private ToggleButton rewindBtn;
	private ToggleButton forwardBtn;
	// Last playback request: 10 play, 11 fast forward, 12 rewind, 14 stopped
	private int lastAction = 14;
	private int m_Intial_PlayHeadPos;
	private Handler getFrameHandler = new Handler();
	/**
	 * Absolute position that timeline progress 0 stands for.
	 */
	private int m_TimeBarOffSet;
	private String saveBtnText;
	private String startBtnText;
	private String endBtnText;
	private SimpleDateFormat timeFormatter;
	private boolean isPrevewingClip;



	/**
	 * While the user drags, playback is stopped and frames are polled at the thumb position; on
	 * release the polling stops and restartLastAction jumps to the new position and resumes
	 * whatever was running before.
	 */
	private SeekBar.OnSeekBarChangeListener timeLineChangeListner = new SeekBar.OnSeekBarChangeListener() 
	{

		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			Log.d(TAG,"Removing updateframe call backs ");
			getFrameHandler.removeCallbacks(UpdateFrameTask);
			restartLastAction();
		}

		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			theApp.requestPlayCB(false);
			getFrameHandler.removeCallbacks(UpdateFrameTask);
			// Clearing first keeps a second touch from starting a second polling loop; the first
			// frame request comes 300 ms after the touch starts.
			getFrameHandler.postDelayed(UpdateFrameTask, 300);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			timeline.looxiceProgressChanged(progress);
			if(timeline.getClipStartTime() >-1)
			{
				int diffTime = timeline.getProgress() - timeline.getClipStartTime();
				if(diffTime <0)
				{
					diffTime =0;
				}
				endTimetxt.setText(timeFormatter.format(diffTime* 1000));
			}
		}
	};
	/**
	 * Asks for the frame at the current absolute position and re-posts itself every 300 ms until
	 * onStopTrackingTouch removes it.
	 */
	private Runnable UpdateFrameTask = new Runnable() {

		public void run() 
		{
			theApp.requestGetFrameCB(timeline.getProgress() + m_TimeBarOffSet);
			getFrameHandler.postAtTime(this,SystemClock.uptimeMillis() + 300);
		}
	};

	public void onCreate(Bundle icicle) 
	{
		Log.d(TAG, "NewClipActivity.onCreate()");
		super.onCreate(icicle);
	}

	public void onPause()
	{
		super.onPause();
		stopPlayingCB();
	}

	public void onResume() 
	{
		Log.d(TAG, "NewClipActivity.onResume()");
		super.onResume();
		timeline.setIsNewClipMode(true);
		timeline.invalidate();
		// A clip with no start mark is reset to the initialised state; otherwise the existing
		// marks are kept.
		initClip();
	}

	public void onChannelImage()
	{
		super.onChannelImage();
		renderImage();
	}

	public void initClip() 
	{
		if(timeline.getClipStartTime() ==-1)
		{
			currentState = STATE_CLIP_INTIALISED;
			UpdateUI();
		}
		else
		{
			// With marks already set, only a frame at the window's absolute end is fetched, so the
			// view is not blank.
			theApp.requestGetFrameCB(m_TimeBarOffSet + m_timeBarlength);
		}
		Log.d(TAG, "Inside initClip ,Updating new clip controls");
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			int currentPlayHeadPostion = m_TimeBarOffSet + timeline.getProgress();
			if (v == saveBtn)
			{
				// The branch is chosen by which label string UpdateUI last set on the button, so
				// label text and state must stay in step.
				if (saveBtn.getText() == startBtnText) 
				{
					currentState = STATE_CLIP_START_MARKED;
					UpdateUI();
				} 
				else
					if (saveBtn.getText() == endBtnText) 
					{
						currentState = STATE_CLIP_END_MARKED;
						UpdateUI();
					} 
					else
						if (saveBtn.getText() == saveBtnText) 
						{
							if (theApp.isHeadsetPlaying())
							{
								stopPlayingCB();
							}
							// The marks are relative to the window and are shifted to absolute
							// positions before the save dialog gets them.
							int clipStart = timeline.getClipStartTime() + m_TimeBarOffSet;
							int clipEnd = timeline.getClipEndTime() + m_TimeBarOffSet;
							theApp.getDialogHandler().showClipSavingProgressDialog(clipStart,clipEnd);

						}

			} 

			else
				if (v == playBtn) 
				{
					ffSpeedTxt.setText("");
					rewindSpeedTxt.setText("");
					
					if (playBtn.isChecked())
					{
						theApp.requestPlayCBTimestamp(currentPlayHeadPostion);
						lastAction = 10;
					} 
					else 
					{
						stopPlayingCB();
						
					}
				} 

				else
					if (v == rewindBtn)
					{
						// Rewind is sent only when the timeline allows it; otherwise the click
						// changes nothing here.
						if(timeline.isRewindPossible())
						{
							theApp.requestPlayRewind(0);
							setPlayDirection(2);
							setPlaySpeed(theApp.getPlaybackStatus().getSpeed());
							lastAction = 12;
							SpeedTextView = rewindSpeedTxt;
						}
					} 

					else
						if (v == forwardBtn) 
						{
							theApp.requestPlayFF(0);
							setPlayDirection(1);
							setPlaySpeed(theApp.getPlaybackStatus().getSpeed());
							lastAction = 11;
							SpeedTextView = ffSpeedTxt;
						} 

						else
							if (v == discardBtn) 
							{
								endTimetxt.setText("");
								if (theApp.isHeadsetPlaying()) 
								{
									stopPlayingCB();
								}
								// The back label appears after a start is marked and returns to
								// the initialised state; with no start mark, discard closes the
								// screen.
								if (discardBtn.getText() == backBtnTxt) 
								{
									currentState = STATE_CLIP_INTIALISED;
									UpdateUI();
								} 
								else
									if (timeline.getClipStartTime() < 0) 
									{
										finish();
									} 
									else 
									{
										currentState = STATE_CLIP_INTIALISED;
										UpdateUI();
									}
							}
		}
	};


	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
	{
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

	public void onNewVideoStatus(int counter, long tod, int tz)
	{
		super.onNewVideoStatus(counter, tod, tz);
		updateVideoStatus(counter,tod*1000,tz);
	}
	public void onPlayDirectionChanged(int playDirection)
	{
		super.onPlayDirectionChanged(playDirection);
		setPlayDirection(playDirection);
	}

	public void onPlaySpeedChanged(int playSpeed)
	{
		super.onPlaySpeedChanged(playSpeed);
		setPlaySpeed(playSpeed);
	}

	public void onPlayEndNotification()
	{
		super.onPlayEndNotification();
		onStopRequested();
	}

	public void onPlayStopRequested()
	{
	    super.onPlayStopRequested();
		onStopRequested();
	}
	public void onPlayLocationChanged(int playLocation)
	{
		super.onPlayLocationChanged(playLocation);
		onPlayLoacationChanged(playLocation);
	}	 

	/**
	 * counter is absolute. With offset 100 and length 60, counter 170 stops playback and pins the
	 * thumb at max, counter 90 stops it and sets 0, and counter 130 while playing moves the thumb
	 * to 30.
	 */
	private void updateVideoStatus(int counter,long tod,int tz)
	{
		if(counter >= (m_TimeBarOffSet+m_timeBarlength))
		{
			stopPlayingCB();
			timeline.setProgress(timeline.getMax());
		}
		if(counter < m_TimeBarOffSet)
		{
			stopPlayingCB();
			timeline.setProgress(0);
		}
		// When stopped, -1 is passed as progress, so only the time of day is updated.
		if(lastAction == 14)
		{
			timeline.setNewClipProgressAndTOD(-1, tod, SideKickUtilities.getTimeZoneFromDallevioIndex(tz));
		}
		else
		{
			timeline.setNewClipProgressAndTOD(counter - m_TimeBarOffSet, tod, SideKickUtilities.getTimeZoneFromDallevioIndex(tz));
		}
		// While previewing, reaching the clip end sends the playhead back to the clip start.
		if(isPrevewingClip && counter >= (m_TimeBarOffSet+timeline.getClipEndTime()))
		{
			timeline.moveToClipStart();
		}
		timeline.getMax();

	}

	private void initialiseUI() 
	{

		setContentView(R.layout.new_clip);
		Bundle extras = getIntent().getExtras();
		m_TimeBarOffSet = extras.getInt(START_OFFSET);
		m_timeBarlength = extras.getInt(TIMEBAR_LENGTH);
		m_Intial_PlayHeadPos = extras.getInt(INTIAL_PLAYHEAD_OFFSET);
		m_AllVideo_Progress = extras.getInt(ALL_VIDEO_PROGRESS);
		saveBtnText = getString(R.string.saveBtnText);
		startBtnText = getString(R.string.startBtnText);
		endBtnText = getString(R.string.endBtnText);
		backBtnTxt = getString(R.string.backBtnText);
		discardBtnTxt = getString(R.string.discardBtnText);
		ffSpeedTxt = (TextView) findViewById(R.id.fw_speed_txt);
		rewindSpeedTxt = (TextView) findViewById(R.id.rw_speed_txt);
		discardBtn = (Button) findViewById(R.id.quick_clip_btn);
		saveBtn = (Button) findViewById(R.id.newclip);
		playBtn = (ToggleButton) findViewById(R.id.play);
		rewindBtn = (ToggleButton) findViewById(R.id.rewind);
		forwardBtn = (ToggleButton) findViewById(R.id.ff);
		thumbtxt = (TextView) findViewById(R.id.thumb_txt);
		timeline = (DallevioSlideBar) findViewById(R.id.seek_allvideo);
		endTimetxt = (TextView) findViewById(R.id.end_time_txt);
		beginTimetxt = (TextView) findViewById(R.id.begin_time_txt);
		mediaControlLayout = (LinearLayout) findViewById(R.id.mediacontrols);
		drawViewLayout = (FrameLayout) findViewById(R.id.drawviewLayout);
		mediaCntrlPanel = (LinearLayout) findViewById(R.id.mediaPanel);

		saveBtn.setOnClickListener(onButtonClick);
		playBtn.setOnClickListener(onButtonClick);
		rewindBtn.setOnClickListener(onButtonClick);
		forwardBtn.setOnClickListener(onButtonClick);
		discardBtn.setOnClickListener(onButtonClick);
		drawViewLayout.setOnTouchListener(mediaControlTouchListner);
		mediaCntrlPanel.setOnTouchListener(mediaControlTouchListner);
		timeline.intialise(true);
		timeline.setOnSeekBarChangeListener(timeLineChangeListner);
		timeline.setIsNewClipMode(true);
		// GMT keeps the millisecond durations from being shifted by the device's time zone, so
		// they format as elapsed time.
		timeFormatter = new SimpleDateFormat("H:mm:ss ");
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		timeline.setThumbTextView(thumbtxt);
		endTimetxt.setText("");
		beginTimetxt.setText("");
		restrictOrientaion(MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN);
	}

	private View.OnTouchListener mediaControlTouchListner = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			// A tap released on the video area toggles the control panel; returning true consumes
			// every event on both views.
			if(event.getAction() ==MotionEvent.ACTION_UP && v ==drawViewLayout)
			{
				if(mediaCntrlPanel.getVisibility() == View.INVISIBLE)
				{
					mediaCntrlPanel.setVisibility(View.VISIBLE);
				}
				else
				{
					mediaCntrlPanel.setVisibility(View.INVISIBLE);
				}
			}
			return true;
		}
	};

	@Override
	protected void handleResponseMessage(Message msg)
	{
	}

	protected MyGLSurfaceView getGlSurfaceView() 
	{
		return (MyGLSurfaceView) findViewById(R.id.draw);
	}

	protected void initUI() 
	{
		initialiseUI();
	}

	public void UpdateUI() 
	{


		switch (currentState) 
		{
		// Resets the marks, restores the window range and initial playhead, and fetches the frame
		// at that absolute position.
		case STATE_CLIP_INTIALISED:
			timeline.intialise(true);
			isPrevewingClip = false;
			timeline.setMax(m_timeBarlength);
			timeline.setProgress(m_Intial_PlayHeadPos);
			theApp.requestGetFrameCB(m_TimeBarOffSet + timeline.getProgress());

			playBtn.setVisibility(View.VISIBLE);
			saveBtn.setText(startBtnText);
			beginTimetxt.setVisibility(View.VISIBLE);
			discardBtn.setText(discardBtnTxt);
			mediaControlLayout.setVisibility(LinearLayout.VISIBLE);
			break;
		// Playback stops before the start is fixed at the current progress, and the elapsed label
		// starts at 0:00:00.
		case STATE_CLIP_START_MARKED:
			stopPlayingCB();
			timeline.enableStartAdjust(false);
			timeline.setClipStartPoint();
		
			saveBtn.setText(endBtnText);
			rewindBtn.setVisibility(LinearLayout.VISIBLE);

			endTimetxt.setText(timeFormatter.format(0));
			beginTimetxt.setVisibility(LinearLayout.INVISIBLE);
			discardBtn.setText(backBtnTxt);
			break;
		case STATE_CLIP_END_MARKED:
			stopPlayingCB();
			timeline.enableStopAdjust(false);
			saveBtn.setText(saveBtnText);
			timeline.setClipEndPoint();
			// Duration of the marked clip: end at 80 and start at 30 give 50 s, shown as 0:00:50.
			int diffTime = timeline.getProgress() - timeline.getClipStartTime();
			endTimetxt.setVisibility(LinearLayout.VISIBLE);
			endTimetxt.setText(timeFormatter.format(diffTime * 1000));
			mediaControlLayout.setVisibility(LinearLayout.INVISIBLE);
			break;

		}
	}
	/**
	 * Clears the previous direction's speed label, then picks the rewind label for direction 2 and
	 * the forward label for any other value.
	 */
	private void setPlayDirection(int playDir)
	{
		if(SpeedTextView != null)
		{
			SpeedTextView.setText("");
		}
		// 2 is the rewind direction
		if (playDir == 2)
		{
			SpeedTextView = rewindSpeedTxt;
		} 
		else
		{
			SpeedTextView = ffSpeedTxt;
		}

	}

	/**
	 * Both labels are cleared; a speed of 2 or more is shown as, for example, 4x on the current
	 * direction's label, and the play button is shown checked.
	 */
	private void setPlaySpeed(int speed) 
	{
		if (SpeedTextView != null) 
		{
			rewindSpeedTxt.setText("");
			ffSpeedTxt.setText("");
			if(speed > 1)
			{
				SpeedTextView.setText(speed + "x");
				playBtn.setChecked(true);
				playBtn.invalidate();
				SpeedTextView.invalidate();
			}
		}
	}
	/**
	 * Locations 0 and 1 are recorded as normal play; other values leave lastAction unchanged.
	 */
	private void onPlayLoacationChanged(int location) 
	{
		switch (location)
		{
		case 0:
		case 1:
			lastAction = 10;
			break;
		default:
			break;
		}
	}


	private void onStopRequested()
	{
		if (SpeedTextView != null)
		{
			SpeedTextView.setText("");
		}
		playBtn.setChecked(false);
		playBtn.invalidate();
		lastAction = 14;
	}

	/**
	 * Jumps the headset to the thumb's absolute position, then repeats the last request: a frame
	 * fetch when stopped, play from that point, or fast forward or rewind at the current speed.
	 */
	private void restartLastAction() 
	{	
		int realProgress = timeline.getProgress() + m_TimeBarOffSet;
		theApp.requestJumpOnCB(realProgress);
		if (lastAction == 14) 
		{
			theApp.requestGetFrameCB(realProgress);
			Log.d(TAG, "Getting frame from time " + realProgress);
			playBtn.setChecked(false);
			playBtn.invalidate();
		}
		if (lastAction == 10) 
		{
			theApp.requestPlayCBTimestamp(realProgress);
			playBtn.setChecked(true);
			playBtn.invalidate();
		}
		if (lastAction == 11) 
		{
			theApp.requestPlayFF(theApp.getPlaybackStatus().getSpeed());
		}
		if (lastAction == 12)
		{
			theApp.requestPlayRewind(theApp.getPlaybackStatus().getSpeed());
		}
	}


	/**
	 * The stop request is sent only if the headset reports playing, but the UI and lastAction are
	 * reset either way.
	 */
	private void stopPlayingCB()
	{
		playBtn.setChecked(false);
		ffSpeedTxt.setText("");
		rewindSpeedTxt.setText("");
		if (theApp.isHeadsetPlaying()) 
		{
			theApp.requestPlayCB(false);
		}
		lastAction = 14;
	}
	
	/**
	 * Closes this screen with RESULT_OK and request code 205 once the clip has been created.
	 */
	public void newCustomClipCreated(int clip_id)
	{
		Log.d(TAG, "newCustomClipCreated :- " + clip_id);
		finishThisActivity(RESULT_OK, 205);
	}
}
