/*
 * Shows one headset clip, picked by the integer extra under PARAM1, with its name, date, size and
 * a play/pause timeline, and passes edit, delete, download and share requests to the application
 * object. initUI reads the id, inflates the layout, fills the labels through init and wires the
 * timeline, toggle and touch listeners. onResume then refreshes the controls and resends the last
 * action, unless the headset is disconnected or recording. Play state is kept in lastAction, set
 * by onPlaystatusChanged, and in restoreProgress, saved in onPause. restartLastAction uses both to
 * ask for a still frame or for playback from the timeline's real position.
 */
package com.dallevio.looxcieapp.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallevio.looxcieapp.android.MediaControls.TransDallevioLayout;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;
import com.dallevio.looxcieapp.android.util.ClipShareUtil;
import com.dallevio.looxcieapp.android.util.FormatUtilities;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ClipPropertiesActivity extends DallevioViewfinderActivity implements View.OnClickListener {
	public static final String HS_SECONDS_COUNTER = "seconds_counter";
	public static final String PARAM1 = "p1";
	public Bitmap my_bmp = null;
	private int entryId;
	private ImageView playClipBtnImageView;
	private TransDallevioLayout mediaControls;
	/**
	 * Timeline position saved in onPause. -1, equal to INITIALIZED_STATE, means nothing is saved,
	 * so UpdateClipPlayControls sets the range from the clip duration instead of restoring a
	 * position.
	 */
	private int restoreProgress = -1;
	public  static String RESTORE_PROGRESS = "restore_prg";
	private DallevioSlideBar timeLine;
	/**
	 * Runs UpdateFrameTask while the timeline is dragged. It is kept apart from mHandler, so
	 * removing frame callbacks never cancels a pending restartClipProperties.
	 */
	private Handler getFrameHandler = new Handler();
	private SimpleDateFormat timeFormatter;
	/**
	 * Holds ACTION_PLAY or ACTION_PAUSE once onPlaystatusChanged or resetClipPlay has run. Its
	 * initial 0 matches neither, so restartLastAction requests nothing before then.
	 */
	private int lastAction;
	public static int ACTION_PLAY = 10;
	public static int ACTION_PAUSE = 14;
	private ToggleButton playPauseButton;
	private static String CURRENT_PROGRESS = "current_progress";

	private TextView clipName;
	private TextView clipTime;
	private ImageView previewImage;
	private TextView txtClipDetails;

	private LinearLayout btnEdit;
	private LinearLayout btnDelete;
	private LinearLayout btnDownload;
	private LinearLayout btnShare;

	private final int INITIALIZED_STATE = -1;
	private Handler mHandler = new Handler();


	/**
	 * Reopens this screen for the same entryId by finishing and starting a fresh instance.
	 * showCamBlockedMsg posts it 800 ms after asking the headset to stop recording.
	 */
	private final Runnable restartClipProperties = new Runnable() {

		public void run() {
			finish();
			DallevioActivityManager.getInstance().startClipViewPropertiesActivity(entryId);
		}
	};
	@Override
	protected void initUI() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// entryId stays 0 when there are no extras, and the check below treats that like any
			// id under 1.
			entryId = extras.getInt(PARAM1, 0);
		}
		if (entryId < 1) {
			finish();
		}
		this.setContentViewHideLeftMenu(R.layout.clip_properties);
		// init runs before initializeMediaControls because it needs the inflated layout to find
		// its views.
		init(entryId);
		initializeMediaControls();
	}

	private void initializeMediaControls() {
		timeLine = (DallevioSlideBar) findViewById(R.id.seek_allvideo);
		mediaControls = (TransDallevioLayout) findViewById(R.id.mediaPanel);
		playPauseButton = (ToggleButton) findViewById(R.id.play);
		// Formats a seconds count that has been multiplied by 1000. The GMT+0 zone keeps the
		// device offset out of the hour field, so 75 s prints "0:01:15 " with a trailing space.
		timeFormatter = new SimpleDateFormat("H:mm:ss ");
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		MyGLSurfaceView drawView = (MyGLSurfaceView) findViewById(R.id.draw);
		drawView.setVisibility(View.VISIBLE);
		findViewById(R.id.shutterviewLayout).setVisibility(View.GONE);
		timeLine.intialise(false);
		timeLine.setOnSeekBarChangeListener(timeLineChangeListner);
		mediaControls.setOnTouchListener(mediaControlTouchListner);
		((FrameLayout) findViewById(R.id.drawviewLayout)).setOnTouchListener(mediaControlTouchListner);
		playPauseButton.setOnClickListener(onButtonClick);
		// Starts checked, so the first onPlaystatusChanged requests playback rather than a pause.
		playPauseButton.setChecked(true);
		timeLine.setProgress(0);
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.d("ClipPropertiesActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		getIntent().getExtras();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// Rebuilds the views for the new configuration, then repeats the resume logic so labels,
		// range and play state are filled in again.
		initUI();
		onResume();
	}

	@Override
	public void onResume() {
		LOG.D("ClipPropertiesActivity.onResume()");
		super.onResume();
		if ((mConnection.getDallevioService() != null) && isServiceBound()) {
			subscribe();
		}
		// A disconnected headset sends the user to the disconnection screen. Otherwise, while the
		// headset is recording, the blocked-camera dialog replaces playback.
		if (!theApp.isHeadsetConnected()){
			DallevioActivityManager.getInstance().startDisconnectionActivity(this);
		} else {
			CheckForClipSavingOperation();
			updateClipName();
			if (SidekickApp.getApplication().isHeadsetRecording()){
				showCamBlockedMsg();
			} else {
				UpdateClipPlayControls();
				resumeClipPlay();
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		android.util.Log.d("ClipPropertiesActivity", "onPause()");
		// Playback is stopped only while the headset is connected, but the timeline position is
		// saved either way so a later resume can restore it.
		if (theApp.isHeadsetConnected()) {
			theApp.requestPlayCB(false);
		}
		restoreProgress = timeLine.getProgress();
	}

	@Override
	protected void registerOrienataionListener() {
		return;
	}

	public void onClick(View v) {
		// Delete first unchecks the toggle and runs onPlaystatusChanged, so playback stops and
		// lastAction becomes ACTION_PAUSE before the confirm alert appears.
		if (v == btnDelete) {
			playPauseButton.setChecked(false);
			playPauseButton.invalidate();
			onPlaystatusChanged();
			theApp.DeleteClip_Alert(entryId,R.string.clip_delete_confirm_title,R.string.clip_delete_confirm_body, true);
		} else if (v == btnEdit ) {
			DallevioActivityManager.getInstance().startClipEditActivity(entryId);
		} else if (v == btnShare ) {
			theApp.requestShareThisClip(entryId);
		} else if (v == btnDownload) {
			theApp.requestPlayCB(false);
			playPauseButton.setChecked(false);
			// When the device type is 4, an alert is shown instead of a download. Otherwise the
			// download runs only if the channel currently has a ClipShareUtil instance.
			if (DallevioPreferenceManager.getDallevioDeviceType() == 4){
				AlertManager.showNoClipSaveInHDAlert(this, theApp.findClipFromId(entryId).getDescription());				
			} else {
				ClipShareUtil csu=theApp.getChannel().getCurrentClipShareInstance();
			if (csu!=null){
				csu.downloadclipToPhone(entryId, null, false);
				}
			}
		}
	}

	/**
	 * The first button finishes with result 156. The second stops recording if it is still on and
	 * reopens this screen 800 ms later, or reopens it at once.
	 */
	private void showCamBlockedMsg() {
		alertDallevioClipsNotAvailable(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finishThisActivity(156,RESULT_OK);				
			}
		}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (HeadsetStatus.getInstance().isRecording()){
					theApp.requestRecord(false);
					mHandler.postDelayed(restartClipProperties, 800);					
				} else {
				finish();
				DallevioActivityManager.getInstance().startClipViewPropertiesActivity(entryId);
				}
			}
		});
	}
	@Override
	public void onRecordingStarted_ButtonPressed() {
		super.onRecordingStarted_ButtonPressed();
		showCamBlockedMsg();
	}

	public void updateMyImage(ByteBuffer buff, int len) {
	}

	private void CheckForClipSavingOperation() {
		// While the headset is saving a clip, clip info for id 0 is requested and the
		// save-progress dialog is shown with the stored progress.
		if (theApp.isHeadsetSavingClip()) {
			theApp.requestClipInfo(0); //we want to get save progress.
			theApp.getDialogHandler().showClipSavingProgressDialog(-1, ClipEntry.getSaveProgress());
		}
	}

	private void init(int entryId){
		ClipEntry entry = theApp.findClipFromId(entryId);
		// Only an entry that is present and initialized fills the views and wires the buttons.
		// Otherwise clip info is requested and a spinner shown, and onClipUpdated later resumes
		// play when that entry arrives.
		if (entry != null&&entry.isInitialized()){
			// Asks the headset for a large thumbnail frame of this clip.
			theApp.requestGetFrameLargeThumbnail(entryId,1);
			clipName = (TextView) findViewById(R.id.clipnamedesc);
			clipTime = (TextView) findViewById(R.id.cliptimedesc);
			txtClipDetails = (TextView) findViewById(R.id.clipdetails);
			clipTime.setText(theApp.findClipFromId(entryId).getFormattedDate());
			updateClipName();

			btnEdit = (LinearLayout) findViewById(R.id.edit_title_layout);
			if (btnEdit != null){
				btnEdit.setOnClickListener(this);
			}
			btnDelete = (LinearLayout) findViewById(R.id.delete_clip_layout);
			if (btnDelete != null){
				btnDelete.setOnClickListener(this);
			}

			btnDownload = (LinearLayout) findViewById(R.id.download_clip_layout);
			if (btnDownload != null){
				btnDownload.setOnClickListener(this);
			}
			btnShare = (LinearLayout) findViewById(R.id.share_clip_layout);
			if (btnShare != null){
				btnShare.setOnClickListener(this);
			}

			if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
				btnShare.setVisibility(View.GONE);
			} else {
				btnShare.setVisibility(View.VISIBLE);
			}

		} else {
			theApp.requestClipInfo(entryId);
			startSpinwheel();
		}
	}

	@Override
	public void onDallevioClipUpdated(int clipId) {
		super.onDallevioClipUpdated(clipId);
		onClipUpdated(clipId);

	}

	protected void handleResponseMessage(Message msg) {

	}

	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {

		// Replaces the home item with the menu item, and titles the bar with the clip description
		// when the entry is known.
		titleBar.removeItem(R.id.tc_home);
		titleBar.setVisibleItem(R.id.tc_menu,this);

		ClipEntry entry = theApp.findClipFromId(entryId);
		if (entry != null) {
			titleBar.setTitle(entry.getDescription());
		}

		return super.onCreateTitleMenu(titleBar);
	}

	@Override
	public boolean onTitleBarItemSelected(View v) {
		return super.onTitleBarItemSelected(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		setCurrentActivity(this);
		switch(requestCode) {

		// A result of 156 from request 21 is passed on through finishThisActivity with the same
		// code the blocked-camera dialog uses.
		case 21:
			if(resultCode == 156) {
				finishThisActivity(156, RESULT_OK);
			}
			break;
		}

		if (data != null) {
			if (resultCode == ACTIVITY_RETURN_CODE_VIEWER_EMAIL){
				// The return parameter is a bracketed comma list, e.g. "[a,b]" gives {"a","b"}.
				// Spaces around commas are dropped, so "[a, b]" gives "a" and "b".
				String extras = (String) data.getExtras().get("Activity return param 1");

				//handling the parameters which has come in extra.
				extras = extras.replace("[", "");
				extras = extras.replace("]", "");
				String[] results = extras.split("\\s*,\\s*");		

				ClipShareUtil csu=theApp.getChannel().getCurrentClipShareInstance();
				csu.downloadclipToPhone(entryId, results, true);
			}
		}
		// Whatever the request code, a RESULT_OK that carries return code 124 closes this screen.
		if(data != null && resultCode == RESULT_OK && 
				data.getIntExtra("actvity_return_code", 0) == 124) {
			finish();
		}
	}

	@Override
	protected int getRightScreenLayoutId() {
		return R.layout.deviceclipoptions;
	}

	/**
	 * In pause mode it requests one frame at the real position and unchecks the toggle. In play
	 * mode it requests playback from there.
	 */
	private void restartLastAction() {
		int realProgress = calculateProgress();
		if (lastAction == ACTION_PAUSE) {
			theApp.requestGetFrameFile(entryId, realProgress);
			LOG.D("Getting frame for clip" + entryId + " From " + timeLine.getProgress());
			playPauseButton.setChecked(false);
			playPauseButton.invalidate();
		}
		if (lastAction == ACTION_PLAY) {
			theApp.requestPlayFile(entryId, realProgress);
		}
	}

	private int calculateProgress() {
		return timeLine.getRealProgress();
	}

	public void resumeClipPlay(){   
		// While the share progress dialog is up, only restartLastAction runs. Otherwise a missing
		// entry shows the removed message and carries on. An uninitialized entry requests info,
		// shows the spinner and returns, leaving onClipUpdated to call back in.
		if (!theApp.getDialogHandler().isShareProgressDialogUp()) {
			ClipEntry entry = theApp.findClipFromId(entryId);
			if(entry == null) {
				showClipRemovedMessage(entryId);
			} else if(!entry.isInitialized()) {
				theApp.requestClipInfo(entryId);
				startSpinwheel();
				return;
			}
			UpdateClipPlayControls();
			onPlaystatusChanged();
		}
		restartLastAction();
	}
	/**
	 * Forces pause mode so the frame at the current position is shown. Nothing happens while
	 * entryId is 0 or less.
	 */
	public void resetClipPlay() {
		if (entryId>0) {
			lastAction = ACTION_PAUSE;
			restartLastAction();
		}
	}

	private void onClipUpdated(int clipId) {
		// An update for this clip resumes play. An update with id 0 is treated as the clip being
		// removed.
		if(clipId == entryId) {
			stopSpinWheel();
			resumeClipPlay();
		} else if(clipId == 0) {
			stopSpinWheel();
			showClipRemovedMessage(entryId);
		}
	}

	private SeekBar.OnSeekBarChangeListener timeLineChangeListner = new SeekBar.OnSeekBarChangeListener() {

		// When the drag ends, the repeating frame requests stop and the last action is resent from
		// the new position, so a playing clip continues from where the thumb was dropped.
		public void onStopTrackingTouch(SeekBar seekBar) {
			LOG.D("### Removing updateframe call backs ");
			getFrameHandler.removeCallbacks(UpdateFrameTask);
			restartLastAction();
		}

		// Dragging stops playback and starts UpdateFrameTask after 300 ms. Removing it first keeps
		// only one chain of the task queued.
		public void onStartTrackingTouch(SeekBar seekBar) {
			theApp.requestPlayCB(false);
			getFrameHandler.removeCallbacks(UpdateFrameTask);
			getFrameHandler.postDelayed(UpdateFrameTask, 300);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				((TextView) findViewById(R.id.begin_time_txt)).setText(timeFormatter.format(timeLine.getProgress() * 1000));

				timeLine.setProgress(progress); 
			}
		}
	};

	private Runnable UpdateFrameTask = new Runnable() {

		// Requests a frame at the timeline's plain progress, not getRealProgress, and reschedules
		// itself every 300 ms until onStopTrackingTouch removes it.
		public void run() {
			theApp.requestGetFrameFile(entryId, timeLine.getProgress());
			getFrameHandler.postAtTime(this, SystemClock.uptimeMillis() + 300);
		}
	};

	View.OnTouchListener mediaControlTouchListner = new View.OnTouchListener() {

		// Consumes every touch on the panel and on the draw area. A release on the draw area
		// switches the media panel between visible and invisible, and touches on the panel itself
		// do nothing else.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.drawviewLayout) {
					if(mediaControls.getVisibility() == View.INVISIBLE )
						mediaControls.setVisibility(View.VISIBLE);
					else
						mediaControls.setVisibility(View.INVISIBLE);
				}
			}
			return true;
		}
	};

	private void UpdateClipPlayControls(){      	
		((TextView) findViewById(R.id.begin_time_txt)).setVisibility(View.VISIBLE);
		ClipEntry clipInfo = theApp.findClipFromId(entryId);
		if (clipInfo != null) {
			// The range is taken from the clip length when no position was saved or the bar does
			// not have it yet. A saved position is put back below, after the labels are refreshed.
			if(restoreProgress <= INITIALIZED_STATE || timeLine.getMax() != clipInfo.getDuration()) {
				timeLine.setMax(clipInfo.getDuration());
				timeLine.setSecondaryProgress(clipInfo.getDuration());
			}
			((TextView) findViewById(R.id.begin_time_txt)).setText("00:00");
			((TextView) findViewById(R.id.end_time_txt)).setText(timeFormatter.format(clipInfo.getDuration() * 1000));
		}
		// The saved position is applied even when the entry lookup above found nothing.
		if (restoreProgress > INITIALIZED_STATE) {
			timeLine.setProgress(restoreProgress);
		}
	}

	private void onPlaystatusChanged() {
		// Checked requests playback of this clip from the timeline's real position. Unchecked
		// stops playback with requestPlayCB(false). Both paths record the choice in lastAction.
		if (playPauseButton.isChecked()) {
			lastAction = ACTION_PLAY;
			theApp.requestPlayFile(entryId, calculateProgress());
			LOG.D("requested start play clip clipid : " + entryId + "from " + calculateProgress());
		}
		else {
			lastAction = ACTION_PAUSE;
			theApp.requestPlayCB(false);
			LOG.D("stop playing the circular buffer ");
		}
	}
	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		// The toggle has already flipped before this listener runs, so isChecked in
		// onPlaystatusChanged reflects the user's new choice.
		public void onClick(View v) {
			int realProgress = calculateProgress();
			LOG.D("setting seek pointer to : " + realProgress + " video length :" +theApp.getStatusSecondsCounter());
			if (v == playPauseButton) {
				onPlaystatusChanged();
			} 
		}
	};

	@Override
	protected MyGLSurfaceView getGlSurfaceView() {
		return (MyGLSurfaceView) findViewById(R.id.draw);
	}

	@Override
	public void onVideoSecondsCounterChanged(int min, int max) {
		super.onVideoSecondsCounterChanged(min, max);
		// A new seconds range from the headset can change the clip duration, so the range and end
		// label are recomputed.
		UpdateClipPlayControls();

	}

	@Override
	public void onNewVideoStatus(int newSeconds, long startTime, int plyerStatus) {
		super.onNewVideoStatus(newSeconds, startTime, plyerStatus);
		// Moves the timeline and time label to the seconds the headset reports.
		onSecondsCounterChanged(newSeconds);
	}
	@Override
	public void onPlayEndNotification() {
		super.onPlayEndNotification();
		onPlayEnd();
	}

	@Override
	public void onMassStorageConnected() {
		// Connecting mass storage stops playback and unchecks the toggle. Disconnecting it resumes
		// through resumeClipPlay.
		theApp.requestPlayCB(false);
		playPauseButton.setChecked(false);
		super.onMassStorageConnected();
	}

	@Override
	public void onMasstorageDisconnected() {
		resumeClipPlay();
		super.onMasstorageDisconnected();
	}

	private void onSecondsCounterChanged(int secondsCounter) {
		timeLine.setProgress(secondsCounter);
		((TextView) findViewById(R.id.begin_time_txt)).setText(timeFormatter.format(secondsCounter * 1000));
	}

	/**
	 * Reaching the end pauses, rewinds the timeline to 0, clears the time label and closes the
	 * screen.
	 */
	private void onPlayEnd() {
		LOG.D(" Reached the end of the buffer while playing ");
		playPauseButton.setChecked(false);
		onPlaystatusChanged();
		timeLine.setProgress(0);
		((TextView) findViewById(R.id.begin_time_txt)).setText("");
		finish();
	}
	
	@Override
	public void onChannelImage() { 
      // The image is rendered before the base class handles the event.
      renderImage();
      super.onChannelImage();
	}
	
	private void updateClipName(){
		ClipEntry entry = theApp.findClipFromId(entryId);
		// Refreshes the name, plus a details line of description and size in KB, only for an
		// initialized entry. Otherwise the labels stay as they were.
		if(entry != null && entry.isInitialized()) {
			clipName = (TextView) findViewById(R.id.clipnamedesc);
			txtClipDetails = (TextView) findViewById(R.id.clipdetails);
			clipName.setText(theApp.findClipFromId(entryId).getDescription());
			txtClipDetails.setText(entry.getDescription() + " - " + FormatUtilities.formatIntoKB(entry.getSize()));
		}		
	}
}
