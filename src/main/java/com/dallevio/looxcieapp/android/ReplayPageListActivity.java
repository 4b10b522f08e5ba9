/*
 * Shows replays in a three-page swipeable view. Pages 0 and 1 list "Most Viewed" and "Friends"
 * replays through two ReplayListAdapter instances, and page 2 shows category rows from a cursor
 * through a PublicListAdapter. initUI builds the pager and the adapters, initCommands requests
 * categories once, and every onResume requests both replay lists again. Replies reach
 * handleResponseMessage(ServiceResponse), which either requeries the category cursor or passes a
 * replay list to one adapter, chosen by the broadcaster value the reply carries. The pages update
 * in place, without rebuilding the pager.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.CategoryInfo;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.commands.GetCategoriesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetReplaysCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.responses.ReplayListResponse;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;
import java.util.List;

public class ReplayPageListActivity extends DallevioBaseActivity implements View.OnClickListener {

	/**
	 * Page count reported by the pager. It must not exceed the length of titles, because
	 * getPageTitle indexes that array by position.
	 */
	private static final int PAGES = 3;
	private static final String[] titles = new String[] { "Most Viewed", "Friends", "Public" };
	
	public static String LAUNCHMODE = "LAUNCHMODE";

	/**
	 * Adapter for the page at position 2, fed by the category cursor.
	 */
	private PublicListAdapter mAdapter;
	private ReplayListAdapter mMostviewedAdapter;
	private ReplayListAdapter mFriendsAdapter;
	/**
	 * Category cursor, tied to the activity lifecycle by startManagingCursor. It is requeried in
	 * place when category data arrives instead of being replaced.
	 */
	private Cursor cursor;

	public ReplayPageListActivity() {
	}

	public void onClick(View v) {

	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		// Reports the internet-only connection type to the base activity.
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	protected void initUI () {

		setContentView(R.layout.replay_page);

		ReplayPagerAdapter adapter = new ReplayPagerAdapter();
		ViewPager myPager = (ViewPager) findViewById(R.id.viewPager);
		PagerTabStrip myPagerStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);

		myPagerStrip.setTabIndicatorColor(Color.RED);
		myPager.setAdapter(adapter);

		myPager.setCurrentItem(0);

		// The same cursor object is kept and requeried later, so PublicListAdapter sees fresh rows
		// without being rebuilt.
		cursor = CategoryInfo.getCatagoriesBySortOrder();

		startManagingCursor(cursor);

		mAdapter = new PublicListAdapter(this, cursor, 1);
		// Both replay adapters start empty and are filled only by handleGetStreamListResponse.
		mMostviewedAdapter = new ReplayListAdapter();
		mFriendsAdapter = new ReplayListAdapter();

	}

	@Override
	public void initCommands() {
		// Categories are requested once at init, while replay lists are requested in onResume.
		loadChannels();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to the screen refreshes both lists. The broadcaster
		// argument ("Any" or "Friends") comes back in the response and decides which adapter
		// receives it.
		getStreamList("e", "Any", 0, 0);
		getStreamList("v", "Friends", 0, 0);

	}

	private void getStreamList(String access, String broadcaster, long newerThan, long olderThan) {
		// Nothing is read back here; the response is processed later in handleResponseMessage.
		DallevioCommand command = new GetReplaysCommand(getExecutor(), null, access, "Replay", broadcaster, newerThan, olderThan, 20, null);
		command.execute();
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	public void handleResponseMessage (ServiceResponse msg)
	{
		// One event ID requeries the category cursor and another updates a replay list; all other
		// IDs are ignored.
		switch(msg.eventID) {
			case 1119:
				handleGetCategoriesResponse();
				break;
			case 1137:
				handleGetStreamListResponse(msg);
				break;
			default:
				break;
		}
	}

	private void handleGetCategoriesResponse () {
		// Guards against a categories response arriving while cursor is still unassigned.
		if(cursor != null) {
			cursor.requery();
		}
	}

	private void handleGetStreamListResponse (ServiceResponse msg) {
		// A failed response leaves the current list contents unchanged.
		if(msg.isSuccess()) {
			ReplayListResponse result = (ReplayListResponse)msg.result;
			// Any broadcaster other than "Any", including "Friends" or null, goes to the Friends
			// adapter. For example, a response for the "Friends" request fills mFriendsAdapter.
			if("Any".equals(result.broadcaster)) {
				mMostviewedAdapter.setItems(result.streamList);
				// setItems does not notify, so this call is what makes the ListView re-read the
				// count and rows.
				mMostviewedAdapter.notifyDataSetChanged();
			} else {
				mFriendsAdapter.setItems(result.streamList);
				mFriendsAdapter.notifyDataSetChanged();
			}
		}
	}

	public boolean onCreateTitleMenu(TitleBar titleBar) {
		// Registers the home title-bar item with this activity as its click listener before the
		// base class builds the rest of the bar.
		titleBar.setVisibleItem(R.id.tc_home, this);
		return super.onCreateTitleMenu(titleBar);
	}

	private void loadChannels() {
		DallevioCommand command = new GetCategoriesCommand(getExecutor());
		command.execute();
	}

	/**
	 * The Class ReplayListAdapter.
	 */
	public class ReplayListAdapter extends BaseAdapter {

		/**
		 * Owned by the adapter. setItems copies entries into it rather than keeping the caller's
		 * list.
		 */
		private List<ChannelStream> streamList = new ArrayList<ChannelStream>();
		private LayoutInflater mInflater;
		
		public ReplayListAdapter() {
			// The inflater is built from the application context, not from the activity.
			mInflater = LayoutInflater.from(getApplicationContext());
		}

		/**
		 * Replaces all entries, and the caller must call notifyDataSetChanged afterwards. Passing
		 * null throws from addAll after the list has already been cleared.
		 */
		public void setItems(List<ChannelStream> friendsThumbList) {
			streamList.clear();
			streamList.addAll(friendsThumbList);
		}

		public int getCount() {
			return streamList.size();
		}

		public Object getItem(int position) {
			return streamList.get(position);
		}

		public long getItemId(int position) {
			// The ID is just the position, so IDs do not follow an item across setItems calls.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Child views are looked up only when a row is first inflated and are cached in the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.replay_child_row, null);

				holder = new ViewHolder();
				holder.length = (TextView) convertView.findViewById(R.id.length);
				holder.startTime = (TextView) convertView.findViewById(R.id.startTime);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				holder.editButton = (ImageView) convertView.findViewById(R.id.editbtn);
				holder.broadcasterName = (TextView) convertView.findViewById(R.id.bname);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Any exception while binding, such as a null title or videoURL, is printed, and the
			// row is returned partly bound.
			try {

				ChannelStream entry = (ChannelStream) getItem(position);
				String time = entry.getTimeAsText(entry.getSeconds());
				holder.length.setText(getString(R.string.label_duration) + " " + time);
				holder.startTime.setText(SideKickUtilities.getConvertTime(entry.getTimestamp()));
				holder.broadcasterName.setText(entry.getUserName());

				// An empty title shows the placeholder "untitled" string in italics; otherwise the
				// title is shown in normal style. The style is set in both branches because
				// recycled rows keep their previous typeface.
				if(entry.getTitle().length() > 0) {
					holder.title.setText(String.format(getString(R.string.label_replay_title), entry.getTitle()));
					holder.title.setTypeface(null, Typeface.NORMAL);
				} else {
					holder.title.setText(String.format(getString(R.string.label_replay_title), getString(R.string.label_untitled)));
					holder.title.setTypeface(null, Typeface.ITALIC);
				}

				holder.editButton.setVisibility(View.VISIBLE);
				holder.broadcasterName.setText(entry.getDisplayName());
				holder.editButton.setClickable(true);
				final ViewHolder clickHolder = holder;
				holder.editButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickHolder.editButton.setFocusable(false);
					}
				});

				// The placeholder is set first so a recycled row does not keep showing the
				// previous thumbnail while the download runs.
				holder.thumbnail.setImageResource(R.drawable.replay_thumbnail);

				if(entry.videoURL.length() > 0) {
					// Derives the thumbnail URL from the video URL. For example, "…/clip.mp4"
					// becomes "…/clip-lo.jpg"; every ".mp4" occurrence is replaced.
					String imgUrl = entry.videoURL.replace(".mp4", "-lo.jpg");
					new ImageDownloadTask(holder.thumbnail).execute(imgUrl);
				} else {
					holder.thumbnail.setImageResource(R.drawable.replay_thumbnail);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return convertView;
		}
	}
	
	private class ReplayPagerAdapter extends PagerAdapter {
		public ReplayPagerAdapter() {
			super();
		}

		public int getCount() {
			return PAGES;
		}

		/**
		 * Uses the View-container overload. It inflates a page, inserts it into the pager and
		 * picks the list adapter by position: 2 gets the category adapter, 1 gets Friends, and any
		 * other position gets Most Viewed.
		 */
		public Object instantiateItem(View collection, int position) {

			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.replay_page_item, null);

			((ViewPager) collection).addView(v, 0);

			ListView list = (ListView) v.findViewById(R.id.list);
			list.setScrollingCacheEnabled(false);
			list.setCacheColorHint(0);
			list.setItemsCanFocus(true);
			list.setClickable(true);

			if(position == 2) {
				list.setAdapter(mAdapter);
			} else if(position == 1) {
				list.setAdapter(mFriendsAdapter);
			} else {
				list.setAdapter(mMostviewedAdapter);
			}

			return v;
		}

		/**
		 * Removes the view returned by instantiateItem. This works because isViewFromObject treats
		 * the page object as the view itself.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == ((View) obj);
		}

		public Parcelable saveState() {
			// The pager saves no adapter state.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position must lie within 0..PAGES-1 for the titles lookup.
			return titles[position];
		}
	}

	static class ViewHolder {
		ImageView thumb;
		ImageView thumbnail;
		ImageView editButton;
		TextView length;
		TextView title;
		TextView startTime;
		TextView broadcasterName;
	}
}
