/*
 * Runs one broadcast-related screen, chosen by the int EXTRA in the launching intent: a live
 * viewer list, a stop or camera-switch confirmation, an idle-timeout countdown, or an
 * end-of-session summary. initUI reads the intent extras, shows or hides panels and wires the
 * buttons. initCommands fills the list and the duration and viewer totals from the service's
 * StreamingInfo, using the action that initUI stored. Confirming a stop or camera switch, and
 * closing the summary, return RESULT_OK with the camera and finish-parent extras to the caller.
 * The static callingActivty, when set, has its rendering paused and resumed here and receives
 * forwarded timeout and channel-image events.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.Viewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The BroadcasterStatisticsActivity Activity is responsible to handle all views related to broadcasting
 * including the following:
 * 
 * 1) Online viewers list
 * <P>2) Display summary when session ended</P>
 * <P>3) Display time out dialog. </P>
 * <P>4) Confirm stopping the broadcast or switching the camera </P>
 * 
 */
public class BroadcasterStatisticsActivity extends DallevioBaseActivity {

	public static final String EXTRA_FINISH_PARENT_ON_BB_STOP = "FINISH_PARENT";
	/**
	 * Values of the EXTRA extra that select the screen; a missing extra reads as 0, which matches
	 * no branch in initUI, so the layout keeps its default state.
	 */
	public static final int ACTION_STOP = 1;
	public static final int ACTION_TIME_OUT = 2;
	public static final int ACTION_ONLINE_VIEWERS = 3;
	public static final int ACTION_SUMMARY = 4;
	public static final int ACTION_CAM_CHANGE = 5;	
	public static final int ACTION_STOP_ON_LEAVING_SCREEN = 6;
	public static final String EXTRA = "EXTRA";
	public static final String EXTRA_CAM = "EXTRA_CAMSELECTED";
	
	
	/**
	 * Set once in initUI and read again by initCommands and finish to decide what to show and
	 * whether to return a result.
	 */
	private int action;
	
	private TextView mTitle;	
	private TextView mTimer;
	private TextView mOptMsg;
	
	/**
	 * Overwritten in initUI by getStringExtra, which yields null when the intent carries no
	 * EXTRA_CAM.
	 */
	private String selectedCamera = SidekickApp.CAMERA_TYPE.NONE.getCamName();
	
	private boolean finishParentOnBroadcastStop = false;

