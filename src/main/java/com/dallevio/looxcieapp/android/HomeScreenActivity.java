/*
 * Runs the home screen: a top bar of tabs (live, friends, most popular with trending and newest
 * views, and my videos with cloud and device views) that swaps lists in one grid and one list
 * view. Each online list has its own VideosAdapter, which loads through an IGetStreamList that
 * sends a GetStreamListCommand tagged with a caller ID. Stream-list responses come back through
 * handleResponseMessage(ServiceResponse), and handleStreamList uses that ID to pick the adapter.
 * The selected flags of the tab views, plus myLaunchMode and requestConnection, hold the UI state.
 * onHomeTabButtonClicked reapplies that state after clicks, resume, rotation and returning
 * activities.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.CategoryInfo;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.ContactStatusAsynMessage;
import com.dallevio.looxcieapp.android.streaming.FriendStatus;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.LiveStream;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.StreamAttrChangedAsynMessage;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.StatusCommand;
import com.dallevio.looxcieapp.android.streaming.responses.ReplayListResponse;
import com.dallevio.looxcieapp.android.streaming.responses.ServiceStatusResponse;
import com.dallevio.looxcieapp.android.util.AnimationUtil;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on every button itself; onClick tells them apart by comparing the view
 * reference or its id.
 */
public class HomeScreenActivity extends DallevioBaseActivity implements OnClickListener {
	/**
	 * Boolean Intent extra that initUI copies into isServiceConnected. It defaults to true when
	 * the extra is absent.
	 */
	public static final String EXTRA_IS_SERVICE_CONN = "is_service_connected";
	/**
	 * Boolean Intent extra. When it is true in initUI and a device recording with streaming info
	 * is under way, the current broadcast is ended.
	 */
	public static String NOTIFICATION_INTENT_MODE = "Pending_intent_mode";
	/**
	 * Order keys sent with the paged most-popular and most-recent requests; mostPopularVideos and
	 * mostRecentVideos each use one.
	 */
	private static final String ORDER_BY_MOST_VIEWED = "MostViewed";
	private static final String ORDER_BY_MOST_RECENT = "MostRecent";
	/**
	 * The caller IDs run 1 to 5. Each request carries one, and ReplayListResponse.callerID echoes
	 * it back, so handleStreamList and onStreamNumberChange can route the result. They must stay
	 * distinct.
	 */
	private static final int CALLER_ID_MOST_POPULAR = 1;
	private static final int CALLER_ID_LIVE = (CALLER_ID_MOST_POPULAR+1);
	private static final int CALLER_ID_FRIENDS = (CALLER_ID_LIVE+1);
	private static final int CALLER_ID_MY_CLOUD_VIDEOS = (CALLER_ID_FRIENDS+1);
	private static final int CALLER_ID_MOST_RECENT = (CALLER_ID_MY_CLOUD_VIDEOS+1);
	private final String TAG = "Dallevio::HomeScreenActivity";
	private GridView mVideosGallery;
	private ListView listView;
	private ImageButton recordBtn,createBtn;
	private ImageButton mLive,mFriendsVideos,mMostPopular,mMyVideo;
	private ImageView clickCloud;
	private ImageView clickDevice;
	private ImageView clickTrending,clickNewest;
	private Button goOnline;
	private View footer;
	/**
	 * Set when the device view is chosen without a headset. onDeviceTabClicked clears it just
	 * before its one delayed connection request. An activity result code 136 with RESULT_OK also
	 * clears it.
	 */
	private boolean requestConnection;

