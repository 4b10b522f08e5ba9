/*
 * A seek bar that shows a recorded video's timeline and, in new-clip mode, lets the user mark a
 * clip with start and end markers drawn over it. Callers raise a marker flag and invalidate. The
 * next onDraw turns the current progress into a pixel position, stores it with the progress value
 * and clears the flag, so a marker is fixed only when the bar is redrawn. looxiceProgressChanged
 * clamps incoming progress to the marked range and the maximum clip length, and asks playback to
 * stop when it clamps. intialise resets the clip fields to -1, which the drawing and clamping code
 * read as not set.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.util.NotificationUtilities;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DallevioSlideBar extends SeekBar {

	private int m_Recorded_Video_Length;
	private TextView m_ThumbText;
	/**
	 * Multiplying and dividing by this 100 cancels out, so the bar's max equals the recorded
	 * length.
	 */
	private static final int TIMELINE_ACTIVE_PERCENTAGE = 100;
	private static final int THUMB_DISPLAY_OFFSET = 15;

	private boolean isNewClipMode;
	private boolean setEndpoint;
	private boolean setStartPoint;
	private boolean clipMarked;         // Clip start and End marked indicator
	private SimpleDateFormat timeFormatter;
	private SidekickApp theApp;
	private SideKickUtilities utility;
	private boolean isStartAdjustOn;
	private boolean isStopAdjustOn;
	private int StartMarkerPos;
	private int endMarkerPostion;

	private Bitmap startMarker, endMarker;

	/**
	 * Pixel offsets that shift the marker bitmaps and the filled clip bar relative to the computed
	 * progress position.
	 */
	private static final int END_MARKER_POSITION_OFFSET = 3;
	private static final int START_MARKER_POSITION_OFFSET = 16;
	private static final int MARKER_HEIGHT_OFFSET = 33;
	private static final int X_POS_OFFSET = 5;

	/**
	 * Clip points are kept in progress units, while StartMarkerPos and endMarkerPostion are in
	 * pixels.
	 */
	private int clip_StartPointProgress;
	private int clip_EndPointProgress;
	private int maxClipLength;

	private int m_Real_Progress;        // current position of progress bar

	private long lastElapsedSeconds;    // last seconds from recording; used to determine THUMB_DISPLAY text

	public DallevioSlideBar(Context context) {
		super(context);
	}

	public DallevioSlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor loads the marker bitmaps, the formatter, the app and utility
		// objects, and maxClipLength. The other two constructors leave them null or 0.
		startMarker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_start);
		endMarker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_end);
		timeFormatter = new SimpleDateFormat("H:mm:ss ");
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		theApp = SidekickApp.getApplication();
		utility = new SideKickUtilities();
		// The status value is multiplied by 60, so a value of 5 allows clips up to 300 progress
		// units.
		maxClipLength = theApp.getStatusMaxClipTime() * 60;
	}

	public DallevioSlideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected synchronized void onDraw (Canvas c){
		super.onDraw(c);
		if(isNewClipMode){
			if(setStartPoint) {
				// Pixel position is width times progress divided by max. For example, width 600,
				// progress 30 and max 120 give 150.
				StartMarkerPos = ((this.getRight()-this.getLeft())*this.getProgress()/this.getMax());
				clip_StartPointProgress = getProgress();
				setStartPoint = false;
			}
			if (StartMarkerPos > -1) {
				Paint rectPaint = new Paint();
				rectPaint.setARGB(255, 18, 135, 226);
				if(isStartAdjustOn == false){
					c.drawBitmap(startMarker, StartMarkerPos-START_MARKER_POSITION_OFFSET, MARKER_HEIGHT_OFFSET, new Paint());
				}
				// Until the end is marked, the filled bar follows the current progress, pulled
				// back X_POS_OFFSET pixels.
				if (clipMarked == false) {
					endMarkerPostion = ((this.getRight()-this.getLeft())*this.getProgress()/this.getMax())-X_POS_OFFSET;
				}
				int drawLineStart = StartMarkerPos;
				int drawLineEnd = endMarkerPostion;
				RectF destRect = new RectF();
				destRect.left = drawLineStart;
				destRect.right = drawLineEnd;
				destRect.bottom = MARKER_HEIGHT_OFFSET;
				destRect.top = MARKER_HEIGHT_OFFSET - 10;
				c.drawRect(destRect, rectPaint);
			}

			// The end point is fixed after the bar is drawn, so this frame still uses the offset
			// position and the next frame uses the fixed one.
			if (setEndpoint) {
				endMarkerPostion = ((this.getRight() - this.getLeft()) * this.getProgress() / this.getMax());
				clip_EndPointProgress = getProgress();
				clipMarked = true;
				setEndpoint = false;
			}

			if (clipMarked) {
				if(isStopAdjustOn == false) {
					c.drawBitmap(endMarker, endMarkerPostion - END_MARKER_POSITION_OFFSET, MARKER_HEIGHT_OFFSET, new Paint());
				}
			}
		}
		// The max check avoids dividing by zero before a length is set. The thumb text is moved by
		// left padding 28 pixels past the progress position.
		if (this.getMax() > 0)
		{
		int xPos = (this.getRight()-this.getLeft())*this.getProgress()/this.getMax()+28;
		if (m_ThumbText != null)
				{
					m_ThumbText.setPadding(xPos, 0, 0, 0);
				}
		}
	}
	
	public void setThumbTextView(TextView thumbTextView)
	{
		m_ThumbText = thumbTextView;
	}
	
	public void setMaximumVideoLength(int recordedVideoLength, boolean movePlayHead)
	{
		m_Recorded_Video_Length = recordedVideoLength;
		int progressNow = getProgress();
		int progressdispalyed = (m_Recorded_Video_Length * 100) / TIMELINE_ACTIVE_PERCENTAGE;
		this.setMax(progressdispalyed);
		// Secondary progress shows the whole recorded length as buffered.
		this.setSecondaryProgress(m_Recorded_Video_Length);       // this is to show the amount of buffered value on the progress bar

		if(movePlayHead == true)
		{
			setProgress(m_Recorded_Video_Length);         // this is to move the seek bar to the right most , when the user is viewing a video
		}
		else
		{
			// setProgress clamps to the new max, so a shorter length pulls the head back to the
			// end.
			setProgress(progressNow);             // this is to ensure that the seek bar maintains it's current value while viewing a clip
			LOG.D("Progress : " + progressNow +
					"Length" + ((m_Recorded_Video_Length * 100) / TIMELINE_ACTIVE_PERCENTAGE));
		}
		LOG.D("Setting max video length " + this.getMax() + " progress " + this.getProgress());
		// The real progress is set to the length whichever branch ran.
		m_Real_Progress = m_Recorded_Video_Length;
	}

	/**
	 * In clip mode the checks run in order: beyond start plus maxClipLength, past a marked end,
	 * then left of the start marker. For example, start 100, maxClipLength 300 and progress 450
	 * give 400. A progress of -1 leaves the head where it is.
	 */
	public void looxiceProgressChanged(int progress)
	{
		if (isNewClipMode == true) {

			int modProgress = progress;
			if (modProgress > getMax()) {
				modProgress = getMax();
			}

			if (progress > clip_StartPointProgress + maxClipLength && clip_StartPointProgress > -1) {
				modProgress = clip_StartPointProgress + maxClipLength;
			} else if (clipMarked && progress > clip_EndPointProgress) {
				modProgress = clip_EndPointProgress;
			} else if (StartMarkerPos > -1 && progress > -1) {
				// This tests the incoming progress; -1 (the head is not moved) is left alone. The
				// local variable shadows the field.
				int endMarkerPostion = ((this.getRight() - this.getLeft()) * progress / this.getMax());
				if (endMarkerPostion < StartMarkerPos) {
					modProgress = clip_StartPointProgress;
				}
			}

			// Any clamping stops playback through the app and a notification event.
			if (modProgress != progress) {
				theApp.requestPlayCB(false);
				NotificationUtilities.sendPlaySStopRequestedEvent();
			}

			if (progress > -1) {
				setProgress(modProgress);
			}
		}
		else if (progress > m_Recorded_Video_Length)
		{
			setMaximumVideoLength(m_Recorded_Video_Length, true);
		}
		else
		{
			m_Real_Progress = (progress * TIMELINE_ACTIVE_PERCENTAGE) / 100;
		}
	}

	/**
	 * In clip mode this returns m_Real_Progress, which looxiceProgressChanged updates only outside
	 * clip mode and setMaximumVideoLength sets to the length.
	 */
	public int getRealProgress()
	{
		int realprogress;

		if(isNewClipMode == true)
		{
			realprogress = m_Real_Progress;
		}
		else
		{
			realprogress = this.getProgress();	
		}

		return realprogress;
	}

	/**
	 * Progress above max is rejected and returns false without touching the text. Progress of 0 or
	 * less leaves the head alone. The time-of-day text is rewritten only when the elapsed seconds
	 * change.
	 */
	public boolean setProgressAndTOD(int progress, long elapsedSeconds, int timeZone) {
		if (progress > 0) {
			if (progress > (this.getMax() * TIMELINE_ACTIVE_PERCENTAGE) / 100) {
				LOG.D("Error value for progress: " + progress);
				return false;
			}
			setProgress(progress);
			LOG.D("### setting progress @ " + progress);
		}

		if (lastElapsedSeconds != elapsedSeconds && m_ThumbText != null) {
			m_ThumbText.setText(utility.getTODFromElapsedSeconds(elapsedSeconds, timeZone, " "));
		}
		lastElapsedSeconds = elapsedSeconds;
		return true;
	}

	/**
	 * Unlike setProgressAndTOD, this rewrites the thumb text on every call and routes progress
	 * through the clip clamping.
	 */
	public void setNewClipProgressAndTOD(int progress, long elapsedSeconds, int timeZone) {
		looxiceProgressChanged(progress);

		if (m_ThumbText != null) {
			m_ThumbText.setText(utility.getTODFromElapsedSeconds(elapsedSeconds, timeZone, " "));
		}
	}
	
	/**
	 * The flag is consumed by the next onDraw, which records the start at the current progress.
	 */
	public void setClipStartPoint() {
		setStartPoint = true;
		invalidate();
	}
	
	public void setClipEndPoint() {
		setEndpoint = true;
		invalidate();
	}

	public void setIsNewClipMode(boolean mode) {
		isNewClipMode = mode;
	}

    public void getIsNewClipMode(boolean mode) {
        isNewClipMode = mode;
    }

	public int getClipStartTime() {
		return clip_StartPointProgress;
	}

	public int getClipEndTime() {
		return clip_EndPointProgress;
	}

	public void moveToClipStart() {
		setProgress(clip_StartPointProgress);
	}

	public void enableStartAdjust (boolean adjustOn) {
		isStartAdjustOn = adjustOn;
	}

	public void enableStopAdjust (boolean adjustOn) {
		isStopAdjustOn = adjustOn;
	}

	/**
	 * Resets every marker and clip point to -1 and the adjust flags to false, then redraws. Call
	 * it before marking a new clip.
	 */
	public void intialise (boolean isClipMode) {
		setThumbOffset(THUMB_DISPLAY_OFFSET);
		setStartPoint = false;
		setEndpoint = false;
		clipMarked =false;
		isStartAdjustOn = false;
		isStopAdjustOn = false;
		StartMarkerPos = -1;
		endMarkerPostion = -1;
		clip_StartPointProgress = -1;
		clip_EndPointProgress = -1;
		lastElapsedSeconds = 0;
		isNewClipMode = isClipMode;
		invalidate();
	}

	public String getTOD (long elapsedsec, int timeZone, String separator) {
		String tod = utility.getTODFromElapsedSeconds(elapsedsec, timeZone, separator);
		return tod;
	}

	/**
	 * Returns false when the head sits at or left of the start marker's pixel position. It returns
	 * true when no start marker is set.
	 */
	public boolean isRewindPossible () {
		boolean ret = true;
		if (StartMarkerPos > -1) {
			int endMarkerPostion = ((this.getRight() - this.getLeft()) * this.getProgress() / this.getMax());
			if (endMarkerPostion <= StartMarkerPos){
				ret = false;
			}
		}
		return ret;
	}

	public int getMaximumRecordedVideoLength()
	{
		return m_Recorded_Video_Length;
	}

}
