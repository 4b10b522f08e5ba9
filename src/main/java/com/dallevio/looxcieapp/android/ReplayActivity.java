/*
 * Plays a replay clip in a VideoView and builds the option rows and Facebook controls around it.
 * initUI reads a ChannelStream from the ENTRY extra, strips the query from its video URL and may
 * rewrite the host. It wires the option rows and Facebook buttons to onClick, then starts playback
 * behind a buffering dialog that the prepared, error and channel-image callbacks dismiss. Playhead
 * position and play state are kept in fields across onPause, onResume and configuration changes,
 * and onPause reports the watched seconds to the service. Delete, make-private and viewer commands
 * answer through handleResponseMessage, which updates the menu and the static parent activity.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.widget.ProfilePictureView;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.StreamAttrChangedAsynMessage;
import com.dallevio.looxcieapp.android.streaming.ToastHandler;
import com.dallevio.looxcieapp.android.streaming.commands.AddReplayViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetViewStatCommand;
import com.dallevio.looxcieapp.android.streaming.responses.SetStreamResponse;
import com.dallevio.looxcieapp.android.util.DallevioHiPri;
import com.dallevio.looxcieapp.android.util.DallevioMediaController;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a replay clip and offers the sharing, Facebook and management options for it.
 */

public class ReplayActivity extends DallevioBaseActivity implements View.OnClickListener {

	/**
	 * Log tag used with android.util.Log in this class.
	 */
	private static final String TAG = "Dallevio::ReplayActivity";
	/**
	 * Clip parceled in by the caller under ENTRY; its access, title and view count are changed in
	 * place by this activity, so the values it shows stay in sync with the menu.
	 */
	private ChannelStream clipEntry;
	private String streamId;
	private String title;
	private String displayName;
	private String startTime;
	private String availableTime;
	/**
	 * Access code of the clip; updateReplayOptionsMenu reloads it from clipEntry each time, so a
	 * change made in handleResponseMessage takes effect there.
	 */
	private String accessType;
	private ProfilePictureView mProfileView;
	private LinearLayout postToFB;
	private LinearLayout addRemoveViewers; 
	private LinearLayout shareWithFBFriendsLayout; 
	private LinearLayout shareLink;
	private LinearLayout emailMeLink;
	private LinearLayout copyUrl;
	private LinearLayout reportAbuse;
	private LinearLayout stopSharing;
	private LinearLayout deleteBtn;
	private LinearLayout editTitle;
	private ImageButton fbPost;
	private ImageButton fbLike;
	private ImageButton fbComment;	
	private WebView mFacebookComment;
	private TextView mFacebookLike;
	private TextView mViewsCount;
	/**
	 * URL used for playback, likes and copying; initUI removes its query string and, for device
	 * type 4, replaces its host part through getIPBasedVideoURL.
	 */
	private String videoURL;
	private VideoView mVideoView;
	private DallevioMediaController mediaController;
	private TextView	replayNameTxt;
	private	TextView	replayDateTxt;
	private TextView	replayTitle;
	private Dialog		bufferingWheelDialog;
	/**
	 * Runs updateBufferingMessageRunnable on the main thread once the buffering dialog has shown
	 * for a while.
	 */
	private final Handler bufferingMsgHandler = new Handler();
	CheckBox            fbPostChkbx;
	private TextView replayViewableFor;
	/**
	 * Playback position in milliseconds, captured in onPause and onConfigurationChanged and
	 * restored with seekTo in onResume and initUI.
	 */
	private int current_playhead_pos = 0;
	/**
	 * Whether initUI should start playback; true for the first layout, then the play state
	 * captured before a configuration change, forced to false while connected to a Dallevio
	 * device.
	 */
	private boolean start_media_Player = true;
	/**
	 * Wall-clock time in milliseconds when viewing began; 0 until the player is prepared, which
	 * keeps onResume and onPause from timing or reporting a clip that never loaded.
	 */
	private long startViewTime;
	/**
	 * Wall-clock end of the current viewing in milliseconds; 0 means not yet ended, set on
	 * completion or in onPause and reset to 0 after each report.
	 */
	private long endTime;
	/**
	 * Host part of replay URLs that getIPBasedVideoURL looks for when inserting the IP-based
	 * prefix.
	 */
	private final String REPLAY_BUCKET_NAME = "cdn.replays.example";
    /**
     * Read from the IS_PRIVATE_REPLAY extra; when true the Facebook post button is hidden even for
     * a logged-in user.
     */
    private boolean m_IsPrivate_Replay = false; 
    
    /**
     * Intent extra key for a boolean flag; absent means false.
     */
    public static final String IS_PRIVATE_REPLAY = "is_private_replay";
	/**
	 * Intent extra key for the ChannelStream to play; initUI dereferences the extra at once, so
	 * launching without it throws a NullPointerException.
	 */
	public static final String ENTRY = "entry";
	/**
	 * Static parent screen that is told about deletes, privacy and title changes; it is
	 * dereferenced without a null check, so a caller must set it before this activity receives
	 * responses or results.
	 */
	public static DallevioBaseActivity mParentActivity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Declares that this screen needs an internet connection only, not a device link.
     */
    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType(){
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }
    