	/**
	 * Holds the row position from the last onCreateContextMenu. onContextItemSelected reads the
	 * position again from the menu info and does not use this field.
	 */
	private int position; 
	/**
	 * One adapter per online list. They are created in onCreate and swapped into mVideosGallery by
	 * the tab handlers; each adapter also serves as the grid's scroll listener.
	 */
	private VideosAdapter mFriendsAdapter, mPopularAdapter, mRecentAdapter,                                
		                  mMyCloudVideoAdapter, mLiveAdapter;
	/**
	 * Backs listView in the device view. It starts from HeadsetStatus's clip array and is refilled
	 * by refreshDeviceClipAdapter.
	 */
	private ClipAdapter deviceClipAdapter;
	/**
	 * Last result of StatusCommand. onCloudTabClicked treats a null value as "not offline".
	 */
	private ServiceStatusResponse mStatus;
	private boolean isServiceConnected;
	/**
	 * Container of the top tab buttons. Their selected flags are the tab state, and
	 * getSelectedHomeTab reads it back from here.
	 */
	private ViewGroup mTopbarButtons;
	// -1: not chosen yet, 0: cloud clips, 1: device clips
	public int myLaunchMode;
	/**
	 * Created with the activity, so delayed runnables such as continueToDeviceTab run on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Receives like and comment counts for a batch of streams and stores them in
	 * SidekickApp.likeMap and commentMap, keyed by stream URL. A response with an error is
	 * ignored. A malformed row throws JSONException, which keeps the rows already stored and shows
	 * a toast.
	 */
	private Request.Callback callback = new Request.Callback() {

		@Override
		public void onCompleted(Response response) {
			FacebookRequestError error = response.getError();
			try {
				if (error == null) {
					// Each row of "data" must carry url, like_count and commentsbox_count;
					// getString and getInt throw when a key is missing.
					JSONArray jsonArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
					for (int countVar = 0; countVar < jsonArray.length(); countVar++) {
						JSONObject jsonObject = jsonArray.getJSONObject(countVar);
						String strUrl = jsonObject.getString("url");
						int likeCount = jsonObject.getInt("like_count");
						int commentCount = jsonObject.getInt("commentsbox_count");
						SidekickApp.likeMap.put(strUrl, likeCount);
						SidekickApp.commentMap.put(strUrl, commentCount);
					}
					// All five adapters are refreshed because one query may cover streams from
					// every list, as in onActivityResult.
					mFriendsAdapter.notifyDataSetChanged();
					mLiveAdapter.notifyDataSetChanged();
					mPopularAdapter.notifyDataSetChanged();
					mRecentAdapter.notifyDataSetChanged();
					mMyCloudVideoAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Toast.makeText(HomeScreenActivity.this, getString(R.string.error_like_count), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/***********************************************************************************
	 *                           MULTIPLE ADAPTOR Section -  BEGIN  
	 ***********************************************************************************/
	private final IGetStreamList liveVideos = new IGetStreamList() {
		@Override
		public void getStreams(long newerThan, long OlderThan, String searchkey) {
			// Set before the command runs, so the adapter can see that a request is in flight.
			mLiveAdapter.loading = true;
			DallevioCommand command = new GetStreamListCommand(getExecutor(), null, null, "Live", null, newerThan,
					OlderThan, 20, 1, null, CALLER_ID_LIVE, searchkey);
			command.execute();
			if (theApp.isUserLoggedIn()) {
				DallevioCommand command1 = new GetStreamListCommand(getExecutor(), null, null, "Live", "Friends",
						newerThan, OlderThan, 20, 1, null, CALLER_ID_LIVE, searchkey);
				command1.execute();
			}
		}

		// Unused for this list; only the time-window overload sends a request.
		@Override
		public void getStreams(int offset, String SearchKey, String ChannelFilter) {

		}
	};

	/**
	 * Most-viewed list, loaded by page. The page number becomes an offset of page * 20; for
	 * example, page 2 asks for streams from offset 40.
	 */
	private final IGetStreamList mostPopularVideos = new IGetStreamList() {
		@Override
		public void getStreams(int page, String searchKey, String ChannelFilter) {
			mPopularAdapter.loading = true;
			DallevioCommand command = new GetStreamListCommand(getExecutor(), ChannelFilter, null, null, null, 20,
			  		ORDER_BY_MOST_VIEWED, (page * 20), CALLER_ID_MOST_POPULAR, searchKey);
			command.execute();
		}

		@Override
		public void getStreams(long newerThan, long Olderthan, String searchkey) {
		}
	};

	/**
	 * Same paging as mostPopularVideos, but ordered by ORDER_BY_MOST_RECENT and tagged
	 * CALLER_ID_MOST_RECENT.
	 */
	private final IGetStreamList mostRecentVideos = new IGetStreamList() {
		@Override
		public void getStreams(int page, String searchKey, String ChannelFilter) {
			mRecentAdapter.loading = true;
			DallevioCommand command = new GetStreamListCommand(getExecutor(), ChannelFilter, null, null, null, 20,
					ORDER_BY_MOST_RECENT, (page * 20), CALLER_ID_MOST_RECENT, searchKey);
			command.execute();
		}

		@Override
		public void getStreams(long newerThan, long Olderthan, String searchkey) {
		}
	};

	/**
	 * Friends list loaded by time window. Its request passes null as the search key, so the typed
	 * search text does not filter it.
	 */
	private final IGetStreamList friendsVideos = new IGetStreamList() {
		@Override
		public void getStreams(long newerThan, long olderThan, String searchkey) {
			mFriendsAdapter.loading = true;
			DallevioCommand command = new GetStreamListCommand(getExecutor(), null, null, null, "Friends", newerThan, olderThan,
			  		20, 1, null,CALLER_ID_FRIENDS, null);
			command.execute();
		}

		@Override
		public void getStreams(int offset, String SearchKey, String ChannelFilter) {

		}
	};

	/**
	 * The user's own cloud videos, requested as "Replay" with the "Self" filter over a time
	 * window.
	 */
	private final IGetStreamList myCloudVideos = new IGetStreamList() {
		@Override
		public void getStreams(long newerThan, long olderThan, String searchkey) {
			mMyCloudVideoAdapter.loading = true;
			DallevioCommand command = new GetStreamListCommand(getExecutor(), null, null, "Replay", "Self", newerThan,
			  		olderThan, 20, 1, null,CALLER_ID_MY_CLOUD_VIDEOS, null);
			command.execute();
		}

		@Override
		public void getStreams(int offset, String SearchKey, String ChannelFilter) {

		}
	};
	/***********************************************************************************
	 *                           MULTIPLE ADAPTOR Section -  END  
	 ***********************************************************************************/

	TextWatcher searchTxtWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// Online Mode: Stream list adaptors
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setNumberOfThumbnailsForDisplay(getResources().getConfiguration().orientation);
		super.onCreate(savedInstanceState);
		mLiveAdapter = new VideosAdapter(this, liveVideos, false, false, false, true);
		mFriendsAdapter = new VideosAdapter(this, friendsVideos, false, false, false, true);
		mPopularAdapter = new VideosAdapter(this, mostPopularVideos, false, true, true, false);
		mRecentAdapter = new VideosAdapter(this, mostRecentVideos, false, true, false, true);
		mMyCloudVideoAdapter = new VideosAdapter(this, myCloudVideos, false, false, false, true);
		// Only the starting clip array; refreshDeviceClipAdapter later replaces the items with
		// setItems.
		deviceClipAdapter = new ClipAdapter(this, HeadsetStatus.getInstance().getClipArray());
	}
	
	@Override
	protected void initUI() {

		this.setContentView(R.layout.homescreen);
		// A missing extra counts as connected.
		isServiceConnected = getIntent().getBooleanExtra(EXTRA_IS_SERVICE_CONN, true);

		this.findViewById(R.id.tc_search).setOnClickListener(this);
		EditText searchTxt=((EditText)findViewById(R.id.serach_txt));
		searchTxt.addTextChangedListener(searchTxtWatcher);
		this.findViewById(R.id.search_close_btn).setOnClickListener(this);
		// Restores the last search text only when it is non-blank after trimming.
		if( (theApp.getLastStreamlistSearchString()!=null)
				&& (theApp.getLastStreamlistSearchString().trim().length()>0)){
			searchTxt.setVisibility(View.VISIBLE);
			searchTxt.setText(theApp.getLastStreamlistSearchString());
		}

		createBtn = ((ImageButton) findViewById(R.id.broadcasticon));
		createBtn.setOnClickListener(this);

		recordBtn = ((ImageButton) findViewById(R.id.recordicon));
		recordBtn.setOnClickListener(this);

		this.footer = findViewById(R.id.footer);
		this.footer.setVisibility(View.VISIBLE);

		mVideosGallery = (GridView) findViewById(R.id.replayGallery);
		mVideosGallery.setOnItemClickListener(mGalleryItemListener);
		mVideosGallery.setCacheColorHint(0);
		// Column count comes from setNumberOfThumbnailsForDisplay: 3 in landscape, 2 otherwise.
		mVideosGallery.setNumColumns(NUM_OF_THUMBNAILS);
		mVideosGallery.setScrollingCacheEnabled(false);

		listView = (ListView) findViewById(R.id.list);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);

		goOnline = (Button) findViewById(R.id.goOnline_btn);
		goOnline.setOnClickListener(this);

		mTopbarButtons = (ViewGroup)findViewById(R.id.top_buttons);
		mLive = (ImageButton) findViewById(R.id.btn_live);
		mLive.setOnClickListener(this);
		mFriendsVideos = (ImageButton) findViewById(R.id.btn_friends);
		mFriendsVideos.setOnClickListener(this);
		mMostPopular = (ImageButton) findViewById(R.id.btn_most_viewed);
		mMostPopular.setOnClickListener(this);
		mMyVideo = (ImageButton) findViewById(R.id.btn_my_video);
		mMyVideo.setOnClickListener(this);

		clickCloud = (ImageView) findViewById(R.id.clickme);
		clickDevice = (ImageView) findViewById(R.id.clickdevice);
		clickCloud.setOnClickListener(this);
		clickDevice.setOnClickListener(this);

		clickTrending = (ImageView) findViewById(R.id.clicktrending);
		clickNewest = (ImageView) findViewById(R.id.clicknewest);
		clickTrending.setOnClickListener(this);
		clickNewest.setOnClickListener(this);

		// The width is computed in dp per column, then converted to pixels; the height is 3/4 of
		// that pixel width (see getImageHeight).
		thumbnailImageWidth = this.dpToPx(getImageWidth());
		thumbnailImageHeight = getImageHeight(thumbnailImageWidth);

		// Most popular with trending is the default. getSelectedHomeTab also falls back to
		// mMostPopular when no tab is selected.
		mMostPopular.setSelected(true);
		clickTrending.setSelected(true);
		findViewById(R.id.refresh_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the search reloads the list.
				hideSoftkeyBoard();
				startSearch();
			}
		});
		findViewById(R.id.search_right_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the main page, then toggles the search bar through onSearchButtonClicked.
				loadMainPage();
				onSearchButtonClicked();
			}
		});
		// Check for notification click
		boolean isLaunchedFromNotification = getIntent().getBooleanExtra(NOTIFICATION_INTENT_MODE, false);
		// endBroadcast runs whenever these three conditions hold. The inner isBroadcasting check
		// only decides whether to log.
		if (isLaunchedFromNotification && mConnection.getStreamingInfo() != null && theApp.isDeviceCamRecording) {
			if (mConnection.getStreamingInfo().isBroadcasting()) {
				Log.d(TAG, "Stopping broadcasting as user launched Looxice broadcast notification");
			}
			mConnection.endBroadcast();
		}
		// Runs on every initUI, so the alert can appear again after a rotation.
		alertIfDallevioLiveInstalled();
		myLaunchMode = -1;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {

		// The selected tab is read before initUI because setContentView replaces the tab views
		// with fresh ones in their default state. onHomeTabButtonClicked matches by id, so the old
		// view still names the right tab.
		setNumberOfThumbnailsForDisplay(newConfiguration.orientation);
		View selectedHometab = getSelectedHomeTab();
		initUI();
		onHomeTabButtonClicked(selectedHometab);
		super.onConfigurationChanged(newConfiguration);
	}
	
	private void setNumberOfThumbnailsForDisplay(int orientation){
		
		// Landscape shows 3 thumbnails per row, and portrait or undefined orientation shows 2;
		// getImageWidth divides by this count.
		if(orientation==Configuration.ORIENTATION_LANDSCAPE)
		   NUM_OF_THUMBNAILS=3;
		else
			NUM_OF_THUMBNAILS=2;
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		// This screen starts in the CONN_TYPE_TRANS connection type. The tab handlers later switch
		// it to hybrid or DALLEVIO_ONLY.
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_TRANS;
	}

	@Override
	public void onBackPressed() {
		// The service is told to go to the background before doQuit and the default back handling.
		// A RemoteException is only printed and does not stop the quit.
		try {
			if (mConnection.getDallevioService() != null) {
				mConnection.getDallevioService().setBackground();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		doQuit();
		super.onBackPressed();
	}

	// Input console commands
	@Override
	public void handleResponseMessage(Message msg) {
		// Message codes route by payload: 16642 carries a thumbnail list, 33045 a session JSON
		// string, and 1050 a list of contact status messages. executeGetSessionCommand sends 33045
		// with its request, which is why the session reply arrives under that code.
		switch (msg.what) {
			case 16642: {
				List<DallevioThumbnail> imgList = (List<DallevioThumbnail>) msg.obj;
				onThumbnailReceived(imgList);
				break;
			}
			case 33045: {
				final String session = (String) msg.obj;
				handleSessionResponse(session);
				break;
			}
			case 1050: {
				ArrayList<ContactStatusAsynMessage> msgList = (ArrayList<ContactStatusAsynMessage>) msg.obj;
				handleBroadcastInvitation(msgList);
				break;
			}
		}
	}


	/**
	 * Only a completion code of 0 sends the "ID" value on to executeSetSessionID. Bad JSON or a
	 * missing "ID" is logged and dropped.
	 */
	private void handleSessionResponse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			JsonResponse res = JSONBuilder.create(json);
			if (res.getCompletionCode() == 0) {
				executeSetSessionID(json.getString("ID"));
			}
		} catch (JSONException e) {
			Log.d(TAG, "jsonexception while handling session response " + jsonString);
			e.printStackTrace();
		}
	}
	

	/**
	 * Every invited contact with a non-empty stream ID and URI starts its own friends reload from
	 * the adapter's newerThan down to 0. Three such messages in one batch start three loads.
	 */
	private void handleBroadcastInvitation(ArrayList<ContactStatusAsynMessage> msgList) {
		
       for (ContactStatusAsynMessage contactMsg : msgList) {
			if (contactMsg.status == FriendStatus.INVITED
					&& contactMsg.streamID != null
					&& contactMsg.streamID.length() > 0
					&& contactMsg.streamURI != null
					&& contactMsg.streamURI.length() > 0) {
				mFriendsAdapter.load(mFriendsAdapter.newerThan, 0, getSearchKey());
			}
		}
	}
	

