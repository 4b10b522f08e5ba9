/*
 * Shows a channel's streams, live when the intent's MODE extra is 0 and replays when it is 1, for
 * the channel named by EXTRA. initUI builds the list and its footer, initCommands requests the
 * first page, and each later page is requested from onScroll with the oldest or newest timestamp
 * seen so far. Stream list responses arrive in handleResponseMessage, are merged into streamList
 * by updateStreamListAndStartThumbnailTask and copied into the adapter, and then a background task
 * fills in thumbnails on the shared row objects. Row edit buttons set selectedEntry, which
 * onActivityResult then renames, removes, shares or adds viewers to.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.AddReplayViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSharingUrlCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener so it can page the list; the listener is attached only after the
 * first request in initCommands.
 */
public class ChannelStreamListActivity extends DallevioBaseActivity implements
		AbsListView.OnScrollListener {

	private static final String TAG = "Dallevio ChannelStreamListActivity";
	
	/**
	 * Intent extra keys: initUI reads MODE as an int, defaulting to 0, and EXTRA as the channel
	 * name.
	 */
	public static String EXTRA = "EXTRA";
	public static String MODE = "MODE";
	public static String STREAMCOUNT = "STREAMCOUNT";
	
	/**
	 * Rows in display order. The adapter keeps its own copy, so every change here is followed by
	 * setItems and notifyDataSetChanged before it shows.
	 */
	private List<ChannelStream> streamList = new ArrayList<ChannelStream>();
	/**
	 * Latest page read from the service, held until it is merged into streamList and then cleared;
	 * it can wait here while a running thumbnail task is being cancelled.
	 */
	private List<ChannelStream> responseList;
	/**
	 * Row whose edit button was last tapped; the activity results and the sharing and viewer
	 * commands all act on it.
	 */
	private ChannelStream selectedEntry;
	private int mode;
	private String sharingUrl;
	private String channelName;
	/**
	 * Paging bounds taken from the service after each successful response, but only overwritten by
	 * non-zero values, so a zero bound in one response keeps the last known one.
	 */
	private long oldestTS;
	private long newestTS;
	private TextView channelHeader;
	private ImageView channelImage;
	private ListView listView;
	private ChannelStreamListAdapter mListAdapter;
	private View footer;
	/**
	 * loading stays true from a request until the list has grown (see onScroll); requestPending
	 * stays true only until the response is handled.
	 */
	private boolean loading;
	private boolean requestPending;
	/**
	 * Starts at 1 because the footer view already counts as one item in the list's totalItemCount.
	 */
	private int previousTotal = 1;
	private int previousVisibleItem = 1;
	/**
	 * Raw timestamps from the last response, zero included; updateStreamListAndStartThumbnailTask
	 * uses which of them are zero to choose between replacing, appending and prepending.
	 */
	private long nTS, oTS;
	private updateThumbnailTaskNew thumbTask;

	@Override
	public void onPause() {
		super.onPause();

		// Stops thumbnail downloads while the screen is hidden; onResume starts a new task, which
		// skips rows that already have a bitmap.
		if (thumbTask != null
				&& thumbTask.getStatus() == AsyncTask.Status.RUNNING)
			thumbTask.cancel(true);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts thumbnail loading for rows already shown, so downloads stopped in onPause
		// resume.
		if (streamList != null && streamList.size() > 0) {
			thumbTask = new updateThumbnailTaskNew(streamList);
			thumbTask.execute();
		}
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.channelstream);

		// Mode 0 lists live streams and mode 1 replays; any other value requests nothing, and taps
		// on rows do nothing.
		mode = getIntent().getIntExtra(MODE, 0);
		channelName = getIntent().getStringExtra(EXTRA);

		listView = (ListView) findViewById(R.id.list);
		// The footer serves as the loading indicator: it is shown while a request is out and
		// hidden when its response is handled.
		footer = (View) getLayoutInflater().inflate(R.layout.list_footer, null);
		footer.setVisibility(View.VISIBLE);
		listView.addFooterView(footer);

		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(true);
		listView.setClickable(true);

		final Activity activity = ChannelStreamListActivity.this;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer is a list item too, at the position just after the last row, so taps
				// on it are ignored here.
				if (position >= streamList.size())
					return;
				ChannelStream cStream = streamList.get(position);


				if (mode == 0) {
					Log.e(TAG, "streamId = " + cStream.getStreamID());
					StreamingInfo streamingInfo = DallevioServiceConnection
							.getInstance().getStreamingInfo();
					// Tapping the live stream this user is broadcasting right now shows an error
					// instead of opening the viewer.
					if (streamingInfo != null && streamingInfo.isBroadcasting()
							&& cStream.getStreamID().equals(streamingInfo.getStreamID())) {
						AlertManager.show(
								activity,
								getString(R.string.own_brodcast_view_error),
								getString(R.string.error_title));
					} else {
						DallevioActivityManager.getInstance()
								.startViewerActivity(
										ChannelStreamListActivity.this,
										cStream);
					}
				} else if (mode == 1) {
					DallevioActivityManager.getInstance().startReplayActivity(
							ChannelStreamListActivity.this, cStream, false);
				}

			}
		});

		registerForContextMenu(listView);

		mListAdapter = new ChannelStreamListAdapter();
		listView.setAdapter(mListAdapter);


		channelHeader = (TextView) findViewById(R.id.channelheader);
		channelHeader.setText(channelName);
		channelImage = (ImageView) findViewById(R.id.channelimage);
		// The icon is chosen by matching the channel name against the known channel titles.
		channelImage.setImageResource(getChannelIcon(channelName));
	}


	@Override
	public void initCommands() {
		super.initCommands();

		// First page, with both timestamps 0. The listener is set after this call has set loading
		// and requestPending, so its first onScroll calls start no second request.
		startGetStreamListCommand(0, 0);
		listView.setOnScrollListener(this);
	}


	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	/**
	 * Marks a request as in flight and asks for up to 20 streams, live in mode 0 or replay in mode
	 * 1. onScroll passes newestTS as nThan when fetching at the top and oldestTS as oThan when
	 * fetching at the bottom; 0 leaves that side unset.
	 */
	private void startGetStreamListCommand(long nThan, long oThan) {
		footer.setVisibility(View.VISIBLE);
		loading = true;
		requestPending = true;
		if (mode == 0) {
			DallevioCommand command = new GetStreamListCommand(getExecutor(),
					channelName, "e", "Live", null, nThan, oThan, 20, null,
					null);
			command.execute();
		} else if (mode == 1) {
			DallevioCommand command = new GetStreamListCommand(getExecutor(),
					channelName, "e", "Replay", null, nThan, oThan, 20, null,
					null);
			command.execute();
		}
	}

	@Override
	protected void handleResponseMessage(Message msg) {

		// what 1120 carries the stream list completion code as a String in msg.obj; 1121 carries
		// the sharing URL JSON and first ends the busy state that getSharingUrl began with
		// onBegin.
		switch (msg.what) {
		case 1120:

			handleGetStreamListResponse((String) msg.obj);
			break;
		case 1121:
			onEnd();
			handleGetSharingUrlResponse(msg);
			break;

		}
	}

	private void handleGetStreamListResponse(String completionCode) {

		Log.d(TAG, "handleGetStreamListResponse Completion code is " + completionCode);
		// Clearing requestPending lets onScroll again ask for a newer page when the list is
		// scrolled back to the top.
		footer.setVisibility(View.INVISIBLE);
		requestPending = false;
		// Only a code of 0 counts as success; any other code shows a generic error alert.
		if (Integer.valueOf(completionCode) == 0) {
			responseList = new ArrayList<ChannelStream>();
			try {
				// The command's result is read back from the service, timestamps first and then
				// the rows; a RemoteException leaves the list unchanged.
				oTS = DallevioServiceConnection.getInstance().mDallevioService.getOldestTS();
				nTS = DallevioServiceConnection.getInstance().mDallevioService.getNewestTS();
				if (oTS != 0) {
					oldestTS = oTS;
				}
				if (nTS != 0) {
					newestTS = nTS;
				}
				responseList = DallevioServiceConnection.getInstance().mDallevioService
						.getChannelStreamList();

				// An empty page changes nothing. While a thumbnail task is running, the merge
				// waits: the task is cancelled, and its onCancelled merges this page and starts a
				// fresh task over the whole list.
				if (responseList.size() > 0) {

					if (thumbTask == null ||
							thumbTask.getStatus() != AsyncTask.Status.RUNNING)
						updateStreamListAndStartThumbnailTask();
					else 
						thumbTask.cancel(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG,"Error getting channelStreamList from service: " + e);
			}
		} else {
			AlertManager.show(this,
					getString(R.string.unable_to_process),
					getString(R.string.error_title));
		}
	}

	/**
	 * On completion code 0 with a video key, stores the URL and, when the Facebook setup switch is
	 * on, posts a wall message linking to the stream. A missing key or any other code shows a URL
	 * error; unparsable JSON shows the generic error.
	 */
	private void handleGetSharingUrlResponse(Message msg) {
		try {
			String jsonString = (String) msg.obj;
			JSONObject json = new JSONObject(jsonString);
			JsonResponse res = JSONBuilder.create(json);
            switch (res.getCompletionCode()) {
            case 0:
                if (json.has(JSONBuilder.JsonKey.Video.getKey())) {
                    sharingUrl = json.getString(JSONBuilder.JsonKey.Video.getKey());
                    // The posted link points at the stream: the text "streamid=" plus the stream
                    // id is encoded and substituted into the Facebook server URL template with
                    // String.format.
                    String streamIdEncoded = EncodeUtil
                            .encode(("streamid=" + selectedEntry
                                    .getStreamID()).getBytes());
                    String videoUrl = String.format(theApp
                            .getFacebookServerURL(),
                            streamIdEncoded);
                    if (DallevioPreferenceManager
                            .getIsFBSetupSwitchON()) {
                        String message;
                        // The template for a titled stream takes display name, title and start
                        // time; the one for an untitled stream takes only display name and start
                        // time.
                        if (selectedEntry.getTitle() != null
                                && selectedEntry.getTitle()
                                .length() > 0) {
                            message = String
                                    .format(getResources()
                                            .getString(
                                                    R.string.post_title_replay),
                                    theApp.getDisplayName(),
                                    selectedEntry
                                            .getTitle(),
                                    SideKickUtilities
                                            .getConvertTime(selectedEntry
                                                    .getTimestamp()));
                        } else {
                            message = String
                                    .format(getResources()
                                            .getString(
                                                    R.string.post_no_title_replay),
                                    theApp.getDisplayName(),
                                    SideKickUtilities
                                            .getConvertTime(selectedEntry
                                                    .getTimestamp()));
                        }
                        // facebook code
                        String thumbnailURl = getString(R.string.facebook_picture_url);
                        SidekickApp.mFacebookAPI
                                .postOnMyWall(
                                        this,
                                        getString(R.string.facebook_post_message),
                                        videoUrl, message,
                                        thumbnailURl, true);
                    }

                } else {
                    AlertManager
                            .show(this,
                                    getResources()
                                            .getString(
                                                    R.string.url_error),
                                    getResources()
                                            .getString(
                                                    R.string.error_title));
                }
                break;
            default:
                AlertManager
                        .show(this,
                                getResources().getString(
                                        R.string.url_error),
                                getResources().getString(
                                        R.string.error_title));
                break;
            }
		} catch (JSONException e) {
			e.printStackTrace();
			AlertManager.show(this,
					getString(R.string.unable_to_process),
					getString(R.string.error_title));
		}
	}

	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		return super.onCreateTitleMenu(titleBar);
	}


	/**
	 * Adapter over its own Vector copy of the rows, which setItems replaces whole; item ids are
	 * just positions.
	 */
	private class ChannelStreamListAdapter extends BaseAdapter {
		private List<ChannelStream> sList = new Vector<ChannelStream>();
		private LayoutInflater mInflater;

		public ChannelStreamListAdapter() {
			mInflater = LayoutInflater
					.from(ChannelStreamListActivity.this.getApplicationContext());
		}

		/**
		 * Copies the list, so later edits to streamList show only after setItems is called again.
		 */
		public void setItems(List<ChannelStream> list) {
			sList.clear();
			sList.addAll(list);
		}

		public int getCount() {
			return sList.size();
		}

		public Object getItem(int position) {
			return sList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the ViewHolder pattern: a new row is inflated and its child views looked up once,
		 * and recycled rows reuse the holder stored in their tag.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Log.e(TAG, "position = " + position);

			final int pos = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channel_child_row,
						null);
				holder = new ViewHolder();

				holder.broadcasterName = (TextView) convertView
						.findViewById(R.id.bname);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.startTime = (TextView) convertView
						.findViewById(R.id.startTime);
				holder.duration = (TextView) convertView
						.findViewById(R.id.length);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.editButton = (ImageView) convertView
						.findViewById(R.id.editbtn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Any exception while filling the row is logged and the row is still returned,
			// possibly with values left from a recycled view.
			try {
				final ChannelStream entry = (ChannelStream)getItem(position);
				holder.broadcasterName.setText(entry.getDisplayName());

				// Untitled rows show the untitled label in italic; titled rows set the typeface
				// back to normal because recycled views keep the previous style.
				if (entry.getTitle() != null && entry.getTitle().length() > 0) {
					holder.title.setText(String.format(
							getString(R.string.label_replay_title),
							entry.getTitle()));
					holder.title.setTypeface(null, Typeface.NORMAL);
				} else {
					holder.title.setText(String.format(
							getString(R.string.label_replay_title),
							getString(R.string.label_untitled)));
					holder.title.setTypeface(null, Typeface.ITALIC);
				}

				if (entry.getTimestamp() != null) {
					holder.startTime.setVisibility(View.VISIBLE);
					holder.startTime.setText(String.format(
							getString(R.string.label_start_time),
							SideKickUtilities.getConvertTime(entry.getTimestamp())));
				} else {
					holder.startTime.setVisibility(View.GONE);
				}
				// Live rows hide the duration; replay rows show it from getSeconds formatted by
				// getTimeAsText.
				if (mode == 0) {
					holder.duration.setVisibility(View.GONE);
				} else if (mode == 1) {
					holder.duration.setText(getString(R.string.label_duration)
							+ " " + entry.getTimeAsText(entry.getSeconds()));
				}
				// A bundled placeholder image is shown until the thumbnail task has set a bitmap
				// on the entry.
				if (entry.getThumbnailBitmap() != null) {
					holder.thumb.setImageBitmap(entry.getThumbnailBitmap());
				} else {
					holder.thumb.setImageResource(R.drawable.replay_thumbnail);
				}
				if (mode == 1) {

					/* If we are in a channel replay list */
					holder.editButton.setVisibility(View.VISIBLE);

				} else {
					// For viewers

					holder.editButton.setVisibility(View.GONE);
				}
				holder.editButton.setClickable(true);
				final ViewHolder clickHolder = holder;
				// The listener is set again on every bind so a recycled view does not keep one for
				// an earlier position; pos and entry capture this row.
				holder.editButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickHolder.editButton.setFocusable(false);
						// Records the tapped row as selectedEntry before opening the clip
						// properties screen, so onActivityResult can apply that screen's results
						// to it.
						selectedEntry = (ChannelStream) getItem(pos);
						DallevioActivityManager.getInstance()
								.startEditClipPropertiesActivity(
										ChannelStreamListActivity.this,
										selectedEntry.getAccess(),
										selectedEntry.getTitle(),
										SideKickUtilities.getConvertTime(entry.getTimestamp()),
										selectedEntry.getVideoURL(),
										selectedEntry.getDisplayName(),
										selectedEntry.getStreamID(), 0);
					}
				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so getView looks them up only when it inflates a
	 * new row.
	 */
	static class ViewHolder {
		TextView broadcasterName;
		TextView title;
		TextView startTime;
		TextView duration;
		ImageView thumb;
		ImageView editButton;
	}

	/**
	 * Downloads missing thumbnails in the background, then refreshes the list. The copied list
	 * holds the same ChannelStream objects as the activity, so bitmaps set here show up in the
	 * adapter.
	 */
	private class updateThumbnailTaskNew extends
			android.os.AsyncTask<Void, Void, Void> {

		/**
		 * A copy of the rows taken on the UI thread. It shadows the activity's streamList, so
		 * doInBackground walks this copy while the activity's list may change.
		 */
		private final List<ChannelStream> streamList;

		/**
		 * The argument is copied into the task's own list, which doInBackground reads.
		 */
		updateThumbnailTaskNew(List<ChannelStream> streamList) {
			this.streamList = new ArrayList<ChannelStream>(streamList);
		}

		@Override
		protected Void doInBackground(Void... params) {


			// Cancellation is checked once per row, so a download already in progress finishes
			// before the loop stops.
			int count = streamList.size();

			for (int i = 0; i < count; i++) {
				if (isCancelled())
					break;

				if (streamList.get(i).getThumbnailBitmap() == null) {

					// The image URL is the video URL with ".mp4" replaced by ".jpg", e.g.
					// .../abc.mp4 becomes .../abc.jpg; a URL without ".mp4" is used unchanged.
					String thumbnailUrl = streamList.get(i).getVideoURL()
							.replace(".mp4", ".jpg");

					Bitmap bitmap = null;
					try {
						// The content is used as an InputStream, and the stream is closed in
						// finally even when decoding fails.
						InputStream in = (InputStream) new URL(thumbnailUrl)
								.getContent();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						// On a bad URL or a read failure the placeholder is decoded and stored, so
						// later runs do not fetch that row again.
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.replay_thumbnail);
						Log.e(TAG, "MalformedURLException");
					} catch (IOException e) {
						e.printStackTrace();
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.replay_thumbnail);
						Log.e(TAG, "IOException");
					}
					// If decodeStream returned null, the row stays without a bitmap and the next
					// task run tries it again.
					streamList.get(i).setThumbnailBitmap(bitmap);
				} else {
					Log.e(TAG, "Already have Thumbnail");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after every row has been handled; a cancelled task skips this
			// and calls onCancelled instead.
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Picks up a page that handleGetStreamListResponse left in responseList when it
			// cancelled this task; after a cancel from onPause the list has usually been cleared
			// already, so nothing restarts.
			if (responseList.size() > 0) {
				updateStreamListAndStartThumbnailTask();
			}
		}
	}

	/**
	 * Compares the name with each known channel title string in turn; any other name gets the new
	 * channel icon.
	 */
	private int getChannelIcon(String channel) {

		if (channel.equals(getString(R.string.people_blog)))
			return R.drawable.people_blog;
		else if (channel.equals(getString(R.string.sports)))
			return R.drawable.sports;
		else if (channel.equals(getString(R.string.music_entertainment)))
			return R.drawable.music_entertainment;
		else if (channel.equals(getString(R.string.news_politics)))
			return R.drawable.news_politics;
		else if (channel.equals(getString(R.string.travel_events)))
			return R.drawable.travel_events;
		else if (channel.equals(getString(R.string.pets_animals)))
			return R.drawable.pets_animals;
		else if (channel.equals(getString(R.string.howto_education)))
			return R.drawable.howto_education;
		else
			return R.drawable.new_channel;

	}

	// ***********************************************************************
	// ActivityforResults
	// ***********************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 14 results act on selectedEntry, and each needs a non-null Intent. 142
		// opens the title editor with the current title.
		if (data != null && requestCode == 14
				&& resultCode == 142) {

			String currentTitle = selectedEntry.getTitle();
			// A null title is passed to the editor as an empty string.
			String title = (currentTitle != null) ? currentTitle : "";

			DallevioActivityManager.getInstance().startEditTitleActivity(this,
					title, 1,
					selectedEntry.getStreamID(), true);
		}

		if (data != null && requestCode == 15
				&& resultCode == ACTIVITY_RETURN_CODE_TITLE) {

			Bundle bundle = data.getExtras();

			String newTitle = (String) bundle.get("Activity return param 1");
			// The title is changed on the shared row object, and the adapter copy is refreshed so
			// the row shows it.
			selectedEntry.setTitle(newTitle);
			mListAdapter.setItems(streamList);
			mListAdapter.notifyDataSetChanged();

		}

		if (data != null && requestCode == 14
				&& resultCode == 141) {

			String videoUrl = (String) data.getExtras().get(
					"Activity return param 1");

			// 141 gives the entry status "p" and the returned video URL.
			selectedEntry.setStatus("p");
			selectedEntry.setVideoURL(videoUrl);

            mListAdapter.setItems(streamList);
            mListAdapter.notifyDataSetChanged();

		}

		if (data != null && requestCode == 14
				&& resultCode == 140) {
			// 140 drops the entry from the list.
			streamList.remove(selectedEntry);

			mListAdapter.setItems(streamList);
			mListAdapter.notifyDataSetChanged();

		}

		if (data != null && requestCode == 14
				&& resultCode == 143) {

			DallevioActivityManager.getInstance().startAddEmailActivity(this);

		}

		// Viewer names arrive as one bracketed, comma-separated string and are accepted for any
		// request code. For example, "[a, b]" becomes the set {"a", " b"}, because split does not
		// trim; duplicates collapse in the set.
		if (data != null
				&& resultCode == ACTIVITY_RETURN_CODE_VIEWER_EMAIL) {
			Bundle bundle = data.getExtras();
			String users = (String) bundle.get("Activity return param 1");
			String ary[] = users.replace("[", "").replace("]", "").split(",");
			Set<String> userList = new HashSet<String>();
			for (int i = 0; i < ary.length; i++) {
				userList.add(ary[i]);
			}

			addReplayViewers(userList, "e");

		}

		if (data != null && requestCode == 14
				&& resultCode == 147) {
			
			// 147 asks for a sharing URL with media type "f"; handleGetSharingUrlResponse then
			// uses selectedEntry to build the post.
			getSharingUrl("f");
		}

		if (data != null && requestCode == 14
				&& resultCode == 148) {
			DallevioActivityManager.getInstance().startReportAbuseActivity(this,
					selectedEntry.getStreamID());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty set returns before onBegin, so no busy state is started without a command.
	 */
	private void addReplayViewers(Set<String> users, String nameType) {

		LOG.D("users list : " + users);
		if (users.size() == 0) {
			return;
		}
		onBegin();
		DallevioCommand command = new AddReplayViewerCommand(getExecutor(),
				users, selectedEntry.getStreamID(), nameType);
		command.execute();

	}

	private void getSharingUrl(String mediaType) {

		LOG.D("mediaType : " + mediaType);

		// The onEnd for this onBegin is in handleResponseMessage's sharing URL case.
		onBegin();
		DallevioCommand command = new GetSharingUrlCommand(getExecutor(),
				selectedEntry.getStreamID(), mediaType);
		command.execute();

	}
	
	/**
	 * Merges responseList by which raw timestamps the service reported: both non-zero replaces the
	 * list, only the oldest non-zero appends at the bottom, only the newest non-zero inserts at
	 * the top, and both zero adds nothing. Callers reach it only when no thumbnail task is
	 * running.
	 */
	private void updateStreamListAndStartThumbnailTask() {

		if (nTS != 0 && oTS != 0) {
			streamList.clear();
			streamList.addAll(responseList);
		} else if (nTS == 0 && oTS != 0) {
			streamList.addAll(responseList);
		} else if (nTS != 0 && oTS == 0) {
			streamList.addAll(0, responseList);
		}

		responseList.clear();

		mListAdapter.setItems(streamList);
		mListAdapter.notifyDataSetChanged();

		thumbTask = new updateThumbnailTaskNew(streamList);
		thumbTask.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A request's rows have arrived once the item count grows. For example, the first page of
		// 20 plus the footer gives 21 items, more than the starting 1, so loading ends and 21 is
		// remembered.
		if (loading && (totalItemCount > previousTotal)) {

			loading = false;
			previousTotal = totalItemCount;
			previousVisibleItem = firstVisibleItem;
		}

		// The bottom is reached when the items past the visible ones are no more than the first
		// visible index: with 21 items, 8 visible and first 13, 21 - 8 = 13 <= 13, so the next
		// older page is requested with oldestTS.
		if ((!loading
				&& (totalItemCount - visibleItemCount) <= firstVisibleItem)) {

			startGetStreamListCommand(0, oldestTS);

		} else if (!requestPending && firstVisibleItem != previousVisibleItem) {
			loading = false;
			previousVisibleItem = firstVisibleItem;
			if (firstVisibleItem == 0 && previousTotal > 1) {
				startGetStreamListCommand(newestTS, 0);
			}
		}
	}

	/**
	 * Scroll state is unused; paging is driven only by onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