	@Override
	public void onResume() {
		// After the base class resumes, the service subscription is renewed only when the service
		// exists and is bound.
		super.onResume();
		
		if(mConnection.getDallevioService() != null && isServiceBound()) {
			subscribe();
		}
		
		// Restore the playback position on resume
		mVideoView.seekTo(current_playhead_pos);
		// A positive startViewTime means the clip was prepared earlier; restarting the timer here
		// keeps the time spent paused out of the reported duration.
		if(startViewTime > 0) {
			startViewTime = System.currentTimeMillis();
			if(getSelectedPageIndex() == PAGE_1)
				mediaController.show(0);
		}
	}

	/**
	 * Play state and position are read before initUI replaces the layout and its VideoView,
	 * otherwise the new player would start from zero.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfiguration) {
		start_media_Player = mVideoView.isPlaying();
		current_playhead_pos = mVideoView.getCurrentPosition(); 
		initUI();

    	super.onConfigurationChanged(newConfiguration);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	

    @Override
    protected void initUI() {
		// The layout must be set first, since every findViewById below reads from it.
		setContentViewHideLeftMenu(R.layout.video_view);

		setToNativePlayer();
		// While connected to a Dallevio device, the clip is loaded but never started automatically,
		// whatever play state was saved.
		if(DallevioWifiUtility.isConnectedToDallevioDevice())
		    start_media_Player = false;

		
		// Playback is started below only when start_media_Player is still true.
		m_IsPrivate_Replay = getIntent().getBooleanExtra(IS_PRIVATE_REPLAY, false); 
		
    	// The intent data replaces all clip fields on every call, so a retry or rotation rebuilds
    	// the screen from the original extra.
    	clipEntry = getIntent().getParcelableExtra(ENTRY);
		streamId = clipEntry.getStreamID();
		title = clipEntry.getTitle();
		displayName = clipEntry.getDisplayName();
		startTime = clipEntry.getTimestamp();		
		availableTime = clipEntry.getLife();
		videoURL = clipEntry.getVideoURL();
		accessType = clipEntry.getAccess();

		addRemoveViewers = (LinearLayout)findViewById(R.id.addremove_viewer_layout);
		addRemoveViewers.setOnClickListener(this); 
		shareWithFBFriendsLayout = (LinearLayout)findViewById(R.id.share_with_fb_friends_layout);
		shareWithFBFriendsLayout.setOnClickListener(this); 
		shareLink = (LinearLayout)findViewById(R.id.share_link_layout);
		shareLink.setOnClickListener(this);
		copyUrl = (LinearLayout)findViewById(R.id.copy_link_layout);
		copyUrl.setOnClickListener(this);
		emailMeLink = (LinearLayout)findViewById(R.id.email_me_layout);
		emailMeLink.setOnClickListener(this);
		postToFB = (LinearLayout)findViewById(R.id.post_fb_layout);
		postToFB.setOnClickListener(this);
		stopSharing = (LinearLayout)findViewById(R.id.stop_sharing_layout);
		stopSharing.setOnClickListener(this);
		reportAbuse = (LinearLayout)findViewById(R.id.report_abuse_layout);
		reportAbuse.setOnClickListener(this);
		deleteBtn = (LinearLayout)findViewById(R.id.delete_clip_layout);
		deleteBtn.setOnClickListener(this);

		// check if the user enabled to post on FB
		CheckBox fbPostChkbx = (CheckBox)findViewById(R.id.replay_post_fb_chxbx);
        // The checkbox starts from the stored preference, and facebookPostOptionChanged writes
        // each toggle back.
        fbPostChkbx.setChecked(DallevioPreferenceManager.isPostWatchingReplayonFBEnabled());
        fbPostChkbx.setOnCheckedChangeListener(facebookPostOptionChanged);
        
        // Facebook Options
		mFacebookLike = (TextView) findViewById(R.id.like);
		if(mFacebookLike != null)
		{
			mFacebookLike.setOnClickListener(this);
		}
		
		fbPost = (ImageButton) findViewById(R.id.postonfb);
		fbPost.setOnClickListener(this);
		fbLike = (ImageButton) findViewById(R.id.likeonfb);
		fbLike.setOnClickListener(this);
		fbComment = (ImageButton) findViewById(R.id.commentonfb);
		fbComment.setOnClickListener(this);
		
		mFacebookComment = (WebView) findViewById(R.id.commentview);
		// A logged-out user sees none of the three Facebook buttons; a logged-in user sees like
		// and comment, plus post unless the replay is private.
		if(theApp.isFacebookUserLoggedin()) {
			if(m_IsPrivate_Replay) {
				fbPost.setVisibility(View.INVISIBLE);
			} else {
				fbPost.setVisibility(View.VISIBLE);
			}
			fbLike.setVisibility(View.VISIBLE);
			fbComment.setVisibility(View.VISIBLE);
		} else {
			fbPost.setVisibility(View.INVISIBLE);
			fbLike.setVisibility(View.INVISIBLE);
			fbComment.setVisibility(View.INVISIBLE);
		}
		// Row visibility depends on ownership and access code and must be set after every row
		// field is bound above.
		updateReplayOptionsMenu();
		
		// Strip the query part of the URL
		if ( videoURL != null ) {
			int queryIndex = videoURL.indexOf('?');
			if ( queryIndex >= 0 ) {
				videoURL = videoURL.substring(0, queryIndex);
			}
		}

		if(mFacebookComment != null ) {
			mFacebookComment.setVerticalScrollBarEnabled(false);
			mFacebookComment.setHorizontalScrollBarEnabled(false);
			mFacebookComment.getSettings().setJavaScriptEnabled(true);				
			
			// The comments page is loaded with the URL as it stands here, before the IP rewrite
			// below changes videoURL.
			String commmentUrl =  String.format(FacebookApi.POST_COMMENT_PATH, videoURL );
			mFacebookComment.loadUrl(commmentUrl);
		}
		
		DallevioHiPri hirpriInstance = SidekickApp.getApplication().getApplicationHipriInstance();
		// The host rewrite and high-priority connection only happen when a HiPri instance exists
		// and the stored device type equals 4; the connection is started only if not already
		// connected.
		if(hirpriInstance != null &&
				DallevioPreferenceManager.getDallevioDeviceType() == 4)
		{
			videoURL = getIPBasedVideoURL(videoURL);
			if(hirpriInstance.getHipriState() != DallevioHiPri.HIPRI_STATE.HIPRI_STATE_CONNECTED)
			{
				hirpriInstance.startHipriConnection();
			}
		}
		
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		replayNameTxt = (TextView) findViewById(R.id.replay_name_info);
		replayDateTxt = (TextView) findViewById(R.id.replay_timer);
		replayTitle = (TextView) findViewById(R.id.replay_title);
		mViewsCount = (TextView) findViewById(R.id.replay_views);
		// Views and likes come from the counts carried in clipEntry; the like text is padded with
		// two spaces.
		if(mViewsCount != null)
			mViewsCount.setText(String.format(getString(R.string.label_views_count), clipEntry.views));


		if(replayNameTxt != null)
			replayNameTxt.setText(displayName);
		
		if(mFacebookLike != null)
		{
			mFacebookLike.setText("  " + clipEntry.like_count);
		}
		
		if(replayDateTxt != null)
			replayDateTxt.setText(SideKickUtilities.getCurTime(startTime));

		// A title is shown when set; the owner of an untitled clip sees an add-title prompt
		// instead, and anyone else sees no title line.
		if(title.length() > 0) {
			replayTitle.setVisibility(View.VISIBLE);
			replayTitle.setText(title);
		} else if(theApp.getCurrentUserUUID().contentEquals(clipEntry.getUUID())) {
			replayTitle.setVisibility(View.VISIBLE);
			replayTitle.setText(getString(R.string.add_title));
		} else {
			replayTitle.setVisibility(View.GONE);
		}

		// Only the clip's owner, matched by user UUID, can tap the information block to open the
		// title editor; the result comes back as ACTIVITY_RETURN_CODE_TITLE in onActivityResult.
		if(theApp.getCurrentUserUUID().contentEquals(clipEntry.getUUID())) {
			(((LinearLayout) findViewById(R.id.streaminformation))).setClickable(true);
			(((LinearLayout) findViewById(R.id.streaminformation))).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DallevioActivityManager.getInstance().startEditTitleActivity(ReplayActivity.this, clipEntry.getTitle(), 
									1, clipEntry.getStreamID(), true);
						}
					}
			);
		} else {
			(((LinearLayout) findViewById(R.id.streaminformation))).setClickable(false);
		}

		mProfileView = (ProfilePictureView) findViewById(R.id.thumbnail_profile);
		if( null != mProfileView)
		{
			// With no Facebook ID, null or empty, the profile picture is removed from the layout.
			if((clipEntry.facebookID == null) || (clipEntry.facebookID.length() == 0))
			{
				mProfileView.setVisibility(View.GONE);
			}
			else
			{
				mProfileView.setVisibility(View.VISIBLE);
				mProfileView.setProfileId(clipEntry.facebookID);
			}
		}
		
        mediaController = new DallevioMediaController(this);
        // The path is set before seeking and starting, so seekTo and start act on the new clip.
        mVideoView.setVideoPath(videoURL);
        Log.d(TAG, "Set the videoURL path to: " +videoURL);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.seekTo(current_playhead_pos);
        mediaController.show(0);
		if(start_media_Player)
			mVideoView.start();
		
        // The wheel stays up until onPrepared, onError or onChannelImage dismisses it, or the user
        // cancels it, which finishes the activity.
        startBufferingWheel();

        addToServerLog("Native Meadia player requested for file " +videoURL );

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
                // Viewing time is counted from the moment the clip is ready, not from when loading
                // began.
                startViewTime = System.currentTimeMillis();
                addToServerLog("Native Meadia player is ready to play file " +videoURL);
	             // Switch off the buffering wheel.
	             stopBufferingWheel();
	             mVideoView.setBackgroundColor(Color.TRANSPARENT);
			}
        });
        
    	mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Each playback error is logged both to the server log and locally before the
				// retry dialog is shown.
				String errlog = "Could not play file on URL " +videoURL +" because the media server error what = " +what +" and extra code = " +extra ;
				addToServerLog( errlog );  
				Log.d(TAG, errlog);
	            // Switch off the buffering wheel.
	            stopBufferingWheel();
	            showClipCannotPlayMessage();
	            // Returning true marks the error as handled, so the MediaPlayer does not go on to
	            // call the completion listener.
	            return true;
			}
		});

	    mVideoView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Each finger lift toggles the controller; returning false lets the VideoView
	                // still receive the touch.
	                if (event.getAction() == MotionEvent.ACTION_UP) {
	                    if(mediaController.isShowing()) {
	                        mediaController.hide();
	                    } else {
	                        mediaController.show();
	                    }
	                }
	                return false;
	            }
	    });

        mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                
                // Recording the end here lets onPause report the full clip length rather than the
                // time the screen stayed open.
                endTime = System.currentTimeMillis();
            }
        });

		theApp.trackEvent(getString(R.string.track_ViewVideo));
		
		// For a logged-in user, a Graph query checks whether this URL is already liked;
		// myLikeCallback disables the like button if so.
		if(theApp.isFacebookUserLoggedin()) {
			SidekickApp.mFacebookAPI.runMyLikeForUrl(videoURL,myLikeCallback);
		}
		
		final View activityRootView = findViewById(R.id.root);
		
		if ( activityRootView != null ) {
			// On every layout pass, the controller is hidden while the soft keyboard is accepting
			// text, so it does not cover the comment field.
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
		    @Override
		    public void onGlobalLayout() {
		    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		    	if( mgr.isAcceptingText() && null != mediaController)
		        {
		    		mediaController.hide();
		    	}
		    }
		 });
		}
	}

	/**
	 * Shows the row only when the caller asks for VISIBLE and the user is logged in to Facebook;
	 * any other case removes it from the layout.
	 */
	private void setShareWithFBFriendsVisibility(int visibility) {
		if(!SidekickApp.mFacebookAPI.isLoggedIn() || visibility != View.VISIBLE) {
			shareWithFBFriendsLayout.setVisibility(View.GONE);
		} else {
			shareWithFBFriendsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The argument is not read; the post-to-Facebook row is set to GONE on each call.
	 */
	private void setPostToFBVisibility(int visibility) {
		postToFB.setVisibility(View.GONE);
	}

	/**
	 * WebView client whose shouldOverrideUrlLoading returns false, so the WebView loads every link
	 * itself.
	 */
	private class Callback extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        return false;
	    }
	}		