	// Output responses
	public void onThumbnailReceived(List<DallevioThumbnail> imgList) {
		// Bitmaps are cached by stream ID first, then only the adapter now on screen is refreshed.
		// The device clip list is never refreshed here.
		for (DallevioThumbnail thumb : imgList) {
			SidekickApp.mImageDownloader.putImage(thumb.getStreamId(), thumb.getBitmap());
		}
		if (mLive.isSelected()) {
			mLiveAdapter.notifyDataSetChanged();
		} else if (mFriendsVideos.isSelected()) {
			mFriendsAdapter.notifyDataSetChanged();
		} else if (mMostPopular.isSelected()) {
			if (clickTrending.isSelected()) {
				mPopularAdapter.notifyDataSetChanged();
			} else if (clickNewest.isSelected()) {
				mRecentAdapter.notifyDataSetChanged();
			}
		} else if (mMyVideo.isSelected()) {
			if (clickCloud.isSelected()) {
				mMyCloudVideoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onbroadcastStopped(String streamID) {
		// Each adapter reports whether it held the stopped stream, and only those that did are
		// refreshed. The my-cloud adapter is not asked.
		if (mLiveAdapter.onLiveStreamStopped(streamID)) {
			mLiveAdapter.notifyDataSetChanged();
		}
		if (mFriendsAdapter.onLiveStreamStopped(streamID)) {
			mFriendsAdapter.notifyDataSetChanged();
		}
		if (mPopularAdapter.onLiveStreamStopped(streamID)) {
			mPopularAdapter.notifyDataSetChanged();
		}
		if (mRecentAdapter.onLiveStreamStopped(streamID)) {
			mRecentAdapter.notifyDataSetChanged();
		}
		super.onbroadcastStopped(streamID);
	}

	@Override
	public void handleResponseMessage(ServiceResponse msg) {

		// Event 1120 delivers a stream list and 57347 a status response; other event IDs are
		// ignored.
		switch (msg.eventID) {
			case 1120:
				this.onEnd();
				handleStreamList(msg);
				break;
			case 57347:
				handleStatusResponse(msg);
				break;
		}
	}

	private void handleStreamList(ServiceResponse msg) {
		// The loading footer is hidden even when the request failed.
		this.footer.setVisibility(View.INVISIBLE);
		if (msg.isSuccess()) {
			ReplayListResponse result = (ReplayListResponse) msg.result;
			if (result.streamList != null) {
				List<LiveStream> streamList = new ArrayList<LiveStream>();
				ChannelStream myLiveStream = null;
				StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
				// One pass records the user's own current broadcast, if it appears, and builds a
				// LiveStream for each entry with status "a" so thumbnails can be registered for
				// them.
				for (ChannelStream stream : result.streamList) {
					if (info != null && info.isBroadcasting() && info.getStreamID().equals(stream.streamID)) {
						myLiveStream = stream;
					}
					if ("a".equals(stream.status)) {
						LiveStream liveStream = new LiveStream();
						liveStream.setBroadcasterName(stream.getDisplayName());
						liveStream.setStreamId(stream.getStreamID());
						liveStream.setStreamURI(stream.getStreamURI());
						liveStream.setTitle(stream.getTitle());
						streamList.add(liveStream);
					}
				}
				// Removing the user's own stream after the loop avoids changing the list while
				// iterating it. Its LiveStream, if built, still gets a thumbnail.
				if (myLiveStream != null) {
					result.streamList.remove(myLiveStream);
				}
				if (streamList.size() > 0) {
					registerThumbnailforAvailableStreams(streamList);
				}
				// Like and comment counts are requested for the whole result; callback stores them
				// and refreshes the adapters.
				SidekickApp.mFacebookAPI.runLikeCommentCountFQLQuery(result.streamList, this.callback);
				// Time-window lists take the new and old timestamps, and paged lists take the
				// offset. An unknown callerID stores nothing but still reaches
				// onStreamNumberChange, which then sees a count of 0.
				if (result.callerID == CALLER_ID_FRIENDS) {
					mFriendsAdapter.onItemsReceived(result.streamList, result.newTimestamp, result.oldTimestamp);
					mFriendsAdapter.notifyDataSetChanged();
				} else if (result.callerID == CALLER_ID_LIVE){
					mLiveAdapter.onItemsReceived(result.streamList, result.newTimestamp, result.oldTimestamp);
					mLiveAdapter.notifyDataSetChanged();
				} else if (result.callerID == CALLER_ID_MOST_POPULAR) {
					mPopularAdapter.onItemsReceived(result.streamList, result.offset);
					mPopularAdapter.notifyDataSetChanged();
				} else if (result.callerID == CALLER_ID_MOST_RECENT) {
					mRecentAdapter.onItemsReceived(result.streamList, result.offset);
					mRecentAdapter.notifyDataSetChanged();
				} else if (result.callerID == CALLER_ID_MY_CLOUD_VIDEOS) {
					mMyCloudVideoAdapter.onItemsReceived(result.streamList, result.newTimestamp, result.oldTimestamp);
					mMyCloudVideoAdapter.notifyDataSetChanged();
				}
				onStreamNumberChange(result.callerID);
				Log.d("CallerTest","Caller ID is " + result.callerID + "    streamlist cnt is " +result.streamList.size());
			}
		}
	}

	/**
	 * Counts the items of the adapter matching callerId. The empty-list view appears only when the
	 * response belongs to the tab and sub-view now on screen. For example, an empty friends reply
	 * while Live is showing is only logged.
	 */
	private void onStreamNumberChange(int callerId){
		int videoCount = 0;
		
		if(callerId == CALLER_ID_MOST_POPULAR) 
			videoCount = mPopularAdapter.getCount();
		if(callerId == CALLER_ID_MOST_RECENT) 
			videoCount = mRecentAdapter.getCount();
		else if(callerId == CALLER_ID_LIVE) 
			videoCount = mLiveAdapter.getCount();
		else if(callerId == CALLER_ID_FRIENDS) 
			videoCount = mFriendsAdapter.getCount();
		else if(callerId == CALLER_ID_MY_CLOUD_VIDEOS) 
			videoCount = mMyCloudVideoAdapter.getCount();
		
		if(videoCount > 0){
			hideNovideosAvailable();
		}else{
			if((getSelectedHomeTab() == mMostPopular && callerId==CALLER_ID_MOST_RECENT 
									&& clickNewest.isSelected())
					|| (getSelectedHomeTab() == mMostPopular && callerId==CALLER_ID_MOST_POPULAR
									&& clickTrending.isSelected())
					|| (getSelectedHomeTab() == mLive && callerId==CALLER_ID_LIVE)
					|| (getSelectedHomeTab() == mFriendsVideos && callerId==CALLER_ID_FRIENDS)
					|| (getSelectedHomeTab() == mMyVideo && callerId==CALLER_ID_MY_CLOUD_VIDEOS 
									&& clickCloud.isSelected()))
			{
				showNoVideosAvailable();
			}else{
				Log.d(TAG,"No vidoe avaialble on non defined screen");
			}
		}
	}
	// ///// User event handler //////////////////////////////////////////

	private final Runnable continueToDeviceTab = new Runnable() {

		@Override
		public void run() {
			onDeviceTabClicked();
		}
	};
	@Override
	public void onClick(View v) {

		if (v == createBtn) {
			setupStreamingMode();
		} 
		else if (v == recordBtn) {
			// During a broadcast the user must confirm first. OK ends the broadcast, then opens
			// the buffer activity when the HS mode is 1 and the record activity otherwise. Cancel
			// only closes the dialog.
			if (mConnection != null && mConnection.getStreamingInfo() != null
					&& mConnection.getStreamingInfo().isBroadcasting()) {
				AlertDialog.Builder streamAlert = new AlertDialog.Builder(this);
				streamAlert.setMessage(R.string.streaming_in_progress_msg);
				streamAlert.setTitle(R.string.streaming_in_progress_title);
				streamAlert.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mConnection.endBroadcast();
								if(DallevioPreferenceManager.getUserHSMode()==1){
									DallevioActivityManager.getInstance().startBufferActivity(HomeScreenActivity.this);
								}else{
									DallevioActivityManager.getInstance().startRecordActivity(HomeScreenActivity.this);
								}
							}
						});
				streamAlert.setNegativeButton(R.string.cancelBtnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
				streamAlert.create().show();
			} else {
				if (DallevioPreferenceManager.getUserHSMode() == 1) {
					DallevioActivityManager.getInstance().startBufferActivity(this);
				} else {
					DallevioActivityManager.getInstance().startRecordActivity(this);
				}
			}
		} 
		else if (v == goOnline) {
			onGoOnlineButtonClicked();
		} 
		else if (v == mMyVideo) {
			onHomeTabButtonClicked(v);
		} 
		else if (v == mFriendsVideos ||
				 v == mLive || 
				 v == mMostPopular) {
			onHomeTabButtonClicked(v);
		}
		/* TOP BUTTONS action listner ends */
		else if (v == clickCloud) {
			// Recording 0 makes initMyVideo keep the cloud view on later calls.
			myLaunchMode = 0;
			clickCloud.setSelected(true);
			clickDevice.setSelected(false);
			onCloudTabClicked();
		} 
		else if (v == clickDevice) {
			myLaunchMode = 1;
			clickCloud.setSelected(false);
			clickDevice.setSelected(true);
			// Lets onDeviceTabClicked schedule one connection request if the headset is not
			// connected.
			requestConnection = true;
			onDeviceTabClicked();
			
		} 
		else if (v.getId() == R.id.tc_search) {
			loadRightMenu();
		} 
		else if (v.getId() == R.id.search_close_btn){
			onSearchCloseButtonClicked();
		} 
		else if (v == clickTrending) {
			// The selection flags change first, so the search reload in onSearchCloseButtonClicked
			// targets the adapter for the newly chosen view.
			clickTrending.setSelected(true);
			clickNewest.setSelected(false);
			onSearchCloseButtonClicked();
			onTrendingTabClicked();
		} 
		else if (v == clickNewest) {
			clickNewest.setSelected(true);
			clickTrending.setSelected(false);
			onSearchCloseButtonClicked();
			onNewestTabClicked();
		}
	}

	/**
	 * Shared tab switch, called from clicks, onResume, rotation, activity results and
	 * initInternetCheck. It marks the tab selected, shows the matching sub-panel, binds that tab's
	 * adapter as the grid's adapter and scroll listener, and restores the last visible item for
	 * the current orientation.
	 */
	private void onHomeTabButtonClicked(View v) {
		hideoffline_NoLooxicie();
		hideNovideosAvailable();
		int size = mTopbarButtons.getChildCount();
		for (int index = 0; index < size; index++) {
			View view = mTopbarButtons.getChildAt(index);
			// Matching by id, not reference, keeps this working with a view taken from a layout
			// that initUI has since replaced.
			if (view.getId() != v.getId()) {
				view.setSelected(false);
			}else{
				view.setSelected(true);
			}
		}
		updateUIForNetworkStatus();
		if (v.getId() != mMyVideo.getId()) {
			this.findViewById(R.id.myVideoTab).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			mVideosGallery.setVisibility(View.VISIBLE);
		}else {
			this.findViewById(R.id.myVideoTab).setVisibility(View.VISIBLE);
		}
		if (v.getId() != mMostPopular.getId()) {
			this.findViewById(R.id.popularTab).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			mVideosGallery.setVisibility(View.VISIBLE);
			// Leaving most popular clears the typed search and collapses the bar. The stored
			// search string stays untouched and is restored on return.
			clearSearch();
		}else{
			this.findViewById(R.id.popularTab).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.serach_txt))
						.setText(theApp.getLastStreamlistSearchString());
		}
		if (v.getId() == mFriendsVideos.getId()) {
			getTitleBar().removeItem(R.id.tc_search);
			// Friends needs a login only while the network is up. Offline, the adapter is still
			// bound and refreshed.
			if (theApp.isNetworkAvailable() && !theApp.isUserLoggedIn()) {
				handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_FRIENDS_VIDEOS);
			} else {

				if (mVideosGallery.getAdapter() != mFriendsAdapter) {
					mVideosGallery.setAdapter(mFriendsAdapter);
				}
				mVideosGallery.setOnScrollListener(mFriendsAdapter);
				mFriendsAdapter.refresh();
				mVideosGallery.setSelection(mFriendsAdapter.getLastVisibleItem(getResources().getConfiguration().orientation));
        	}
        }else if (v.getId() == mLive.getId()) {
        	getTitleBar().removeItem(R.id.tc_search);
			if (mVideosGallery.getAdapter() != mLiveAdapter) {
					mVideosGallery.setAdapter(mLiveAdapter);
			}
			mVideosGallery.setAdapter(mLiveAdapter);

			mVideosGallery.setOnScrollListener(mLiveAdapter);
			// The live list is reloaded on every visit, then a session ID is requested. Its reply
			// comes back under code 33045 and ends in executeSetSessionID.
			mLiveAdapter.reload();
			mVideosGallery.setSelection(mLiveAdapter.getLastVisibleItem(getResources().getConfiguration().orientation));
			// Send header
			executeGetSessionCommand();
        } else if (v.getId() == mMostPopular.getId()) {
			getTitleBar().setVisibleItem(R.id.tc_search, this);
			if (clickTrending.isSelected()) {
				if (mVideosGallery.getAdapter() != mPopularAdapter) {
					mVideosGallery.setAdapter(mPopularAdapter);
				}
				mVideosGallery.setOnScrollListener(mPopularAdapter);
				mVideosGallery.setSelection(mPopularAdapter.getLastVisibleItem(getResources().getConfiguration().orientation));
			} else if (clickNewest.isSelected()) {
				if (mVideosGallery.getAdapter() != mRecentAdapter) {
					mVideosGallery.setAdapter(mRecentAdapter);
				}
				mVideosGallery.setOnScrollListener(mRecentAdapter);
				mVideosGallery.setSelection(mRecentAdapter.getLastVisibleItem(getResources().getConfiguration().orientation));
			}
			// restoreSearch returns true here, so every visit to most popular runs startSearch and
			// loads page 0 of the active view.
			if(restoreSearch()){
				startSearch();
			}
			// Reapplies the trending or newest icons and adapter binding for whichever view is
			// selected.
			initPopularTab();
        } else if (v.getId() == mMyVideo.getId()) {
			getTitleBar().removeItem(R.id.tc_search);
			initMyVideo();
		}
	}

	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setVisibleItem(R.id.tc_search, this);

		return super.onCreateTitleMenu(titleBar);
	}

	@Override
	public void onResume() {

		super.onResume();
		if(mConnection.getDallevioService() != null && isServiceBound()){
			subscribe();
			subscribeForThumbnails();
			executeStatusCommand();
			if (mPopularAdapter != null) {
				// Refreshes the popular grid so it redraws with any thumbnails or counts that
				// changed while paused.
				mPopularAdapter.notifyDataSetChanged();
			}
			// When saved Dallevio credentials exist and the network is up, login is started without
			// a specific follow-up action.
			if(theApp.isNetworkAvailable() && !theApp.isUserLoggedIn() && theApp.isDallevioLoginCredentialsAvailable()) {
				handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_NONE);
			}
		}
		updateUIForNetworkStatus();
		checkBroadcastSupported();
		onHomeTabButtonClicked(getSelectedHomeTab());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 23 opens my videos on the device view by forcing myLaunchMode to 1.
		if(data != null && data.getIntExtra("actvity_return_code", 0) == 23){
			myLaunchMode = 1;
			onHomeTabButtonClicked(mMyVideo);
		}
		// Code 162 only changes selection flags and leaves mLive's flag as it was; the reload
		// happens in onResume.
		if(data != null && data.getIntExtra("actvity_return_code", 0) == 162){
			mMostPopular.setSelected(true);
			mMyVideo.setSelected(false);
			mFriendsVideos.setSelected(false);
		}
		if(data != null && resultCode== RESULT_OK && data.getIntExtra("actvity_return_code", 0) == 136){
			requestConnection=false;
		}
		//Update the like and comment count
		ArrayList<ChannelStream>visibleList = new ArrayList<ChannelStream>();
		visibleList.addAll(mFriendsAdapter.getVisibleItems());
		visibleList.addAll(mLiveAdapter.getVisibleItems());
		visibleList.addAll(mPopularAdapter.getVisibleItems());
		visibleList.addAll(mRecentAdapter.getVisibleItems());
		visibleList.addAll(mMyCloudVideoAdapter.getVisibleItems());
		
		if(visibleList.size()>0){
			SidekickApp.mFacebookAPI.runLikeCommentCountFQLQuery(visibleList,this.callback);
		}
	}

	public void onHelpClick() {
		// NEW_TASK is added because the intent is started from SidekickActivity's current activity
		// rather than from this one.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.android_help_url)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SidekickActivity.getCurrentActivity().startActivity(intent);
	}

	public void onFriendsClick() {
		DallevioActivityManager.getInstance().startFriendsActivity(this);
	}

	// //// Helper functions /////////////////////////////////////////////
	/**
	 * Executes {@link StatusCommand}
	 */

	private void executeStatusCommand() {
		// onBegin here pairs with the onEnd in handleStatusResponse.
		this.onBegin();
		DallevioCommand command = new StatusCommand(getExecutor());
		command.execute();
	}

	private void handleStatusResponse(ServiceResponse response) {
		this.onEnd();
		// The cast assumes event 57347 always carries a ServiceStatusResponse.
		mStatus = (ServiceStatusResponse) response.result;
	}

	private void checkBroadcastSupported() {
		// Only when live is unsupported and the connection state equals 2008 does it disconnect.
		// The disconnect runs on a new thread so the caller does not wait for it.
		if (!HeadsetStatus.liveSupported && theApp.getAppConnectionState() == 2008) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					theApp.disconnectFromHeadset(false);
				}
			}).start();
		}
	}

	/**
	 * Opens the tapped grid entry. Status "a" entries go to the viewer, and all others go to
	 * replay with a flag telling whether the friends tab is showing.
	 */
	private OnItemClickListener mGalleryItemListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// TODO: to put the flag for Sidekick & Dallevio-Live Brand
			if (mMyVideo.isSelected() || mLive.isSelected() || mFriendsVideos.isSelected()
					|| mMostPopular.isSelected()) {
				ChannelStream entry = (ChannelStream) mVideosGallery.getAdapter().getItem(position);
				if ("a".equals(entry.status)) {
					if (mLive.isSelected() || mMostPopular.isSelected()) {
						// Live and most popular pass the ChannelStream itself, while friends and
						// my videos pass a DallevioThumbnail built from its ID, user name and
						// title.
						DallevioActivityManager.getInstance().startViewerActivity(HomeScreenActivity.this, entry);
					} else {
						DallevioThumbnail thumbnail = new DallevioThumbnail();
						thumbnail.setStreamId(entry.getStreamID());
						thumbnail.setUsername(entry.getUserName());
						thumbnail.setTitle(entry.getTitle());
						DallevioActivityManager.getInstance().startViewerActivity(HomeScreenActivity.this, thumbnail);
					}
				} else {
					boolean bFriends = (getSelectedHomeTab() == mFriendsVideos);

					DallevioActivityManager.getInstance().startReplayActivity(HomeScreenActivity.this,
							entry, bFriends);
				}
			}
		}
	};

	/**
	 * Scans launcher activities for the separate Dallevio Live package and shows one alert at most.
	 */
	private void alertIfDallevioLiveInstalled() {
		// Asks the package manager for every launcher activity. The break after the first match
		// keeps it to a single dialog.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : pkgAppsList) {
			if (resolveInfo.activityInfo != null) {
				if ("com.dallevio.live.android".equals(resolveInfo.activityInfo.packageName)) {
					// Dallevio app is installed, Show alert and return
					new AlertDialog.Builder(this).setMessage(R.string.dallevio_app_detected_message)
					.setTitle(R.string.dallevio_app_detected).setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
					break;
				}
			}
		}
	}

	/**
	 * Works in dp per column. For example, a 1080 px wide screen at density 3.0 is 360 dp, and
	 * with 2 columns that gives 180 dp. The cast truncates, so 1920 px at density 3.0 in landscape
	 * gives 640 / 3 = 213.
	 */
	private int getImageWidth() {
		float px = getResources().getDisplayMetrics().widthPixels
				/ getResources().getDisplayMetrics().density;
		return (int) (px / NUM_OF_THUMBNAILS);
	}

	private int getImageHeight(int imageWidth) {
		// Height is 3/4 of the width, using integer division. For example, 540 gives 405 and 541
		// gives 405 as well.
		int height = imageWidth * 3 / 4;
		return height;
	}

	@Override
	public void onEventStreamAttrChanged(StreamAttrChangedAsynMessage strmAttrb) {
		if ("b".equals(strmAttrb.getAccess())) {
			updateStreamMarkPrivate(strmAttrb.getStreamId());
		}else if ("d".equals(strmAttrb.getStatus())) {
			updateStreamDelete(strmAttrb.getStreamId());
		} else {
			updateStreamTitle(strmAttrb.getStreamId(), strmAttrb.getTitle());
		}
	}

	/**
	 * The my-cloud adapter uses its own onMyStreamMarkedPrivate. The recent adapter is not asked,
	 * so its entries stay as they are.
	 */
	public void updateStreamMarkPrivate(String streamId) {
		if (mFriendsAdapter.onStreamMarkedPrivate(streamId)) {
			mFriendsAdapter.notifyDataSetChanged();
		}
		if (mLiveAdapter.onStreamMarkedPrivate(streamId)) {
			mLiveAdapter.notifyDataSetChanged();
		}

		if (mPopularAdapter.onStreamMarkedPrivate(streamId)) {
			mPopularAdapter.notifyDataSetChanged();
		}
		if (mMyCloudVideoAdapter.onMyStreamMarkedPrivate(streamId)) {
			mMyCloudVideoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the stream through the same onStreamMarkedPrivate calls as private marking, here also
	 * on the my-cloud adapter. The recent list is left as is.
	 */
	public void updateStreamDelete(String streamId) {
		if (mFriendsAdapter.onStreamMarkedPrivate(streamId)) {
			mFriendsAdapter.notifyDataSetChanged();
		}
		if (mLiveAdapter.onStreamMarkedPrivate(streamId)) {
			mLiveAdapter.notifyDataSetChanged();
		}

		if (mPopularAdapter.onStreamMarkedPrivate(streamId)) {
			mPopularAdapter.notifyDataSetChanged();
		}
		if (mMyCloudVideoAdapter.onStreamMarkedPrivate(streamId)) {
			mMyCloudVideoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The recent adapter is not updated, so a renamed stream keeps its old title in the newest
	 * view until it is reloaded.
	 */
	public void updateStreamTitle(String streamId, String title) {

		if (mFriendsAdapter.onStreamTitleUpdated(streamId, title)) {
			mFriendsAdapter.notifyDataSetChanged();
		}
		if (mLiveAdapter.onStreamTitleUpdated(streamId, title)) {
			mLiveAdapter.notifyDataSetChanged();
		}
		if (mMyCloudVideoAdapter.onStreamTitleUpdated(streamId, title)) {
			mMyCloudVideoAdapter.notifyDataSetChanged();
		}
		if (mPopularAdapter.onStreamTitleUpdated(streamId, title)) {
			mPopularAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the friends list can lose an entry when viewing rights are removed.
	 */
	public void onReplayViewerRemoved(StreamAttrChangedAsynMessage strmAttrb) {
		if (mFriendsAdapter.onStreamMarkedPrivate(strmAttrb.getStreamId())) {
			mFriendsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads from newerThan to 0, but only when the friends tab is on screen; otherwise nothing
	 * is loaded now.
	 */
	public void onReplayViewerAdded(StreamAttrChangedAsynMessage strmAttrb) {
		if (mFriendsVideos.isSelected()) {
			mFriendsAdapter.load(mFriendsAdapter.newerThan, 0, getSearchKey());
		}
	}

	/**
	 * Decides the view only when it is still -1: logged-in users get cloud, a connected headset
	 * gets device, and anyone else gets device with requestConnection set. The chosen mode is then
	 * applied.
	 */
	private void initMyVideo() {
		if(myLaunchMode == -1) {
			if(theApp.isUserLoggedIn()){
				myLaunchMode = 0;
			} else if(theApp.isConnected()) {
				myLaunchMode = 1;
			} else if(theApp.isNetworkAvailable() && theApp.isUserLoggedIn()){ 
				myLaunchMode = 0;
			} else {
				myLaunchMode = 1;
				requestConnection= true;
			}
		}
		if (myLaunchMode == 0) {
			onCloudTabClicked();
		} else if (myLaunchMode == 1) {
			onDeviceTabClicked();
		}
	}

	private void initPopularTab(){
		if (clickTrending.isSelected()) {
			onTrendingTabClicked();
		} else if (clickNewest.isSelected()) {
			onNewestTabClicked();
		} 
	}
	
	private void onTrendingTabClicked(){
		// The active view's button is made non-clickable, so tapping it again does nothing; the
		// other button is re-enabled.
		clickTrending.setImageDrawable(getResources().getDrawable(R.drawable.trending));
		clickTrending.setClickable(false);
		clickNewest.setImageDrawable(getResources().getDrawable(R.drawable.newest_dull));
		clickNewest.setClickable(true);
		mVideosGallery.setVisibility(View.VISIBLE);
		if (mVideosGallery.getAdapter() != mPopularAdapter) {
			mVideosGallery.setAdapter(mPopularAdapter);
		}
		mVideosGallery.setOnScrollListener(mPopularAdapter);
		mVideosGallery.setSelection(mPopularAdapter.getLastVisibleItem(getResources()
				.getConfiguration().orientation));
	}
	private void onNewestTabClicked(){
		clickNewest.setImageDrawable(getResources().getDrawable(R.drawable.newest));
		clickNewest.setClickable(false);
		clickTrending.setImageDrawable(getResources().getDrawable(R.drawable.trending_dull));
		clickTrending.setClickable(true);
		mVideosGallery.setVisibility(View.VISIBLE);
		if (mVideosGallery.getAdapter() != mRecentAdapter) {
			mVideosGallery.setAdapter(mRecentAdapter);
		}
		mVideosGallery.setOnScrollListener(mRecentAdapter);
		mVideosGallery.setSelection(mRecentAdapter.getLastVisibleItem(getResources()
				.getConfiguration().orientation));
	}
	
	/**
	 * Without a login while online it starts the sign-in flow and shows no list. Otherwise it
	 * binds and refreshes the my-cloud list, then asks for a login when the last status says
	 * offline. In every other case it updates the UI and switches to the hybrid connection type.
	 */
	private void onCloudTabClicked(){
		clickCloud.setImageDrawable(getResources().getDrawable(R.drawable.on_cloud));
		clickCloud.setClickable(false);
		clickDevice.setImageDrawable(getResources().getDrawable(R.drawable.on_camera_dull));
		clickDevice.setClickable(true);
		hideoffline_NoLooxicie();
		if (theApp.isNetworkAvailable() && !theApp.isUserLoggedIn()) {
			handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_MY_VIDEOS);
		} else {
			clickCloud.setSelected(true);
			clickDevice.setSelected(false);
			listView.setVisibility(View.GONE);
			mVideosGallery.setVisibility(View.VISIBLE);
			if (mVideosGallery.getAdapter() != mMyCloudVideoAdapter) {
				mVideosGallery.setAdapter(mMyCloudVideoAdapter);
			}
			mVideosGallery.setOnScrollListener(mMyCloudVideoAdapter);
			mMyCloudVideoAdapter.refresh();
			mVideosGallery.setSelection(mMyCloudVideoAdapter.getLastVisibleItem(getResources()
					.getConfiguration().orientation));
			if(theApp.isNetworkAvailable() && (mStatus !=null) && mStatus.isOffline()){
				confirmLoginRequest();
			}else{
				updateUI();
				onActivityConnectionTypeChanged(DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID);
			}
		}
	}
	/**
	 * Shows the clip list, enables its context menu, and then takes one of three paths: the
	 * no-device screen, a connection request, or the clip list when a headset is connected. With
	 * no headset and no pending request, the list just stays as it is.
	 */
	private void onDeviceTabClicked(){
		
		clickCloud.setSelected(false);
		clickDevice.setSelected(true);
		listView.setVisibility(View.VISIBLE);
		mVideosGallery.setVisibility(View.GONE);
		this.findViewById(R.id.offline_layout).setVisibility(View.GONE);
		registerForContextMenu(listView);
		clickCloud.setImageDrawable(getResources().getDrawable(R.drawable.on_cloud_dull));
		clickCloud.setClickable(true);
		clickDevice.setImageDrawable(getResources().getDrawable(R.drawable.on_camera));
		clickDevice.setClickable(false);
		// Device type 0 or -1 shows the "no Dallevio device" screen instead of trying to connect.
		int dallevioDevType = DallevioPreferenceManager.getDallevioDeviceType();
		if((dallevioDevType == 0) || (dallevioDevType == -1)) {
			showoffline_NoLooxicie();
		}else if(!theApp.isHeadsetConnected() && requestConnection) {
			// The flag is cleared inside the runnable, so repeated clicks within 200 ms still
			// schedule only one connection request each while the flag is set.
			Handler mHandler=new Handler();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					requestConnection=false;
					theApp.requestConnection(false);
				}
			}, 200);
			
		} else if(theApp.isHeadsetConnected()){
			launchDeviceTab();
			 onActivityConnectionTypeChanged(DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY);
		}
	}
	
	@Override
	public void onChannelReady() {
		super.onChannelReady();
		if(mMyVideo.isSelected() && clickDevice.isSelected()){
			launchDeviceTab();		
		}
	}

	@Override
	public void onRecordingStarted_ButtonPressed() {
		super.onRecordingStarted_ButtonPressed();
		if(mMyVideo.isSelected() && clickDevice.isSelected()){
			showCamBlockedMsg();
		}	
	}
	
	/**
	 * A recording headset gets the blocking dialog. Otherwise the clip view is shown and, for
	 * device type 4, the software version is checked. For example, "1.27" becomes "1.2", which
	 * parses to 1.2 and is compared with the minimum from resources. If it is lower, a notice
	 * appears: dismissing it closes the screen when there is no login, or switches to the cloud
	 * view otherwise.
	 */
	private void launchDeviceTab() {
		if(SidekickApp.getApplication().isHeadsetRecording()){
			showCamBlockedMsg();
		}else{
			updateUI();
			double CLIP_SUPPORT_HD_MIN_VERSION = Double.parseDouble(getString(R.string.clip_feature_supported_hd_min_ver));
			String swVersionString = theApp.getHeadsetSWVersion();
			if((theApp.getHeadsetSWVersion() != null) && (DallevioPreferenceManager.getDallevioDeviceType() == 4)) {
				swVersionString = swVersionString.substring(0, 3);
				try {
					double versionNumVal = Double.parseDouble(swVersionString);
					if(versionNumVal < CLIP_SUPPORT_HD_MIN_VERSION) {
						AlertManager.showClipsNotSupportedMessage(HomeScreenActivity.this,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if((theApp.getLoginMode() == SidekickApp.LOGIN_MODE_NONE)) {
									HomeScreenActivity.this.finish();
								}else {
									onCloudTabClicked();
								}
							}
						});
					}
				}catch(NumberFormatException exp) {
					// An unparsable version is only logged, and the clip list stays as it is.
					Log.d(TAG,"Invalid Dallevio software vesrion format :- " +swVersionString);
				}
			}
		}
	}
	
	private void showCamBlockedMsg(){
		showCamBlockedDialog();
	}
	
	/**
	 * Makes the my-videos panel visible and lays out its cloud or device view. Only the cloud view
	 * shows the offline layout, and only when the network is down.
	 */
	private void updateUI(){
		this.findViewById(R.id.myVideoTab).setVisibility(View.VISIBLE);
    	if(mMyVideo.isSelected() && clickCloud.isSelected()){
    		listView.setVisibility(View.GONE);
    		mVideosGallery.setVisibility(View.VISIBLE);
    		if (!theApp.isNetworkAvailable()){
    			this.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
    		}else {
    			this.findViewById(R.id.offline_layout).setVisibility(View.GONE);
    		}
    	} else if (mMyVideo.isSelected() && clickDevice.isSelected()){
    		listView.setVisibility(View.VISIBLE);
    		mVideosGallery.setVisibility(View.GONE);
    		this.findViewById(R.id.offline_layout).setVisibility(View.GONE);
    		// The device clip list has no scroll listener, so it does not page.
    		listView.setOnScrollListener(null);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	            viewClipProperties(position);
    	        }
	        });
	    	listView.setAdapter(deviceClipAdapter);
	    	deviceClipAdapter.notifyDataSetChanged();
	        refreshDeviceClipAdapter();
    	}
    }
	
