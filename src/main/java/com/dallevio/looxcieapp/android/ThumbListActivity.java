/*
 * Shows live broadcasts in two modes, switched by two header images: a friends mode listing
 * thumbnails pushed by the service, and a public mode listing categories from a cursor. The
 * selected mode is encoded only in the images' clickable state, where the non-clickable image is
 * the active one, and updateUI, onThumbnailReceived and onClick all read that state. Thumbnails
 * arrive through handleResponseMessage and are merged into a set so that equal entries appear
 * once. They are then copied into the list the adapter displays, and deletions and stopped
 * broadcasts remove entries from both collections. Picking a thumbnail either opens the viewer or
 * returns it to the caller, depending on the launch extra.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.CategoryInfo;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.DeleteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.commands.GetCategoriesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThumbListActivity extends DallevioBaseActivity implements View.OnClickListener {
	public static final String EXTRA = "EXTRA";
	private ListView listView;
	private TextView noList;
	private BroadcastThumbnailAdapter mBThumbtAdapter;
	private PublicListAdapter mPListAdapter;
	private ImageView viewerHeader;
	private ViewerInfo info;
	private List<DallevioThumbnail> imgList;
	private ImageView clickPublic;
	private ImageView clickFriends;
	private int action;
	int channelMode;
	private Cursor cursor;
	protected SharedPreferences mPref;
    public Set<String> viewerList;
    private Set<DallevioThumbnail> thumbList;

    public final static int ACTION_LAUNCHER_HOME = 1;
    
    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }

	/**
	 * Subscriptions are redone on each resume, but only when the service connection exists and is
	 * bound.
	 */
	public void onResume() {
		super.onResume();

		// register viewer streams
		if (mConnection.getDallevioService() != null && isServiceBound()) {
			// listen for thumbnails again
			subscribe();
			subscribeForThumbnails();
		}

	}
	
	/**
	 * Rebuilds the list for whichever mode is active. Friends mode creates a fresh adapter over
	 * imgList on each call and reads the viewer ID from the shared service connection. Public mode
	 * swaps in a new category cursor.
	 */
	private void updateUI() {
		if (!clickFriends.isClickable()) {
			if (imgList.size() < 1) {
				noList.setVisibility(View.VISIBLE);
			} else {
				noList.setVisibility(View.GONE);
			}
			info = DallevioServiceConnection.getInstance().getViewerInfo();
			mBThumbtAdapter = new BroadcastThumbnailAdapter(this);
			mBThumbtAdapter.setImageList(imgList);
			mBThumbtAdapter.setCurrentViewer(info.getUniqueID());
			mBThumbtAdapter.notifyDataSetChanged();
			listView.setAdapter(mBThumbtAdapter);

			listView.setCacheColorHint(0);
			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
					// The position is used directly as an index into imgList, the list this
					// adapter was given.
					DallevioThumbnail imgview = imgList.get(position);
					// With ACTION_LAUNCHER_HOME the viewer opens directly; with any other action,
					// including the default 0, the thumbnail is returned to the caller with result
					// code 145. In both cases this screen finishes.
					if (action == ACTION_LAUNCHER_HOME) {
						DallevioActivityManager.getInstance().startViewerActivity(ThumbListActivity.this, imgview);
					} else {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("Activity return param 1", (Parcelable) imgview);
						setResult(145, resultIntent);
					}
					finish();
				}

			});

		} else if (!clickPublic.isClickable()) {

			// The old cursor is closed only after the new adapter is installed, so the list never
			// points at a closed cursor; the identity check avoids closing the cursor that was
			// just handed to the adapter.
			Cursor oldCursor = cursor;
			cursor = CategoryInfo.getCatagoriesByLiveCount();
			mPListAdapter = new PublicListAdapter(this, cursor, 0);
			mPListAdapter.notifyDataSetChanged();
			listView.setAdapter(mPListAdapter);
			if (oldCursor != null && oldCursor != cursor) {
				oldCursor.close();
			}
			listView.setOnItemClickListener(null);
			listView.setCacheColorHint(0);
			listView.setScrollingCacheEnabled(false);

			// A null cursor leaves the empty label hidden, since only a cursor with zero rows
			// shows it.
			if (cursor != null && cursor.getCount() < 1) {
				noList.setVisibility(View.VISIBLE);
			} else {
				noList.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Starts in friends mode, with friends non-clickable (selected) and public clickable. Both
     * lists must exist before updateUI runs, because updateUI reads imgList.
     */
    protected void initUI() {
		setContentView(R.layout.viewer_list_layout);

		noList = (TextView)findViewById(R.id.nolist);
		viewerHeader = (ImageView)findViewById(R.id.viewerheader);
		clickFriends = (ImageView)findViewById(R.id.clickfriends);
		clickFriends.setOnClickListener(this);
		clickFriends.setClickable(false);
		clickPublic = (ImageView)findViewById(R.id.clickpublic);
		clickPublic.setOnClickListener(this);
		clickPublic.setClickable(true);	
		listView = (ListView)findViewById(android.R.id.list);

        imgList = new ArrayList<DallevioThumbnail>();
        thumbList = new HashSet<DallevioThumbnail>();
		// A missing extra yields 0, which takes the return-result path on item click rather than
		// opening the viewer.
		action = getIntent().getIntExtra(EXTRA, 0);

        updateUI();
    }

    protected void handleResponseMessage(Message msg) {
        switch(msg.what) {
            // Only code 16642 is handled; its obj is cast unchecked to a thumbnail list, and every
            // other code is ignored.
            case 16642:
                onThumbnailReceived((List<DallevioThumbnail>)msg.obj);
                return;
        }             
    }

    public void handleResponseMessage(ServiceResponse msg) {
        switch(msg.eventID) {            
            // Event 1119 requeries the current category cursor; other events are ignored.
            case 1119:
                handleGetCategoriesResponse();
                return;
        }  
    }

	@Override
	public void onClick(View v) {
		// Selecting a mode makes its own image non-clickable and the other clickable before
		// updateUI runs, because updateUI decides the mode from those flags. Public mode also
		// sends the categories command.
		if (v == clickFriends) {
			viewerHeader.setImageDrawable(getResources().getDrawable(R.drawable.viewer_friends));
			clickFriends.setClickable(false);
			clickPublic.setClickable(true);
			updateUI();
		} else if (v == clickPublic) {
			viewerHeader.setImageDrawable(getResources().getDrawable(R.drawable.viewer_public));
			clickPublic.setClickable(false);
			clickFriends.setClickable(true);
			updateUI();
			loadChannels();
		}
	}

    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {
        titleBar.setVisibleItem(R.id.tc_home, this);
        titleBar.setTitle(getString(R.string.label_live_broadcast));
        return super.onCreateTitleMenu(titleBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only result 146 is forwarded: the ChannelStream from the child activity is
            // repackaged under the same key and returned to this activity's caller, and then this
            // screen finishes. Other codes, or null data, leave this screen open.
            if (resultCode == 146) {
            	Bundle b = data.getExtras();
            	ChannelStream cStream = b.getParcelable("Activity return param 1");

            	Bundle extras = new Bundle();
            	extras.putParcelable("Activity return param 1", cStream);
            	Intent resultIntent = new Intent();
            	resultIntent.putExtras(extras);
                setResult(146, resultIntent);
                finish();
            }
        }
    }
    
    private void loadChannels() {
        DallevioCommand cmd = new GetCategoriesCommand(getExecutor());
        cmd.execute();
    }
	
	@Override
	public void reloadActivity() {
		Log.e("TAG", "ThumbListActivity: reloadActivity");
		Intent intent = getIntent();
		// CLEAR_TOP with this activity's own intent finishes any activities above an existing
		// instance of it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onThumbnailReceived(List<DallevioThumbnail> imgList) {
	    // Updates are applied only in friends mode; while public mode is active, incoming
	    // thumbnails are dropped, not queued.
	    if (!clickPublic.isClickable()) return;

		this.imgList.clear();
		for (DallevioThumbnail imgview : imgList) {
			// Remove then add replaces an equal thumbnail with the newer instance, since
			// HashSet.add keeps an existing equal element. Entries absent from this batch stay in
			// the set.
			thumbList.remove(imgview);
			thumbList.add(imgview);
			info = DallevioServiceConnection.getInstance().getViewerInfo();
		}
		// imgList is rebuilt from the whole set, so it holds every thumbnail seen so far, not just
		// this batch.
		this.imgList.addAll(thumbList);
		if(mBThumbtAdapter != null) {
		    mBThumbtAdapter.setImageList(this.imgList);
		    mBThumbtAdapter.setCurrentViewer(info.getUniqueID());
	        mBThumbtAdapter.notifyDataSetChanged();
		}
		
        // When the empty label was showing, updateUI is rerun to recompute the label from the new
        // list size and rebuild the adapter.
        if (noList.getVisibility() == View.VISIBLE) {
            noList.setVisibility(View.GONE);
            updateUI();
        }
	}
	
	@Override
	public void onUserDeleted(DeleteAsynMessage message) {
		if (message != null) {
			// This probe has only its username set. It removes entries only insofar as
			// DallevioThumbnail equality matches on username.
			DallevioThumbnail imgview = new DallevioThumbnail();
			imgview.setUsername(message.userName);
			thumbList.remove(imgview);
			// Removal from both collections is needed: the set feeds later rebuilds in
			// onThumbnailReceived, while imgList is what the adapter shows.
			imgList.remove(imgview);
			mBThumbtAdapter.setImageList(imgList);
			mBThumbtAdapter.notifyDataSetChanged();
		}		
	}
	@Override
	protected void onbroadcastStopped(String streamID) {
		// The stream ID is mapped to a username through the connection's stream info; if none is
		// found nothing is removed, but the base class is still notified.
		ViewStreamsInfo info = mConnection.getViewStreamsInfo(streamID);
		if (info != null) {
			DallevioThumbnail thumb = new DallevioThumbnail();
			thumb.setUsername(info.getUsername());
			thumbList.remove(thumb);
			imgList.remove(thumb);
			mBThumbtAdapter.setImageList(imgList);
			mBThumbtAdapter.notifyDataSetChanged();
		}
		super.onbroadcastStopped(streamID);
	}
	@Override
	public void onDestroy() {
		// The cursor is closed here because updateUI closes a cursor only when it replaces it.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}

	private void handleGetCategoriesResponse() {
	    // requery refreshes the cursor held by the public adapter; if there is no cursor yet, the
	    // response is ignored.
	    if(cursor != null) {
	        cursor.requery();
	    }
	}
}