	/**
	 * Sets row visibility from two inputs, ownership by UUID and access code: the owner never sees
	 * report abuse; owner with "b" hides sharing rows; owner with "e" shows viewer management; a
	 * non-owner never sees delete, and with any code other than "e" sees nearly no rows.
	 */
	private void updateReplayOptionsMenu() {
		accessType = clipEntry.getAccess();

		// Rows not set in a branch keep their layout default, so the result depends on the layout
		// as well as this method.
		if(theApp.getCurrentUserUUID().contentEquals(clipEntry.getUUID())) {
			reportAbuse.setVisibility(View.GONE);
			// The user uploaded this video
			if(accessType.contentEquals("b")) {
				//private video
				stopSharing.setVisibility(View.GONE);
				addRemoveViewers.setVisibility(View.GONE);
				shareLink.setVisibility(View.GONE);
				setShareWithFBFriendsVisibility(View.VISIBLE);
				setPostToFBVisibility(View.VISIBLE);
				copyUrl.setVisibility(View.GONE);
			} else if(accessType.contentEquals("e")) {
				//shared video
				addRemoveViewers.setVisibility(View.VISIBLE);
				setShareWithFBFriendsVisibility(View.VISIBLE);
				setPostToFBVisibility(View.VISIBLE);
			}
		} else {
			// The video was uploaded by someone else
			if(accessType.contentEquals("e")) {
				// and it was shared with the user
				deleteBtn.setVisibility(View.GONE);
				stopSharing.setVisibility(View.GONE);
				addRemoveViewers.setVisibility(View.GONE);
				setShareWithFBFriendsVisibility(View.VISIBLE);
				copyUrl.setVisibility(View.GONE);
			} else {
				// and is public
				deleteBtn.setVisibility(View.GONE);
				stopSharing.setVisibility(View.GONE);
				addRemoveViewers.setVisibility(View.GONE);
				setShareWithFBFriendsVisibility(View.GONE);
				setPostToFBVisibility(View.GONE);
				copyUrl.setVisibility(View.GONE);
				emailMeLink.setVisibility(View.GONE);
				shareLink.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onPause() {
    	// Position and play state are read before pause(), since isPlaying is false once paused.
    	current_playhead_pos = mVideoView.getCurrentPosition();
    	boolean wasPlaying = mVideoView.isPlaying();
		mVideoView.pause();
		
		if(mConnection.getDallevioService() != null && isServiceBound()) {
	        // A view is reported only when the service is bound and the clip was prepared
	        // (startViewTime > 0).
	        if(mVideoView != null && startViewTime > 0) {
	            // endTime is overwritten unless playback had already finished, so a completed clip
	            // reports up to its completion time.
	            if (wasPlaying || endTime == 0) {
	                endTime = System.currentTimeMillis();
	            }
	            
	            // Example: start 10,000 ms and end 55,300 ms give 45,300 ms, which divides to 45
	            // seconds.
	            int viewedDuration = (int)(endTime - startViewTime) / 1000; // duration in ms, divide by 1000 sec 
	            
	            DallevioCommand command = new SetViewStatCommand( getExecutor(), streamId, viewedDuration );
	            command.execute();
	            
	            // Prepare for a repeat showing
	            endTime = 0;
	            // Each report raises the locally held view count by one, and resetting endTime
	            // lets a later viewing be timed again.
	            clipEntry.views++;
	        }
		}
		
		super.onPause();
    }	
    
	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		// Closes the wait state opened by onBegin before the command was sent.
		onEnd();
		switch(msg.eventID) {
			// Handles the SetStreamResponse to deleteClip and makeClipPrivate: an empty or null
			// video URL is taken as a completed delete, anything else as a switch to access "b".
			case 1108:
				if(msg.isSuccess()) {
					SetStreamResponse result = (SetStreamResponse)msg.result; 
					if(null == result.videoURL ||
					    result.videoURL.length() <= 0) {
					    mParentActivity.updateStreamDelete(clipEntry.streamID);
					    // After a delete, the parent list drops the stream and this screen closes
					    // with RESULT_OK.
					    finishThisActivity(140, Activity.RESULT_OK);
					} else {
						clipEntry.setAccess("b");
						mParentActivity.updateStreamMarkPrivate(clipEntry.streamID);
					}
	                // Refreshing the menu here reflects the new access code stored in clipEntry.
	                updateReplayOptionsMenu();
				} else {
					Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				}					
        	break;
		}
	}	

    @Override
    protected void handleResponseMessage(android.os.Message msg) {
		switch( msg.what ) {
			// For both codes, msg.obj holds a stream ID whose owner name goes into a toast posted
			// through ToastHandler with what set to 0.
			case 1052:
			case 1058:
				String userName = mConnection.getViewStreamsInfo((String) msg.obj).getUsername();
				String messageString = String.format( getString(R.string.message_broadcast_stopped), userName );
				ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0, messageString));
				break;
			default:
				Log.d(TAG, "Not handling the message " + msg.what + " in handleResponseMessage in Replay");
				break;
		}
	}
	