	/**
	 * Static, so it is shared by every instance and outlives this screen; each use checks it for
	 * null first.
	 */
	public static DallevioBaseActivity callingActivty;
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The exact class match restarts rendering only for a BroadcasterActivity caller, and the
		// cast relies on it being a DallevioViewfinderActivity.
		if(callingActivty != null) {
			if(callingActivty.getClass() == BroadcasterActivity.class) {
				((DallevioViewfinderActivity)callingActivty).prepareToStartRender();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//De register for progress callback
		unregisterProgressCallback();
		
		if(null != callingActivty){
			// Exact class match: rendering is paused for a plain DallevioViewfinderActivity
			// caller or a BroadcasterActivity caller.
			if(callingActivty.getClass() == DallevioViewfinderActivity.class
					|| callingActivty.getClass() == BroadcasterActivity.class) {
				((DallevioViewfinderActivity)callingActivty).prepareToStopRendering();
			}
		}		
	}
	
	@Override
	protected void initUI() {
		setContentView(R.layout.broadcast_statistic);
		
		// Defaults to 0 when the extra is absent.
		action = getIntent().getIntExtra(EXTRA, 0);
		selectedCamera = getIntent().getStringExtra(EXTRA_CAM);
		
		finishParentOnBroadcastStop = getIntent().getBooleanExtra(EXTRA_FINISH_PARENT_ON_BB_STOP, false);
		
		final ViewGroup btnPanels = (ViewGroup) findViewById(R.id.buttonPanel);
		final ViewGroup sessionPanel = (ViewGroup) findViewById(R.id.sessionPanel);
		final TextView viewerStatistics = (TextView)findViewById(R.id.viewerStatistics);
		final TextView messageText = (TextView)findViewById(R.id.msg_text);
		
		//Initially hide message
		messageText.setVisibility(View.GONE);
		
		
		mTitle = (TextView)findViewById(R.id.title);
		mTimer = (TextView)findViewById(R.id.timer);
		mOptMsg= (TextView)findViewById(R.id.opt_msg_txt);
		
		Button positiveBtn = (Button)findViewById(R.id.positiveBtn);
		// Default labels; the time-out and camera-change branches replace them.
		positiveBtn.setText(getResources().getString(R.string.label_confirm));
		
		Button negativeBtn = (Button)findViewById(R.id.negativeBtn);	
		negativeBtn.setText(getResources().getString(R.string.label_cancel));
		
		// Only the title is changed here; the list itself is filled by initCommands.
		if(ACTION_ONLINE_VIEWERS == action) {
			
			btnPanels.setVisibility(View.GONE);
			sessionPanel.setVisibility(View.GONE);
			viewerStatistics.setVisibility(View.GONE);
			
			
			mTitle.setText(getString(R.string.label_viewer_statistics));
			
		}
		else if(ACTION_STOP == action || ACTION_STOP_ON_LEAVING_SCREEN == action) {
			
			if(ACTION_STOP_ON_LEAVING_SCREEN == action) {
				mTitle.setText(getString(R.string.label_bb_stop));
				mOptMsg.setText(getString(R.string.leaving_bb_msg));
				mOptMsg.setVisibility(View.VISIBLE);
			}
			else {
				mTitle.setText(getString(R.string.label_ending_session));
			}
			
			// setResult is called before finish so the caller receives code 128, the selected
			// camera and the finish-parent flag along with RESULT_OK.
			positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent();
                	intent.putExtra("actvity_return_code",128);
                	intent.putExtra(EXTRA_CAM, selectedCamera);
                	intent.putExtra(EXTRA_FINISH_PARENT_ON_BB_STOP, finishParentOnBroadcastStop);
        			setResult(RESULT_OK,intent);
                	
        			endBroadcast();
                	
                	finish();
                }
            });