/**
 * Needs an open channel. A position with no clip raises HeadsetStatus.Exception, which is logged
 * and returns false; otherwise the properties activity opens and it returns true.
 */
public boolean viewClipProperties(int position) {
	
		ClipEntry entry;
        boolean result = false;
        if (theApp.getChannel() != null) {
        	try {
        		entry = HeadsetStatus.getInstance().findClipFromPos(position);
        		DallevioActivityManager.getInstance().startClipViewPropertiesActivity(entry.getID());
				result = true;
			} catch (HeadsetStatus.Exception e) {
				LOG.D("No clip at position " + position);
			}
        }
        return result;
    }

	@Override
	public void refreshDeviceClipAdapter() {
		super.refreshDeviceClipAdapter();
		if(!SidekickApp.getApplication().isHeadsetRecording()){
			listView.setVisibility(View.VISIBLE);
			mVideosGallery.setVisibility(View.GONE);
			if(mMyVideo.isSelected() && clickDevice.isSelected()
			   && theApp.isHeadsetConnected())	{
				if(HeadsetStatus.getInstance().getClipArray().size() == 0) {
					((TextView) findViewById(R.id.no_device_clip)).setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.no_device_clip)).setVisibility(View.GONE);
					deviceClipAdapter.setItems(HeadsetStatus.getInstance().getClipArray());
					deviceClipAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onNumClipsAvailableChanged(int NumClips) {
		super.onNumClipsAvailableChanged(NumClips);
		refreshDeviceClipAdapter();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(mMyVideo.isSelected() && clickDevice!=null && clickDevice.isSelected()){
			refreshDeviceClipAdapter();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, v, menuinfo);
		AdapterContextMenuInfo info;
		try {
			 info = (AdapterContextMenuInfo) menuinfo;
		}
		catch (ClassCastException e) {
			LOG.E(e.getMessage());
			return;
		}
		position = info.position;
		if (position != -1)
		{
		    menu.setHeaderIcon(android.R.drawable.ic_menu_add);
		    menu.setHeaderTitle(theApp.getClipTitleByPosition(position));
		}
		MenuItem menuItem = menu.add(0, 30, 0, R.string.clip_menu_view);
		menuItem.setIcon(android.R.drawable.ic_menu_view);
		if(DallevioPreferenceManager.getDallevioDeviceType()!= 4)
			menu.add(0, 36, 0, R.string.clip_menu_play).setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, 31, 0, R.string.clip_menu_editname).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 33, 0, R.string.clip_menu_delete).setIcon(android.R.drawable.ic_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		LOG.D("onContextItemSelected()");
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		
		boolean result = false;
		ClipEntry entry = null;
		if (theApp.getChannel() != null) {
			try {
				entry = theApp.getChannel().status().findClipFromPos(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (entry != null) {
			switch (item.getItemId()) {
			case 33:
				theApp.DeleteClip_Alert(entry.getID(),
						R.string.clip_delete_confirm_title,
						R.string.clip_delete_confirm_body, false);
				break;
			case 31:
					DallevioActivityManager.getInstance().startClipEditActivity(entry.getID());
				break;
			case 30:
			case 36:
					DallevioActivityManager.getInstance().startClipViewPropertiesActivity(entry.getID());
				break;
			default:
				break;
			}
			result = true;
		}
		return result;
	}

	private void handleNoDeviceTypeSelectedState() {
		showUnableToConnectDialog();
	}

	/**
	 * Any tab can be the result: the last selected child wins, and mMostPopular is returned when
	 * none is selected.
	 */
	private View getSelectedHomeTab() {
		View selectedTab = mMostPopular;
		int size = mTopbarButtons.getChildCount();
		for (int index = 0; index < size; index++) {
			View view = mTopbarButtons.getChildAt(index);
			if (view.isSelected()) {
				selectedTab = view;
			}
		}
		return selectedTab;
	}

	@Override
	protected void handleLastSelectedActionOnLogin() {
		switch(this.getLastLoginRequestedAction()){
			case ACTION_BROADCAST:{
				setupStreamingMode();
				break;
			}
		}
		super.handleLastSelectedActionOnLogin();
	}

	
	/**
	 * ********************************************************************************
	 * Search bar functions implementation
	 * ********************************************************************************
	 */
	
	@Override
	protected int getRightScreenLayoutId(){
		return R.layout.searchvideo;
	}
	

	/**
	 * Opens the search bar when a stored string exists. The active popular list is cleared only
	 * when the typed key differs from the stored one; for example, stored "cat" and typed "dog"
	 * clears it, while "cat" twice keeps it. Page 0 is then loaded, and the key is stored last so
	 * the next comparison uses it.
	 */
	private void startSearch() {

		View startLL = findViewById(R.id.search_bar);
		if(startLL.getVisibility() != View.VISIBLE	){
			if(theApp.getLastStreamlistSearchString()!=null){
				onSearchButtonClicked();
				((EditText)findViewById(R.id.serach_txt)).setText(theApp.getLastStreamlistSearchString());
			}
		}
		if (getSelectedHomeTab() == mMostPopular) {
			if (clickTrending.isSelected()) {
				if(!TextUtils.equals(theApp.getLastStreamlistSearchString(), getSearchKey())) {
					mPopularAdapter.clearStreamList(); 					
				}
	    		mPopularAdapter.load(0, getSearchKey(), getChannelFilter());
	    	} 
	    	else if (clickNewest.isSelected()) {
	    		if(!TextUtils.equals(theApp.getLastStreamlistSearchString(), getSearchKey())) {
					mRecentAdapter.clearStreamList();		
				}
	    		mRecentAdapter.load(0, getSearchKey(), getChannelFilter());
	    	}
		} else if (getSelectedHomeTab() == mLive) {
			// The live tab also reloads, passing the same key and channel filter.
			mLiveAdapter.load(0, getSearchKey(), getChannelFilter());
		}
		theApp.updateLastStreamListSearchString(getSearchKey());
	}

	/**
	 * Toggles the bar on the most popular tab only; opening it plays a 500 ms drop animation.
	 */
	private void onSearchButtonClicked() {
		if (getSelectedHomeTab() == mMostPopular) {
			View startLL = findViewById(R.id.search_bar);

			if(startLL.getVisibility() == View.VISIBLE	){
        		startLL.setVisibility(View.GONE);
        	}else{
        		startLL.setVisibility(View.VISIBLE);
            	startLL.startAnimation(AnimationUtil.getDropAnimation(0,500));
            	
        	}
		}
	}
	
	
	/**
	 * The bar is set GONE only when the 300 ms animation ends, so it stays visible while it
	 * collapses.
	 */
	private void collapseSearch(){
		final View searchBar = findViewById(R.id.search_bar);
		Animation anim =AnimationUtil.getCollapseAnimation(0,300);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				searchBar.setVisibility(View.GONE);
			}
		});
		searchBar.startAnimation(anim);
	}

	/**
	 * Clears the stored string and the text, then reloads. Both the stored and the typed key are
	 * now null and compare equal, so startSearch keeps the list and reloads page 0.
	 */
	private void onSearchCloseButtonClicked(){
		theApp.updateLastStreamListSearchString(null);
		clearSearch();
		startSearch();
	}
	
	@Override
	protected void onTitleBarSearchClicked(){
		onSearchButtonClicked();
	}
	
	@Override
	public String getSearchKey() {
		String searchkey = null;
		EditText searchTxtBox = (EditText)findViewById(R.id.serach_txt);
		if(searchTxtBox != null){
			if(searchTxtBox.getVisibility() == View.VISIBLE) {
				searchkey = searchTxtBox.getText().toString().trim();
				if(searchkey.length() < 1) {
					searchkey = null;
				}
			}
		}
		return searchkey;
	}

	@Override
	public View getfooter() {
		super.getfooter();
		return this.footer;
	}

	private void clearSearch(){
		((EditText)findViewById(R.id.serach_txt) ).setText("");
		if(this.findViewById(R.id.search_bar).getVisibility()==View.VISIBLE){
			collapseSearch();
		}
	}
	

	private void hideSoftkeyBoard() {
		// HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
		InputMethodManager inputManager =  (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void signInNeededToProceed(LOGIN_REQUESTED_ACTION loginRequestedAction) {
		if(loginRequestedAction ==LOGIN_REQUESTED_ACTION.ACTION_MY_VIDEOS||
				loginRequestedAction ==LOGIN_REQUESTED_ACTION.ACTION_FRIENDS_VIDEOS) {
			updateUIForSignInStatus();
		} else {
			super.signInNeededToProceed(loginRequestedAction);
		}
	}

	/**
	 * On tabs other than my videos, offline mode hides the grid, resets the login mode and shows
	 * the go-online layout, while online mode shows the grid and hides that layout. On my videos a
	 * connected headset wins over the network; the launch mode is set and initMyVideo applies it.
	 * With neither available nothing changes.
	 */
	private void updateUIForNetworkStatus() {
		if (this.getSelectedHomeTab() != mMyVideo) {
			hideoffline_NoLooxicie();
			if (!theApp.isNetworkAvailable()) {
				this.footer.setVisibility(View.INVISIBLE);
				mVideosGallery.setVisibility(View.GONE);
				theApp.setLoginMode(SidekickApp.LOGIN_MODE_NONE);
				if (!isDeviceClipsBtnSelected()) {
					this.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.goOnline_btn)).setText(R.string.go_online);
					listView.setVisibility(View.GONE);
					onActivityConnectionTypeChanged(DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY);
				}

			} else {
				if (mMyVideo.isSelected() && isDeviceClipsBtnSelected()) {
					mVideosGallery.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					mVideosGallery.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				this.findViewById(R.id.offline_layout).setVisibility(View.GONE);
				onActivityConnectionTypeChanged(DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_TRANS);
			}
		} else {
			if(theApp.isNetworkAvailable() || theApp.isHeadsetConnected()) {
				if(theApp.isHeadsetConnected()) {
					myLaunchMode=1;
					initMyVideo();
				} else if(theApp.isNetworkAvailable()) {
					myLaunchMode=0;
					initMyVideo();
				}
			}
		}
	}

	/**
	 * The message depends on the tab, and the button becomes "sign in". onGoOnlineButtonClicked
	 * later reads that button label to choose between going online and signing in.
	 */
	private void updateUIForSignInStatus() {
		if (!(theApp.isUserLoggedIn())) {
			this.footer.setVisibility(View.INVISIBLE);
			mVideosGallery.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			this.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
			if (getSelectedHomeTab() == mFriendsVideos) {
				((TextView) findViewById(R.id.offline_mode_msg)).setText(R.string.sign_in_needed_msg_friends);
			} else if (getSelectedHomeTab() == mMyVideo) {
				((TextView) findViewById(R.id.offline_mode_msg)).setText(R.string.sign_in_needed_msg_myclip);
			} else {
				((TextView) findViewById(R.id.offline_mode_msg)).setText(R.string.sign_in_needed_msg_default);
			}
			((Button) findViewById(R.id.goOnline_btn)).setText(R.string.sign_in);
		} else {
			this.footer.setVisibility(View.VISIBLE);
			mVideosGallery.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			this.findViewById(R.id.offline_layout).setVisibility(View.INVISIBLE);
		}
	}

	public void handleNoInternetConnectionResponse() {
		Log.d(TAG, "handleNoInternetConnectionResponse()");
		// Skipped when the offline layout is already visible, so repeated no-internet responses do
		// not rebuild the UI.
		if (this.findViewById(R.id.offline_layout).getVisibility() != View.VISIBLE) {
			updateUIForNetworkStatus();
		}
	}

	private boolean isDeviceClipsBtnSelected() {
		// True only on my videos with the device view selected; clickDevice is null-checked first.
		return ((this.getSelectedHomeTab() == mMyVideo) && (clickDevice != null) && clickDevice.isSelected());
	}

	/*
	 * Show/hide 'No dallevio Device Connected' message screen
	 */
	private void showoffline_NoLooxicie() {
		// Swaps the offline layout into its no-device form and wires the help and learn-more
		// buttons each time it is shown.
		this.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
		this.findViewById(R.id.goOnline_btn).setVisibility(View.GONE);
		this.findViewById(R.id.connection_help_layout).setVisibility(View.VISIBLE);
		this.findViewById(R.id.offline_mode_msg).setVisibility(View.GONE);
		this.findViewById(R.id.offline_mode_device_msg).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.overlay)).setBackgroundResource(R.drawable.no_me_videos);
		
		//Attach listener for help me connect button
		findViewById(R.id.conenction_help_me_connect_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DallevioActivityManager.getInstance()
									.startHelpMeConnectActivity(DallevioBaseActivity.getCurrentActivity(),false);
			}
		});
		findViewById(R.id.conenction_learn_more_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DallevioActivityManager.getInstance().startLearnMoreWebsite();
			}
		});
		
	}

	private void hideoffline_NoLooxicie() {
		// Does anything only when the no-device form is on screen. It then restores the offline
		// layout's normal form, leaving offline_layout itself visible.
		if(this.findViewById(R.id.connection_help_layout).getVisibility() == View.VISIBLE)
		{
			this.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.goOnline_btn).setVisibility(View.VISIBLE);
			this.findViewById(R.id.connection_help_layout).setVisibility(View.GONE);
			this.findViewById(R.id.offline_mode_msg).setVisibility(View.VISIBLE);
			this.findViewById(R.id.offline_mode_device_msg).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.overlay)).setBackgroundResource(R.drawable.offline_cloud);
		}	
	}
	
	/*
	 * Show/hide 'No Videos Available ' UI.
	 */
	private void showNoVideosAvailable(){
		// Picks the image and text by tab; the most popular tab uses the search-not-found message.
		this.findViewById(R.id.no_video_available_layout).setVisibility(View.VISIBLE);
		ImageView noVideoImg = (ImageView)findViewById(R.id.no_video_image);
		TextView  noVideoTxt = (TextView)findViewById(R.id.no_video_available_msg);
		if(getSelectedHomeTab() == mMostPopular){
				noVideoImg.setImageResource(android.R.drawable.ic_search_category_default);
				noVideoTxt.setText(R.string.search_video_not_found_msg);
		}
		if(getSelectedHomeTab() == mLive){
			noVideoImg.setImageResource(R.drawable.no_live_videos);
			noVideoTxt.setText(R.string.live_video_not_found_msg);
		}
		if(getSelectedHomeTab() == mFriendsVideos){
			noVideoImg.setImageResource(R.drawable.no_friends_videos);
			noVideoTxt.setText(R.string.friends_video_not_found_msg);
		}
		if(getSelectedHomeTab() == mMyVideo){
			noVideoImg.setImageResource(R.drawable.no_me_videos);
			noVideoTxt.setText(R.string.my_video_not_found_msg); 
		}
	}

	private void hideNovideosAvailable(){
		this.findViewById(R.id.no_video_available_layout).setVisibility(View.GONE);
	}
	
	private void onGoOnlineButtonClicked() {

    	// While the phone is joined to the Dallevio Wi-Fi device, it has to leave that network
    	// before going online or signing in.
    	if (DallevioWifiUtility.isConnectedToDallevioDevice()){
    		// After leaving the device Wi-Fi, the button label decides the next step: "go online"
    		// runs the internet check, and any other label opens login mode selection.
    		AlertManager.showDisconnectFromLXHDMessage(this,
    				new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							DallevioWifiUtility.DisconnectDallevioWifidevice();
    						
    						if(goOnline.getText() == getText(R.string.go_online)){
    							initInternetCheck(false);
							}else{
								DallevioActivityManager.getInstance().startChooseLoginModeActivity(HomeScreenActivity.this);
							}
						}
					});
    	}else{
	    	if(theApp.isNetworkAvailable()) {
			    // Any label other than "go online" also launches sign-in after the check.
			    boolean launchSignIn = ((goOnline.getText() == getText(R.string.go_online)) ? false :true);
			    initInternetCheck(launchSignIn);
	    	} else {
				AlertManager.showNoNetworkAlert(HomeScreenActivity.this);
	    	}
    	}
		
    }

	private void initInternetCheck(final boolean launchSignIn){
		// Sign-in waits 500 ms and a plain go-online check waits 10000 ms. After the delay the
		// current tab is reloaded and, for sign-in, login mode selection opens.
		int delay = launchSignIn ? 500 : 10000;
		startSpinwheel(true, R.layout.checking_internet_dialog, delay);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				HomeScreenActivity.this.onHomeTabButtonClicked(getSelectedHomeTab());
				if(launchSignIn){
					DallevioActivityManager.getInstance().startChooseLoginModeActivity(HomeScreenActivity.this);
				}
			}
		}, delay);
	}

	
	private void executeGetSessionCommand() {
		// Code 33045 goes with the request so the reply reaches handleResponseMessage(Message)
		// under that code.
		DallevioCommand command = new GetSessionIDCommand(getExecutor(),
				33045);
		command.execute();
		LOG.D("Dallevio::HomeScreenActivity executeGetSessionCommand () ");
	}

	private void executeSetSessionID(String sessionID) {
		// The hex session ID from the server is turned into bytes and sent through the channel
		// executor, not the service executor.
		DallevioCommand command = new SetSessionIDCommand(getChannelExecutor(),
				SideKickUtilities.hexStringToByteArray(sessionID));
		command.execute();
		LOG.D("Dallevio::HomeScreenActivity executeSetSessionID () " + sessionID);
	}
	 protected void clearAdaptors(){
		 // Each adapter is null-checked before its list is cleared.
		 if(mLiveAdapter != null){
			 mLiveAdapter.clearStreamList();
		 }
		 if(mRecentAdapter != null){
			 mRecentAdapter.clearStreamList();
		 }
		 if(mPopularAdapter != null){
			 mPopularAdapter.clearStreamList();
		 }
		 if(mFriendsAdapter != null){
			 mFriendsAdapter.clearStreamList();
		 }
		 if(mMyCloudVideoAdapter != null){
			 mMyCloudVideoAdapter.clearStreamList();
		 }
	 }
	 
	 protected boolean restoreSearch(){
		 // Always true here, so the popular tab restarts its search on each visit.
		 return true;
		 
	 }
	  /**
	  * Alert user to turn off Dallevio
	  */
     public AlertDialog camBlockedDlg;
     public void showCamBlockedDialog() {
    	// A new dialog is built only when none is showing, so repeated triggers show at most one.
    	if (camBlockedDlg == null || camBlockedDlg.isShowing() == false) {
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getCurrentActivity());
			builder.setMessage(getString(R.string.no_cliplist_while_cam_recording));
			builder.setCancelable(true);
    		builder.setTitle(getString(R.string.label_dallevio_in_use));
			builder.setPositiveButton(getString(R.string.turn_off_dallevio),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming while the headset records stops recording and opens the
							// device view 800 ms later. If it is not recording, the device view
							// opens at once.
							if (HeadsetStatus.getInstance().isRecording()) {
								theApp.requestRecord(false);
								mHandler.postDelayed(continueToDeviceTab, 800);
							} else {
								onDeviceTabClicked();
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel_btntxt),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling while it records closes the screen when there is no
							// login, or falls back to the cloud view otherwise. If it is not
							// recording, the device view opens.
							if (HeadsetStatus.getInstance().isRecording()) {
								if ((theApp.getLoginMode() == SidekickApp.LOGIN_MODE_NONE)) {
									finish();
								} else {
									onCloudTabClicked();
								}
							} else {
								onDeviceTabClicked();
							}
						}
					});
			camBlockedDlg = builder.create();
			camBlockedDlg.show();
    	}
    	
    }
	 /**
	  * Binds channel rows from a cursor: each row gets the category name and an icon chosen by
	  * that name.
	  */
	 private class ChannelListAdapter extends CursorAdapter {

			private LayoutInflater mInflater;

			public ChannelListAdapter(Activity parent, Cursor cursor) {
				// Both the adapter and its inflater use the application context, not the activity.
				super(parent.getApplicationContext(), cursor);
				mInflater = LayoutInflater.from(parent.getApplicationContext());
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return mInflater.inflate(R.layout.home_channel_row, parent, false);
			}

			@Override
			public void bindView(View convertView, Context context, Cursor cursor) {
				ImageView channelIcon = (ImageView) convertView.findViewById(R.id.channelicon);
				TextView channelName = (TextView) convertView.findViewById(R.id.channelname);
				CategoryInfo category = CategoryInfo.getCategoryInfo(cursor);
				channelName.setText(category.categoryName);
				channelIcon.setImageResource(getPublicChannelIcon(category.categoryName));
			}

		   private int getPublicChannelIcon(String channel) {
		   
				// Compares the name, ignoring case, with each localized category string in turn; a
				// name that matches none gets the new_channel icon.
				return getString(R.string.people_blog).equalsIgnoreCase(channel) ? R.drawable.people_blog
						: getString(R.string.sports).equalsIgnoreCase(channel) ? R.drawable.sports
								: getString(R.string.music_entertainment).equalsIgnoreCase(channel) ? R.drawable.music_entertainment
										: getString(R.string.news_politics).equalsIgnoreCase(channel) ? R.drawable.news_politics
												: getString(R.string.travel_events).equalsIgnoreCase(channel) ? R.drawable.travel_events
														: getString(R.string.pets_animals).equalsIgnoreCase(channel) ? R.drawable.pets_animals
																: getString(
																		R.string.howto_education)
																		.equalsIgnoreCase(channel) ? R.drawable.howto_education
																		: getString(R.string.food_dining).equalsIgnoreCase(channel) ? R.drawable.food
																				: R.drawable.new_channel;
			}
		}
}