    /**
     * The title bar drops home and shows menu and back, with this activity as their click
     * listener.
     */
    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {
		// title menu
        titleBar.removeItem(R.id.tc_home);
        titleBar.setVisibleItem(R.id.tc_menu, this);
        titleBar.setVisibleItem(R.id.tc_back, this);
        titleBar.setTitle(getString(R.string.replay_clip));
		return super.onCreateTitleMenu(titleBar);
	}

    /**
     * Shows the container of the native player view.
     */
    private void setToNativePlayer() {
 		findViewById(R.id.native_drawviewLayout).setVisibility(View.VISIBLE);
  	}

    /**
     * After the base class handles the channel image, the buffering dialog is dismissed.
     */
    @Override
	public void onChannelImage() {
   	    super.onChannelImage();
    	stopBufferingWheel();
   }

    private void startBufferingWheel() {
    	// A new dialog is built only if none exists or the current one is hidden, so repeated
    	// calls don't stack dialogs.
    	if((bufferingWheelDialog == null) || (!bufferingWheelDialog.isShowing())) {
        	bufferingWheelDialog = new Dialog( this, R.style.dallevio_wait_spinner_style);
        	bufferingWheelDialog.setCancelable(true);
        	bufferingWheelDialog.setContentView(R.layout.buffering_dialog);
        	bufferingWheelDialog.show();
        	// Removing first leaves at most one pending swap; after 8000 ms the dialog content is
        	// replaced by the congestion layout.
        	bufferingMsgHandler.removeCallbacks(updateBufferingMessageRunnable);
        	bufferingMsgHandler.postDelayed(updateBufferingMessageRunnable, 8000);

        	// Touching outside the spinner does nothing, but the back key still cancels it.
        	bufferingWheelDialog.setCanceledOnTouchOutside(false);
        	final Activity activity = this;
        	bufferingWheelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		@Override
        		public void onCancel(DialogInterface dialog) {
        			bufferingMsgHandler.removeCallbacks(updateBufferingMessageRunnable);
        			// Cancelling the spinner stops the pending swap and leaves the screen.
        			activity.finish();
        		}
        	});
    	}
    }
    
    /**
     * Nulling the field also makes a later updateBufferingMessageRunnable run do nothing.
     */
    private void stopBufferingWheel() {
    	if(bufferingWheelDialog != null) {
            bufferingWheelDialog.dismiss();
            bufferingWheelDialog = null;
        }
    }

    /**
     * Replaces the spinner content with the congestion layout if the dialog is still open when the
     * 8000 ms delay ends.
     */
    Runnable updateBufferingMessageRunnable = new Runnable() {
    	@Override
    	public void run() {
    		if(bufferingWheelDialog != null) {
                bufferingWheelDialog.setContentView(R.layout.network_congession_dialog);
    		}
    	}
    };

    private String getIPBasedVideoURL(String videoURL) {
        return videoURL.replace(REPLAY_BUCKET_NAME, theApp.m_Amazon_S3_IP  + "/" + REPLAY_BUCKET_NAME);
    }

	@Override
	protected void onEventStreamAttrChanged( StreamAttrChangedAsynMessage msg ) { 
        Log.e(TAG, "Got StreamAttrChangedAsynMessage: " +msg.getStreamId() +msg.getTitle() );
		// The title is updated only for this stream, and only when its new access is not "b" and
		// its status is not "d".
		if((msg.getStreamId().equals(streamId)) &&
				!(msg.getAccess().contentEquals("b") ) &&	
				!(msg.getStatus().contentEquals("d") ) ) {
			replayTitle.setVisibility(View.VISIBLE);
			replayTitle.setText(msg.getTitle());
			clipEntry.setTitle(msg.getTitle());
		}
		// Each event is forwarded to the parent screen, whether or not it matched this stream.
		mParentActivity.onEventStreamAttrChanged( msg );
	}

	@Override
	public void onClick(View v) {
		// Report abuse is checked on its own; the else-if chain below still runs but finds no
		// other match.
		if (v ==  reportAbuse) {
			handleReportAbuse();
		}
		
		if (v == fbPost) {
			SidekickApp.mFacebookAPI.postReplayMessage(this,clipEntry);
		}
		else if (v == deleteBtn) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getResources().getString(R.string.label_delete_replayclip_header));
			String replayviewDeleteMsg;
			// The confirmation uses the title-and-time text when a title exists, otherwise the
			// time-only text.
			if(title.length() > 0 ) {
				replayviewDeleteMsg = String.format(getResources().getString(R.string.label_delete_replayclip), title,
						SideKickUtilities.getCurTime(startTime));
			} else {
				replayviewDeleteMsg = String.format(getResources().getString(R.string.label_delete_replayclip_notitle), 
						SideKickUtilities.getCurTime(startTime));
			}		
			ad.setInverseBackgroundForced(true);
			ad.setMessage(replayviewDeleteMsg);
			ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					deleteClip();
				}
			});
			ad.setNegativeButton(getString(R.string.label_cancel), null );
			ad.show();

		}
		else if (v == stopSharing) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getString(R.string.label_private_replayclip));
			ad.setInverseBackgroundForced(true);
			String msg;
			if(title.length() > 0 ) {
				msg = String.format(getString(R.string.msg_private_replayclip), title,
						SideKickUtilities.getCurTime(startTime));
			} else {
				msg = String.format(getString(R.string.msg_private_replayclip_notitle), 
						SideKickUtilities.getCurTime(startTime));
			}		
			ad.setMessage(msg);
			// Only the OK button sends the private request; cancel just closes the dialog.
			ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					makeClipPrivate();	
				}
			});
			ad.setNegativeButton(getString(R.string.label_cancel),null);
			ad.show();

		}
		else if(v == addRemoveViewers) {
		    DallevioActivityManager.getInstance().startAddRemoveViewersActivity(this, clipEntry, 100);
		} 
		else if(v == shareLink) {
			// Sharing needs a logged-in user; the address list comes back in onActivityResult as
			// ACTIVITY_RETURN_CODE_VIEWER_EMAIL.
			if (theApp.isUserLoggedIn()) {
				DallevioActivityManager.getInstance().startAddEmailActivity(this);						
			} 
			else {
	  			handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_SHARE_VIDEO);
			}				 				
		} else if(v == copyUrl) {
		    ClipboardManager  clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The copied link is the query-stripped URL, rewritten to the IP form when that
			// rewrite ran in initUI.
			clipboard.setText(videoURL);
			Toast.makeText(this, getResources().getString(R.string.copied_url), Toast.LENGTH_SHORT).show();
		} else if(v == emailMeLink) {
			if (!theApp.isUserLoggedIn()) {
      			handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_SHARE_VIDEO);
			}				 				
			else {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(getString(R.string.email_me_link));
				ad.setInverseBackgroundForced(true);
				ad.setMessage(String.format(getString(R.string.msg_email_me_link), theApp.getUsername()));
				ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The user's own username is added as the only viewer with name type "e".
						Set<String> users = new HashSet<String>();
						users.add(theApp.getUsername());
						addReplayViewers(users, "e");
					}
				});
				ad.setNegativeButton(getString(R.string.label_cancel),null);
				ad.show();
			}				 				
		} else if(v == fbLike) {
			// A wait state and a semi-transparent icon mark the pending like until
			// likeThisCallback ends it.
			onBegin();
			fbLike.setImageDrawable(getResources().getDrawable(R.drawable.fb_like_trans));
		    updateDialogMessage(getString(R.string.please_wait));
			SidekickApp.mFacebookAPI.likeThisLink(this, videoURL, likeThisCallback);
		}

		else if(v == fbComment) {
			// Each tap toggles the comments WebView and swaps the button icon to match.
			if(mFacebookComment.getVisibility() == View.INVISIBLE) {
				fbComment.setImageDrawable(getResources().getDrawable(R.drawable.fb_comment_trans));
				mFacebookComment.setVisibility(View.VISIBLE);
				mFacebookComment.requestFocus(View.FOCUS_DOWN);
			} else {
				fbComment.setImageDrawable(getResources().getDrawable(R.drawable.fb_comment));
				mFacebookComment.setVisibility(View.INVISIBLE);
			}
		} else if(v == shareWithFBFriendsLayout) {
			 DallevioActivityManager.getInstance().startAddRemoveViewersActivity(this, clipEntry, 100);
		}
	}

	private void handleReportAbuse() {
		// A logged-out user is sent to login first; handleLastSelectedActionOnLogin calls this
		// method again afterwards.
		if (!theApp.isUserLoggedIn()) {
  			handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_REPORT_ABUSE);
		}				 				
		else {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getResources().getString(R.string.report_abuse));
			ad.setInverseBackgroundForced(true);
			ad.setMessage(getResources().getString(R.string.report_abuse_confirm));
			ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					DallevioActivityManager.getInstance().startReportAbuseActivity(ReplayActivity.this, streamId);
				}
			});
			ad.setNegativeButton(getString(R.string.label_cancel), null );
			ad.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result check requires data to be non-null, and any number of them can apply to one
		// result.
		if((data != null) && (resultCode == ACTIVITY_RETURN_CODE_VIEWER_EMAIL)) {
			// The returned list arrives as Set.toString text such as "[a, b]". Brackets are removed and
			// the rest is split on commas and the spaces around them into "a" and "b".
			String[] results = ((String) data.getExtras().get("Activity return param 1")).replace("[","").replace("]","").split("\\s*,\\s*");
	    	// A HashSet drops duplicate addresses, so "[a, a]" sends one viewer.
	    	Set<String> users = new HashSet<String>();
	    	for (int i = 0; i < results.length; i++) {
	    		users.add(results[i]);
	    	}
			addReplayViewers(users, "e");
		} 
		
		if((data != null) && (resultCode == ACTIVITY_RETURN_CODE_TITLE)) {
			// A new title is applied to the view, clipEntry, the title field used by dialogs and
			// the parent list.
			String newTitle = (String) data.getExtras().get("Activity return param 1");
			replayTitle.setVisibility(View.VISIBLE);
			replayTitle.setText(newTitle);
			clipEntry.setTitle(newTitle);
			title = newTitle;
			mParentActivity.updateStreamTitle(clipEntry.getStreamID(), clipEntry.getTitle());
		}

		// Return code 169 restarts playback and hides the controller; 170 closes this screen.
		if((data != null) && (data.getIntExtra("actvity_return_code", 0) == 169)) {
			if (mVideoView != null) {
				mVideoView.start();
			}
			if(mediaController != null) {
				mediaController.hide();
			}
		}
		
		if((data != null) && (data.getIntExtra("actvity_return_code", 0) == 170)) {
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends one AddReplayViewerCommand for the whole set and tracks a share event; an empty set
	 * sends nothing.
	 */
	private void addReplayViewers (Set<String> users, String nameType) {
		LOG.D("users list : " + users);
		if (users.size() != 0) {
			DallevioCommand command = new AddReplayViewerCommand( getExecutor(), users, streamId, nameType );
			command.execute();
			theApp.trackEvent(getString(R.string.track_ShareMyVideo));
		}
	}

	@Override
	protected int getRightScreenLayoutId() {
		return R.layout.replayoptions;
	}

	@Override
	public void onPageSelected(int page){
		// Leaving the main page hides the controller so it does not stay over another page.
		if( (page != mPageAdapter.mainPage) && (mediaController.isShowing())){
	            mediaController.hide();
		}
		super.onPageSelected(page);
	}
	
	/**
	 * Marks the stream with status "d" through a SetStreamAttributeCommand; the reply arrives in
	 * handleResponseMessage.
	 */
	private void deleteClip() {
		onBegin();
		DallevioCommand command = new SetStreamAttributeCommand( getExecutor(), 0, null, null, "d", streamId, null, null );
        command.execute();
	}

	/**
	 * Sets the stream's access to "b" through a SetStreamAttributeCommand; the reply arrives in
	 * handleResponseMessage.
	 */
	private void makeClipPrivate() {
		onBegin();
		DallevioCommand command = new SetStreamAttributeCommand( getExecutor(), 0, null, null, null, streamId, null, "b" );
        command.execute();
	}

	@Override
	protected void handleLastSelectedActionOnLogin() {
		// Handle supported action first and then finally let the base class know about this event		
		switch(getLastLoginRequestedAction()) {
		// Only broadcast and report abuse are resumed here after login; other actions are left to
		// the base class.
		case ACTION_BROADCAST:
			setupStreamingMode();
			break;
		case ACTION_REPORT_ABUSE:
			handleReportAbuse();
			break;
		default:
			break;
		}
		super.handleLastSelectedActionOnLogin();
	}
	
	@Override
	protected boolean isHDdisconnectionHandlingUINeeded() {
		return true;
	}
	
	/**
	 * Offers retry or leave after a playback error.
	 */
	private void showClipCannotPlayMessage() {
		AlertManager.show(this, getString(R.string.replay_error_msg), getString(R.string.replay_error_title), 
				getString(R.string.replay_error_tryagain), getString(R.string.cancel_btntxt), 
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Try again rebuilds the whole screen, its title bar and player from the intent.
						initUI();
						updateTitleBar();
						onCreateTitleMenu(getTitleBar());
					}
				}, 
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leave the current activity
						finish();
					}
					
				});					
	}
	
	/**
	 * Posts to the user's wall only when logged in to Facebook, the post row is visible and the
	 * checkbox is checked.
	 */
	private void postOnMyWallIfNecessary() {
		    // post what you are watching on your wall, if the check box is checked.
	        if(SidekickApp.mFacebookAPI.isLoggedIn()) {
	            CheckBox fbPostChkbx = (CheckBox)findViewById(R.id.replay_post_fb_chxbx);
	            if((postToFB.getVisibility() == View.VISIBLE) && 
	                       (true == fbPostChkbx.isChecked())) {
			   String message;
			   // A missing or empty title selects the no-title message, which has no title slot.
			   if(null == clipEntry.getTitle() || (clipEntry.getTitle().length() <= 0))
			   {
							message = String.format(getResources().getString(R.string.post_no_title_replay),
							displayName, SideKickUtilities.getConvertTime(clipEntry.getTimestamp()));
			   } else {
							message = String.format(getResources().getString(R.string.post_title_replay),
							clipEntry.getTitle(), displayName,
							SideKickUtilities.getConvertTime(clipEntry.getTimestamp()));
						}
			   // The text "streamid=<id>" is encoded and placed into the server URL format to form
			   // the link that is posted.
			   String param = "streamid=" + clipEntry.getStreamID();
			   String streamIdEncoded = EncodeUtil.encode(param.getBytes());
			   String fbAppURL = String.format(theApp.getFacebookServerURL(),streamIdEncoded);
			   Log.d(TAG, "Posting watching replay message on facebook");
			   String thumbnailURl = getString(R.string.facebook_picture_url);
			   SidekickApp.mFacebookAPI.postOnMyWall(this, getString(R.string.facebook_post_message), fbAppURL, message, thumbnailURl, false);
		    }
		}
	}
	
    private final Request.Callback myLikeCallback = new Request.Callback() {
        @Override
        public void onCompleted(Response response) {
            // Errors are only printed; the like button keeps its state.
            if (response.getError() != null) {
            	System.out.println(response.getError().getErrorMessage());
            } else {
            		JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
            		try {
            			JSONArray jArray = jsonObject.getJSONArray("data");
            			// A non-empty "data" array means the user already likes this URL, so both
            			// like controls are disabled and the liked icon is shown.
            			if(jArray != null && jArray.length() > 0) {
                           	if(mFacebookLike != null) {
                           		mFacebookLike.setClickable(false);		
                           	}  
                           	if(fbLike != null) {
                           		fbLike.setClickable(false);
                           		fbLike.setImageResource(R.drawable.fb_liked_already);
                           	}
            			}
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}
            }
        }
    };
    
    private final Request.Callback likeThisCallback = new Request.Callback() {
        @Override
        public void onCompleted(Response response) {
        	// The wait state from the fbLike tap is closed before the result is checked.
        	onEnd();
            // On error, the like button is made clickable again with its normal icon.
            if (response.getError() != null) {
            	fbLike.setClickable(true);
            	fbLike.setImageResource(R.drawable.fb_like);
           } else {
            		FacebookApi.PostResponse postResponse = response.getGraphObjectAs(FacebookApi.PostResponse.class);
            		// Success requires a returned post ID; the shown count is clipEntry's count
            		// plus one, while clipEntry itself is left unchanged.
            		if(postResponse != null && postResponse.getId() != null) {
                    		Toast.makeText(SidekickApp.getApplication(), R.string.result_dialog_text,
                                    Toast.LENGTH_LONG).show();
                       	if(mFacebookLike != null) {
                       		mFacebookLike.setText("  " + (clipEntry.like_count + 1));
                       		mFacebookLike.setClickable(false);		
                       	}
                       	if(fbLike != null) {
                       		fbLike.setClickable(false);
                       		fbLike.setImageResource(R.drawable.fb_liked_already);
                       	}
            		}
            }
        }
    };
    
    /**
     * Stores each toggle of the post checkbox as the preference that initUI reads on the next
     * layout.
     */
    CompoundButton.OnCheckedChangeListener facebookPostOptionChanged = new CompoundButton.OnCheckedChangeListener() {		
 		@Override
 		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 			DallevioPreferenceManager.setPostWatchingReplayonFBEnabled(isChecked);
 		}
 	};
}