            // Attach a listener to the button
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	finish();
               }
            });
		}
		else if(ACTION_TIME_OUT == action) {
			// Needed so countdown and timeout messages reach handleResponseMessage; onPause and
			// the continue button unregister it.
			registerProgressCallback();
			
			mTitle.setText(getString(R.string.idle_time_ends));
			mTimer.setVisibility(View.VISIBLE);
			
			positiveBtn.setText(getString(R.string.label_continue));
			negativeBtn.setText(getString(R.string.label_stop));
			
			positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Continue resets the service's idle timer; finish only schedules closing, so
                	// the unregister call after it still runs.
                	resetBroadcastTimer();
                	finish();
                	unregisterProgressCallback();
                }
            });

			negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	// Stop reopens this same activity as the summary with CLEAR_TOP and no camera
                	// or finish-parent extras, so the summary instance sees a null camera and
                	// false.
                	Intent intent = new Intent(BroadcasterStatisticsActivity.this, BroadcasterStatisticsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					intent.putExtra(EXTRA,ACTION_SUMMARY);
					startActivity(intent);
					finish();
               }
            });
		}
		else if(ACTION_SUMMARY == action) {
			
			btnPanels.setVisibility(View.GONE);
			
			mTitle.setText(getString(R.string.label_session_summary));

			// The end time is the moment the summary is built, in a 12-hour format with an AM/PM
			// marker.
			String strDate=  new SimpleDateFormat("yyyy/MM/dd  hh:mm:ss a").format(new Date());
			final TextView endTimeText = (TextView)findViewById(R.id.endtime_txt);
			endTimeText.setVisibility(View.VISIBLE);
			endTimeText.setText(String.format(getString(R.string.broadcast_end_time), strDate));
			
		}
		else if(ACTION_CAM_CHANGE == action) {
			
			mTitle.setText(getString(R.string.label_switching_camera));
			messageText.setVisibility(View.VISIBLE);
			
			positiveBtn.setText(getResources().getString(R.string.Yes));
			negativeBtn.setText(getResources().getString(R.string.No));
			
			
			// Same result and broadcast end as the stop confirmation, so the caller can act on the
			// selected camera.
			positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent();
                	intent.putExtra("actvity_return_code",128);
                	intent.putExtra(EXTRA_CAM, selectedCamera);
                	intent.putExtra(EXTRA_FINISH_PARENT_ON_BB_STOP, finishParentOnBroadcastStop);
        			setResult(RESULT_OK,intent);
        			
        			endBroadcast();
        			
                    finish();

                }
            });

            // Attach a listener to the button
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
		}
		
		
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		

		// 1084 carries the countdown text as a String in msg.obj; 33047 is passed on to the
		// calling activity as a broadcast timeout.
		switch (msg.what) {
		case 1084: {
			mTimer.setText((String)msg.obj);
			break;
		}
		case 33047: {
			
			if(null != callingActivty){
				callingActivty.onBroadcastTimedout();
			}
			
			break;
		}
		}
	}

	@Override
	protected void initCommands() {
		// With no StreamingInfo the list and totals stay empty, and the summary does not end the
		// broadcast here.
		StreamingInfo myStreamInfo  = DallevioServiceConnection.getInstance().getStreamingInfo();

		if(null != myStreamInfo) {
			
			ListView listView = (ListView) findViewById(android.R.id.list);
			listView.setScrollingCacheEnabled(false);
			listView.setCacheColorHint(Color.TRANSPARENT);
			
			TextView duration = (TextView)findViewById(R.id.duration);
			TextView view = (TextView)findViewById(R.id.total_viewers_duration);
			TextView totalViewers = (TextView)findViewById(R.id.total_viewers);
			
			String [] viewDeatils;
			
			if(ACTION_ONLINE_VIEWERS == action) {
				// The online view lists watching viewers first; the other views list every
				// viewer's statistics.
				viewDeatils = getSortedViewerList(myStreamInfo);
			}
			else {
				viewDeatils = getStaticsList(myStreamInfo);
			}
						
			ArrayAdapter<CharSequence> itemsAdapter =
			    new ArrayAdapter<CharSequence>(this, R.layout.online_user_row,viewDeatils);		
			
			
			listView.setAdapter(itemsAdapter);		
			
			if(ACTION_ONLINE_VIEWERS == action) {
				duration.setVisibility(View.GONE);
				totalViewers.setVisibility(View.GONE);
			}
			else {
				
				long now = System.currentTimeMillis();
				// Elapsed milliseconds since the stream start, formatted by getTimeAsText; for
				// example, 3725000 ms is shown as "1 hours 2 mins ".
				long diff = now - myStreamInfo.getStartTime();  	
		    	
				String label = String.format(getString(R.string.label_broadcast_duration), getTimeAsText(diff));
				duration.setText(label);
				
				label = String.format(getString(R.string.label_total_viewers), myStreamInfo.getWatchList().size());
				totalViewers.setText(label);
			}
			
			if(ACTION_SUMMARY == action) {
				// Opening the summary is what ends the broadcast on the time-out path.
				endBroadcast();
			}
		}
		
	}
	
	
	/* 
	 * =========================================================================
	 * Broadcaster Methods 
	 * ============================================================================
	 */
	
	public String getTimeAsText(long totalTime) {
		// Splits milliseconds into whole units; 3725000 ms is 3725 s, giving hours 1, minutes
		// 125/60 = 2 and seconds 5. Seconds appear only when minutes are zero, so 3605000 ms gives
		// "1 hours 5 seconds ". Under one second gives an empty string, and every non-empty result
		// ends with a space.
		int seconds, minutes, hours;
		seconds = (int) ((totalTime / 1000) % 60);
		minutes = (int) ((totalTime / 1000 % 3600) / 60);
		hours = (int) ((totalTime / 1000 / 3600));
		
		StringBuffer sb = new StringBuffer();
		if(hours > 0)
			sb.append(hours).append(" hours ");
		if(minutes > 0)
			sb.append(minutes).append(" mins ");
		else if(seconds > 0)
			sb.append(seconds).append(" seconds ");
		
		return sb.toString();
	}
	
	/**
	 * Resets the broadcast inactivity timer on the service.
	 */
	public void resetBroadcastTimer() {
		
		try {
			// A RemoteException is only printed, so the caller cannot tell whether the reset
			// happened.
			mConnection.getDallevioService().resetBroadcastTimer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 *  Ends the current broadcast through the service connection.
	 */
	public void endBroadcast() {
		mConnection.endBroadcast();
    }

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		// Removes the home item before the base class builds the title menu.
		titleBar.removeItem(R.id.tc_home);	
		return super.onCreateTitleMenu(titleBar);
	}
	
	/**
	 * Watching viewers are inserted at index 0, so they come first, in reverse of iteration order;
	 * the others follow in iteration order. Every channel type except FRIENDS_CHANNEL counts as
	 * public.
	 */
	private String [] getSortedViewerList(StreamingInfo info) {
		
		Iterator<Viewer> itr = info.getWatchList().iterator();
		List<String> viewersList = new ArrayList<String>();
		
		boolean isPublic = (info.getBCChannelType() == StreamingInfo.FRIENDS_CHANNEL) ? false : true;
		
		while(itr.hasNext()) {
			Viewer viewer = itr.next();
			if(viewer.isWatching()) {
				viewersList.add(0, viewer.getViewerStatsInfo(isPublic));
				
			}else {
				viewersList.add(viewer.getViewerStatsInfo(isPublic));
			}
		}
		
		return viewersList.toArray(new String[0]);
	}
	
	
	/**
	 * Inserting each entry at index 0 reverses the watch list's iteration order.
	 */
	private String [] getStaticsList(StreamingInfo info) {
		
		boolean isPublic = (info.getBCChannelType() == StreamingInfo.FRIENDS_CHANNEL) ? false : true;
		
		Iterator<Viewer> itr = info.getWatchList().iterator();		
		List<String> viewersList = new ArrayList<String>();
		
		while(itr.hasNext()) {
			viewersList.add(0, itr.next().asStatistics(isPublic));
		}
		
		
		return viewersList.toArray(new String[0]);
	}

	/**
	 * Sums each viewer's total watch time into an int.
	 */
	private int getTotalViewersTime(StreamingInfo info) {
		int totalViewTime = 0;		
		Iterator<Viewer> itr = info.getWatchList().iterator();
		Viewer viewer = null;
		while(itr.hasNext()) {
			viewer = itr.next();
			totalViewTime += viewer.getTotalViewersTime();
		}
		return totalViewTime;
	}

	@Override
	public void onChannelImage() {
		// Forwards the channel image event to the caller when one is set.
		if(callingActivty != null) {
			callingActivty.onChannelImage();
		}
	}
	
	@Override
	public void finish() {
		
		// Report the stop result to the caller when the summary is closed
        if(ACTION_SUMMARY == action) {
			// Same result extras as the confirm buttons, so closing the summary by any route that
			// calls finish reports the stop.
			Intent intent = new Intent();
           	intent.putExtra("actvity_return_code",128);
           	intent.putExtra(EXTRA_CAM, selectedCamera);
           	intent.putExtra(EXTRA_FINISH_PARENT_ON_BB_STOP, finishParentOnBroadcastStop);
       		setResult(RESULT_OK,intent);
        }
				
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
}
