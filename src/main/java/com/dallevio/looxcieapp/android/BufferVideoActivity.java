/*
 * Plays back the headset's circular video buffer on a GL surface, with a timeline, play/pause,
 * fast-forward, rewind, new-clip and delete-all controls. Timeline progress is kept at 100 units
 * per buffer second, counted from the oldest buffered timestamp, and calculateProgress and
 * getScaledSeconds convert between that scale and buffer seconds. Clicks and seek-bar events send
 * requests through theApp, and status callbacks from the base class move the timeline, update the
 * speed label or stop playback. lastAction records the current mode so restartLastAction can
 * resume it after a seek or a cancelled delete.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class BufferVideoActivity extends DallevioViewfinderActivity implements View.OnClickListener {
	private static final String TAG = "DallevioVideoActivity";
	/**
	 * Timeline units per buffer second: a position 5 seconds after the oldest timestamp maps to
	 * progress 500.
	 */
	private static final int PROGRESS_SCALE_FACTOR = 100;
	/**
	 * Main-thread handler that repeats UpdateFrameTask while the user drags the timeline.
	 */
	private Handler getFrameHandler = new Handler();
	private DallevioSlideBar timeLine;
	/**
	 * Holds one of the ACTION_* values, so status callbacks know whether to move the timeline and
	 * restartLastAction knows what to resume.
	 */
	private int lastAction;
	/**
	 * New-clip window limits, in the same buffer-second units that calculateProgress returns.
	 */
	private static final int NEW_CLIP_MAX_TIMELINE = 3000;
	private static final int NEW_CLIP_START_PADDING = 600;
	/**
	 * Set by restartLastState so the next status callback moves the timeline even while paused;
	 * onVideoStatusChanged clears it after that one callback.
	 */
	private boolean forceTimeLineProgressChange = false;
	private MyGLSurfaceView myDrawable;
	private SimpleDateFormat timeFormatter;
	private TextView playSpeedTextView;
	/**
	 * Buffer position captured in onPause and replayed by restartLastState.
	 */
	private int lastSavedProgress;

	public static final int ACTION_PLAY = 10;
	public static final int ACTION_FF = 11;
	public static final int ACTION_REWIND = 12;
	public static final int ACTION_PAUSE = 14;
	
	public static final String HS_TIME_ZONE = "time_zone";
	public static final String HS_FRAME_TOD = "frame_tod";
	public static final String HS_SECONDS_COUNTER = "seconds_counter";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate()");
		// GMT with no offset makes a millisecond duration format as elapsed time, e.g. 3725000 ms
		// gives "1:02:05 " instead of a value shifted by the local zone.
		timeFormatter = new SimpleDateFormat("H:mm:ss ");
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the frame at the current position so the surface shows a still image on return.
		theApp.requestGetFrameCB(calculateProgress());
		
		Log.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// Saved before playback stops so restartLastState can jump back to the same place.
		lastSavedProgress = calculateProgress();
		// We should not stop if not headset connecdted
		if (theApp.isHeadsetConnected()) {
			theApp.requestPlayCB(false);
		}
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

	/* Intialise the component in the UI : Called from initUI() */
	private void intialiseComponents() {
		Log.d(TAG, "intialiseComponents()");
		
		// The layout has to be set before any of the findViewById lookups below.
		setContentViewHideRightMenu(R.layout.all_video);
		
		myDrawable = (MyGLSurfaceView) findViewById(R.id.draw);
		myDrawable.init();
		theApp.requestUpdatedStatus();
		timeLine = (DallevioSlideBar) findViewById(R.id.seek_allvideo);
		timeLine.intialise(false);
		timeLine.setOnSeekBarChangeListener(timeLineChangeListner);

		// Adding touch listner
		FrameLayout drawviewLayout = (FrameLayout) findViewById(R.id.drawviewLayout);
		drawviewLayout.setOnTouchListener(mediaControlTouchListner);
		LinearLayout mediaLayout = (LinearLayout) findViewById(R.id.mediaPanel);
		mediaLayout.setOnTouchListener(mediaControlTouchListner);

		((DallevioSlideBar) findViewById(R.id.seek_allvideo)).setThumbTextView((TextView) findViewById(R.id.thumb_txt));

		// Adding listner to the play back control buttons
		((Button) findViewById(R.id.newclip)).setOnClickListener(this);
		((ToggleButton) findViewById(R.id.ff)).setOnClickListener(this);
		((ToggleButton) findViewById(R.id.rewind)).setOnClickListener(this);
		((ToggleButton) findViewById(R.id.play)).setOnClickListener(this);

		((ToggleButton) findViewById(R.id.play)).setChecked(false);
		((Button) findViewById(R.id.quick_clip_btn)).setVisibility(View.INVISIBLE);

		// Video counts as available only when the seconds counter is above 1; otherwise the
		// controls are disabled and the no-video text is shown.
		updateMediaPanelComponets(theApp.getStatusSecondsCounter() > 1);
		
		// Sets the end-time label and the timeline maximum from the current counter.
		onSecondsCounterChanged(theApp.getStatusSecondsCounter());
		
		// Shows the frame at the current position and moves the buffer there; starting in
		// ACTION_PAUSE keeps status callbacks from moving the timeline until play is pressed.
		theApp.requestGetFrameCB(calculateProgress());
		theApp.requestJumpOnCB(calculateProgress());
		lastAction = ACTION_PAUSE;
		restrictOrientaion(MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN);
		findViewById(R.id.shutterviewLayout).setVisibility(View.GONE);
	}
	
	/**
	 * Forces the next status update to move the timeline, then resumes lastAction from the
	 * position saved in onPause.
	 */
	public void restartLastState() {
		forceTimeLineProgressChange = true;
		restartLastAction(lastSavedProgress);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		// The item id Menu.FIRST + 40 must match the case in onOptionsItemSelected.
		menu.add(4, Menu.FIRST + 40, 0, R.string.menu_delete_allvideo).setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean return_code;
		switch (item.getItemId()) {
		case Menu.FIRST + 40:
			deleteteAllVideo();
			return_code = true;
			break;
		default:
			return_code = super.onOptionsItemSelected(item);
		}
		return return_code;
	}

	@Override
	public void onPlayDirectionChanged(int playDirection) {
		super.onPlayDirectionChanged(playDirection);
		setPlayDirection(playDirection);
	}

	@Override
	public void onPlaySpeedChanged(int playSpeed) {
		super.onPlaySpeedChanged(playSpeed);
		setPlaySpeed(playSpeed);
	}

	@Override
	public void onPlayLocationChanged(int playLocation) {
		super.onPlayLocationChanged(playLocation);
		setPlaybackLocation(playLocation);
	}

	@Override
	public void onNewVideoStatus(int counter, long tod, int tz) {
		super.onNewVideoStatus(counter, tod, tz);
		// tod is scaled by 1000 here and onVideoStatusChanged passes it on to the timeline
		// unchanged.
		onVideoStatusChanged(counter, tod * 1000, tz);
	}

	@Override
	public void onPlayEndNotification() {
		super.onPlayEndNotification();
		onPlayBackReachBufferEnd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			onPlaybackStatusChanged();
			break;
		case R.id.rewind:
			onREWButtonClick();
			break;
		case R.id.ff:
			onFFButtonClick();
			break;
		case R.id.newclip:
			onNewClipButtonClick();
			break;
		}
	}

	/**
	 * Acts on the play toggle's current checked state, which a click has already flipped or a
	 * caller has just set. When checked at the end of the timeline, play is refused and the toggle
	 * unchecked; otherwise playback starts from the current position. When unchecked, playback
	 * stops.
	 */
	private void onPlaybackStatusChanged() {
		Log.d(TAG, "onPlaybackStatusChanged()");
		ToggleButton playPauseButton = (ToggleButton) findViewById(R.id.play);

		if (playPauseButton.isChecked()) {
			lastAction = ACTION_PLAY;
			if (timeLine.getProgress() == timeLine.getMax()) {
				playPauseButton.setChecked(false);
				lastAction = ACTION_PAUSE;
			} else {
				theApp.requestPlayCBTimestamp(calculateProgress());
				Log.d(TAG, "Start playing the circular buffer from : " + calculateProgress());
			}
		} else {
			Log.d("####", " stopping cb play ");
			lastAction = ACTION_PAUSE;
			/*Here  player will stop*/
			theApp.requestPlayCB(false);
			// A speed of 1 clears both speed labels and shows no text.
			setPlaySpeed(1);
			Log.d(TAG, "stop playing the circular buffer ");
		}
	}

	/**
	 * Direction 1 selects the forward speed label, which is then filled from the speed in the
	 * current playback status before the fast-forward request.
	 */
	private void onFFButtonClick() {
		lastAction = ACTION_FF;
		Log.d(TAG, "Requesting FF to next speed");
		setPlayDirection(1);
		setPlaySpeed(theApp.getPlaybackStatus().getSpeed());
		((ToggleButton) findViewById(R.id.play)).setChecked(true);
	 	theApp.requestPlayFF(0);
	}

	private void onREWButtonClick() {
		lastAction = ACTION_REWIND;
		Log.d(TAG, "Requesting RW to next speed");
		// Direction 2 selects the rewind speed label.
		setPlayDirection(2);
		setPlaySpeed(theApp.getPlaybackStatus().getSpeed());
		((ToggleButton) findViewById(R.id.play)).setChecked(true);
		theApp.requestPlayRewind(0);
	}

	/**
	 * Stops playback and builds a clip window around the playhead. Example: playhead 1000, oldest
	 * 700, counter 1500: start 400 is clamped to 700, length 1500-700=800 stays under 3000, and
	 * the initial playhead offset is 300.
	 */
	private void onNewClipButtonClick() {
		
		theApp.requestPlayCB(false);

		int current_playHead_pos = calculateProgress();
		int startOffsetValue = current_playHead_pos - NEW_CLIP_START_PADDING;
		if (startOffsetValue < theApp.getStatusOldestTimestamp()) {
			startOffsetValue = theApp.getStatusOldestTimestamp();
		}
		int timelineLength = NEW_CLIP_MAX_TIMELINE;
		if (theApp.getStatusSecondsCounter() - startOffsetValue < NEW_CLIP_MAX_TIMELINE) {
			timelineLength = theApp.getStatusSecondsCounter() - startOffsetValue;
		}

		int intialPlayheadOffset = current_playHead_pos - startOffsetValue;
		DallevioActivityManager.getInstance().startNewClipActivity(startOffsetValue, intialPlayheadOffset,
				timelineLength, timeLine.getRealProgress(), this);
	}

	@Override
	public void onChannelImage() {
		super.onChannelImage();
		renderImage();
	}
	
	/** @return Current progress in scale of actual time in seconds. */
	private int calculateProgress() {
		int timeLineProgress = ((DallevioSlideBar) findViewById(R.id.seek_allvideo)).getRealProgress();
		// Integer division drops the fraction: real progress 2350 with oldest timestamp 100 gives
		// 23+100=123.
		return (timeLineProgress / PROGRESS_SCALE_FACTOR) + theApp.getStatusOldestTimestamp();
	}

	/** @param realSeconds Seconds counter, converted to timeline units relative to the oldest time stamp */
	private int getScaledSeconds(int realSeconds) {
		int timestamp = theApp.getStatusOldestTimestamp();
		Log.d(TAG, "**** Calculating the videolength counter = " + realSeconds + "oldestTimeStamp = " + timestamp);
		// Inverse of calculateProgress: seconds 123 with oldest 100 gives (123-100)*100=2300.
		return ((realSeconds - timestamp) * PROGRESS_SCALE_FACTOR);
	}

	/** @param calcProgress Position in the circular buffer to restart from */
	public void restartLastAction(int calcProgress) {
		int realProgress = calcProgress;
		ToggleButton playPauseBtn = (ToggleButton) findViewById(R.id.play);
		Log.d(TAG, "Restarting last action :- " + ACTION_PAUSE + " from :-" + realProgress);
		// Jumping first makes the frame or play request below start from the new position. Pause
		// only fetches a still frame; FF and rewind resume at the speed in the current playback
		// status.
		theApp.requestJumpOnCB(realProgress);
		if (lastAction == ACTION_PAUSE) {
			theApp.requestGetFrameCB(realProgress);
			playPauseBtn.setChecked(false);
		} else {
			if (lastAction == ACTION_PLAY) {
				theApp.requestPlayCBTimestamp(realProgress);
			}
			if (lastAction == ACTION_FF) {
				 theApp.requestPlayFF(theApp.getPlaybackStatus().getSpeed());
			}
			if (lastAction == ACTION_REWIND) {
				 theApp.requestPlayRewind(theApp.getPlaybackStatus().getSpeed());
			}
			playPauseBtn.setChecked(true);
			playPauseBtn.invalidate();
		}
	}

	private void deleteteAllVideo() {

		// While the headset is recording, deletion is handed to a separate activity instead of
		// this dialog.
		if (theApp.isHeadsetRecording()) {
			DallevioActivityManager.getInstance().startBufferVideoDeleteActivity(this);			
		} else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.deleteAllvideo)).setCancelable(false)
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// Erases the buffer, refreshes status, then closes this screen since
							// nothing is left to play.
							theApp.requestEraseCB();
							theApp.requestUpdatedStatus();
							
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), getString(R.string.video_deleted),
									Toast.LENGTH_SHORT).show();
							finish();
							
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel resumes whatever lastAction was, from the current timeline position.
					restartLastAction(calculateProgress());
					dialog.dismiss();
				}
			});
			builder.create();
			builder.show();
		}
	}

	private void invertMediaControlVisibility() {
		LinearLayout mediaControls = (LinearLayout) findViewById(R.id.mediaPanel);
		// Only INVISIBLE counts as hidden; any other state hides the panel.
		if (mediaControls.getVisibility() == View.INVISIBLE) {
			mediaControls.setVisibility(View.VISIBLE);
		} else {
			mediaControls.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows or hides the video surface and no-video text, and enables or disables every playback
	 * control together.
	 */
	private void updateMediaPanelComponets(boolean isVideoAvailable) {
		if (isVideoAvailable) {
			((TextView) findViewById(R.id.no_video_txt)).setVisibility(View.INVISIBLE);
			myDrawable.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.no_video_txt)).setVisibility(View.VISIBLE);
			myDrawable.setVisibility(View.INVISIBLE);
		}
		((LinearLayout) findViewById(R.id.mediaPanel)).setEnabled(isVideoAvailable);
		((Button) findViewById(R.id.newclip)).setEnabled(isVideoAvailable);
		((ToggleButton) findViewById(R.id.ff)).setEnabled(isVideoAvailable);
		((ToggleButton) findViewById(R.id.rewind)).setEnabled(isVideoAvailable);
		((ToggleButton) findViewById(R.id.play)).setEnabled(isVideoAvailable);
		timeLine.setEnabled(isVideoAvailable);
	}

	private void onSecondsCounterChanged(int secondsCounter) {
		// The label uses the stored status counter, not the argument: 125 seconds past the oldest
		// timestamp gives 125000 ms, shown as "0:02:05 ".
		String endTimeTxt = timeFormatter.format(((theApp.getStatusSecondsCounter() - theApp.getStatusOldestTimestamp())*1000));
		((TextView) findViewById(R.id.end_time_txt)).setText(endTimeTxt);
		// The timeline maximum, by contrast, comes from the argument.
		timeLine.setMaximumVideoLength(getScaledSeconds(secondsCounter), true);
	}

	private void onVideoStatusChanged(int secCounter, long tod, int tzIdx) {
		Log.d(TAG, "Recieved frame " + secCounter);
		boolean isInTimeLine = false;
		// The timeline position follows the counter only while playing, seeking by FF or rewind,
		// or when forced; when paused, -1 is passed in place of a position so only the time of day
		// updates.
		if (lastAction != ACTION_PAUSE || forceTimeLineProgressChange) {
			isInTimeLine = timeLine.setProgressAndTOD(getScaledSeconds(secCounter), tod,
					SideKickUtilities.getTimeZoneFromDallevioIndex(tzIdx));
		} else {
			isInTimeLine = timeLine.setProgressAndTOD(-1, tod, SideKickUtilities.getTimeZoneFromDallevioIndex(tzIdx));
		}
		forceTimeLineProgressChange = false;
		// A false result from the slide bar unchecks play and runs the stop path.
		if (!isInTimeLine) {
			((ToggleButton) findViewById(R.id.play)).setChecked(false);
			onPlaybackStatusChanged();
		}
	}

	/**
	 * Stops through the same path as unchecking play, so lastAction becomes ACTION_PAUSE and the
	 * speed labels clear.
	 */
	private void onPlayBackReachBufferEnd() {
		Log.d(TAG, " Reached the end of the buffer while playing ");
		((ToggleButton) findViewById(R.id.play)).setChecked(false);
		onPlaybackStatusChanged();
	}

	/**
	 * Speeds above 1 are shown as "Nx" on whichever label setPlayDirection chose, and the play
	 * toggle is checked; if no direction has been set yet, no speed text appears.
	 */
	private void setPlaySpeed(int speed) {
		((TextView) findViewById(R.id.rw_speed_txt)).setText("");
		((TextView) findViewById(R.id.fw_speed_txt)).setText("");
		// Do not show 1." only show the playSpeed when playSpeed over 1
		if (speed > 1) {
			if (playSpeedTextView != null)
				playSpeedTextView.setText(speed + "x");
			((ToggleButton) findViewById(R.id.play)).setChecked(true);
		}
	}

	/**
	 * The previously chosen label is cleared first so only one speed label shows text; any
	 * direction other than 2 selects the forward label.
	 */
	private void setPlayDirection(int playDir) {
		if (playSpeedTextView != null)
			playSpeedTextView.setText("");
		if (playDir == 2) {
			playSpeedTextView = ((TextView) findViewById(R.id.rw_speed_txt));
		} else {
			playSpeedTextView = ((TextView) findViewById(R.id.fw_speed_txt));
		}
	}

	private void setPlaybackLocation(int playbackLocation) {
		Log.d("####", " platback location changed ");
		// Every location value reaches the default case and returns, so this method only logs.
		switch (playbackLocation) {
		default:
			return;
		}
	}

	// /////////////////EVENT LISTNERS :- START/////
	/**
	 * OnSeekBarChangeListener :- This event listner is added to the time line
	 * which user can use to change the playback current location
	 **/
	private SeekBar.OnSeekBarChangeListener timeLineChangeListner = new SeekBar.OnSeekBarChangeListener() {

		/** When user stops touching the screen notification comes here */
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d(TAG, "onStopTrackingTouch()");
			Log.d(TAG, "Removing updateframe call backs ");
			// Stops the periodic frame refresh and resumes lastAction at the released position.
			getFrameHandler.removeCallbacks(UpdateFrameTask);
			restartLastAction(calculateProgress());
		}

		/** When user start touching the screen notification comes here */
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.d(TAG, "onStartTrackingTouch()");
			// Stops playback, then starts frame refresh after 300 ms; removing first keeps only
			// one refresh chain scheduled.
			theApp.requestPlayCB(false);
			getFrameHandler.removeCallbacks(UpdateFrameTask);
			getFrameHandler.postDelayed(UpdateFrameTask, 300);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(TAG, "onProgressChanged() :" + progress);
			if (fromUser) {
				// User drags are forwarded to the slide bar.
				timeLine.looxiceProgressChanged(progress);
			} else {
				Log.d("####", "progress "+progress + " maximum video"+timeLine.getMaximumRecordedVideoLength());
				// A programmatic move reaching the recorded maximum stops playback through the
				// same path as the play toggle.
				if (progress >= timeLine.getMaximumRecordedVideoLength()) {
					Log.d(TAG,
							"Stop palying cb as it recahed maximum video represented by timeline : "
									+ calculateProgress());
					((ToggleButton) findViewById(R.id.play)).setChecked(false);
					onPlaybackStatusChanged();
				}
			}
		}
	};
	
	/**
	 * Fetches the frame at the thumb position and reschedules itself every 300 ms until
	 * onStopTrackingTouch removes it.
	 */
	private Runnable UpdateFrameTask = new Runnable() {
		public void run() {
			theApp.requestGetFrameCB(calculateProgress());
			getFrameHandler.postAtTime(this, SystemClock.uptimeMillis() + 300);
		}
	};

	View.OnTouchListener mediaControlTouchListner = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only a touch release on the video area toggles the panel; returning true consumes
			// every touch on both layouts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.drawviewLayout) {
					invertMediaControlVisibility();
				}
			}
			return true;
		}
	};

	@Override
	protected void initUI() {
		intialiseComponents();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.D("onActivityResult: AllVideoDeleteActivity");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 18 is acted on here; every result first goes to the superclass.
		case 18:			
			onAllVideoDeleteActivityFinish(resultCode);
			break;
		}
	}
	
	private void onAllVideoDeleteActivityFinish(int resultCode) {
		// Any result other than RESULT_OK leaves this screen open with the buffer unchanged.
		if(resultCode == RESULT_OK) {
			theApp.requestUpdatedStatus();
			Toast.makeText(getApplicationContext(), getString(R.string.video_deleted),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		//currently not used
	}

	@Override
	protected MyGLSurfaceView getGlSurfaceView() {
		// Looked up from the layout on each call rather than returning the field set during
		// initialisation.
		return (MyGLSurfaceView) findViewById(R.id.draw);
	}
}
