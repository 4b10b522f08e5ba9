/*
 * Feeds a scrolling list of ChannelStream rows. Batches passed to onItemsReceived are deduplicated
 * by stream ID and merged into videosList. getView binds each row through a cached ViewHolder, and
 * the scroll callbacks decide when to ask for more. In paginate mode requests go by item offset
 * and currentPage is tracked; otherwise requests are bounded by the newerThan and olderThan
 * timestamps. Reaching the bottom fetches the next or older batch, and returning to the top
 * fetches from the start or newer items. A debounced runnable prefetches thumbnails around the
 * visible range 500 ms after scrolling settles.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class VideosAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ListAdapter
{
	/**
	 * Rows in display order: newer items are inserted at index 0 and older pages are appended.
	 */
	private List<ChannelStream> videosList = new ArrayList<ChannelStream>();
	/**
	 * Cleared whenever a batch arrives, even an empty one, and by onScroll once the item count
	 * grows; while it is true, onScroll requests no bottom page.
	 */
	public boolean loading;
	/**
	 * Holds the largest timestamp received so far and is sent when newer items are fetched at the
	 * top of the list.
	 */
	public long newerThan;
	/**
	 * Holds the smallest nonzero timestamp received and bounds fetches of older items at the
	 * bottom; 0 means none has arrived yet.
	 */
	private long olderThan;
	private boolean paginate, showBanner, showViews, showDate;
	/**
	 * Next page to request in paginate mode; it is advanced only in onItemsReceived(stream,
	 * offset).
	 */
	private int currentPage;

	private LayoutInflater mInflater;

	/**
	 * previousVisibleItem starts at -1, so the first onScroll call counts as a position change and
	 * can trigger a load; previousTotal is the item count at which onScroll last cleared loading.
	 */
	private int previousTotal = 1, previousVisibleItem =-1;

	/**
	 * IDs of every stream accepted so far, used by removeDuplicates; only clearStreamList empties
	 * it.
	 */
	private Set<String>	streamSet					= new HashSet<String>();

	private Activity		currentParent;

	private IGetStreamList	mGetStreams;

	private final SimpleDateFormat	sdf	= new SimpleDateFormat("MM/dd/yy");
	/**
	 * Parses item timestamps and is set to UTC in the constructor, while sdf keeps the device zone
	 * for display.
	 */
	private final SimpleDateFormat	df	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Bound to the constructing thread's looper; it schedules imageRunnable.
	 */
	private Handler mHandler			= new Handler();

	public VideosAdapter(
			Activity currentParent,
			IGetStreamList getStreams,
			boolean showbanner,
			boolean paginate,
			boolean showViews,
			boolean showDate)
	{
		mInflater = LayoutInflater.from(currentParent.getApplicationContext());
		this.mGetStreams = getStreams;
		this.showBanner = showbanner;
		this.paginate = paginate;
		this.showDate = showDate;
		this.showViews = showViews;
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.currentParent = currentParent;
	}

	public int getCount()
	{
		return videosList.size();
	}

	public Object getItem(int position)
	{
		return position < videosList.size() ? videosList.get(position) : null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void addItems(List<ChannelStream> stream)
	{
		this.videosList.addAll(stream);
	}

	public void clearStreamList()
	{
		this.videosList.clear();
		this.streamSet.clear();
	}

	/**
	 * Position of the most recent getView call, kept for getLastVisibleItem.
	 */
	int lastVisibleItem = -1;
	private int	portrait_landscape_adjust = 2;
	/**
	 * In orientation 2 the stored value itself is lowered by portrait_landscape_adjust, so
	 * repeated calls keep lowering it, and the result is clamped at 0: 5 returns 3 on the first
	 * call, then 1.
	 */
	public int getLastVisibleItem(int screenorientation)
	{
		// 2 is the landscape orientation
		if(2 == screenorientation)
		{
			lastVisibleItem = lastVisibleItem - portrait_landscape_adjust;
		}
		return lastVisibleItem < 0 ? 0 : lastVisibleItem;
	}
	/**
	 * Timestamp mode: an empty batch only clears loading. A nonzero olderThan marks an older page,
	 * which is appended; otherwise the items are prepended. Only smaller nonzero values replace
	 * olderThan: receiving 0, then 500, then 300, then 400 leaves 300.
	 */
	public void onItemsReceived(List<ChannelStream> stream, long newerThan, long olderThan)
	{
		if (stream.size() == 0)
		{
			loading = false;
			return;
		}

		if (newerThan > this.newerThan)
			this.newerThan = newerThan;
		
		if (olderThan != 0 && (olderThan < this.olderThan || this.olderThan == 0))
			this.olderThan = olderThan;

		// Filters the caller's list in place before it is merged.
		removeDuplicates(stream);
		
		if (olderThan != 0)
			addItems(stream);
		else
			addItems(stream, 0);

		loading = false;
	}
	
	/**
	 * Offset mode: offset 0 prepends and any other offset appends. currentPage moves to one past
	 * offset / 20 but never back: offset 40 gives 2 and sets currentPage to 3, and a later offset
	 * 0 leaves it at 3.
	 */
	public void onItemsReceived(List<ChannelStream> stream, int offset)
	{
		if (stream.size() == 0)
		{
			loading = false;
			return;
		}

		removeDuplicates(stream);

		if (offset == 0)
			addItems(stream, 0);
		else
			addItems(stream);
		
		loading = false;
		int nextPage = offset / 20;
		if (nextPage >= currentPage)
		{
			currentPage = nextPage;
			currentPage++;
		}
	}

	/**
	 * Inserts at the given index; an index beyond the list size throws IndexOutOfBoundsException.
	 */
	public void addItems(List<ChannelStream> stream, int offset)
	{
		this.videosList.addAll(offset, stream);
	}

	/**
	 * Drops any incoming ID already in streamSet and records each ID as it goes, so repeats within
	 * one batch are dropped too: IDs x, y, x keep only x and y.
	 */
	private void removeDuplicates(List<ChannelStream> stream)
	{
		Iterator<ChannelStream> it = stream.iterator();
		while (it.hasNext())
		{
			ChannelStream cs = it.next();
			if (streamSet.contains(cs.streamID))
			{
				it.remove();
			}
			streamSet.add(cs.streamID);
		}
	}

	/**
	 * Adds the row at the top without recording its ID in streamSet, so a later batch that holds
	 * the same stream is not filtered.
	 */
	public void addLiveStream(ChannelStream ch)
	{
		this.videosList.add(0, ch);
	}

	/**
	 * Sets the first matching row's status to "r", which makes getView hide the live indicator and
	 * show the play icon; no notifyDataSetChanged is sent here.
	 */
	public boolean onLiveStreamStopped(String streamid)
	{
		boolean isfound = false;
		for (ChannelStream cs : videosList)
		{
			if (cs.streamID.equals(streamid))
			{
				cs.status = "r";
				isfound = true;
				break;
			}
		}
		return isfound;
	}

	/**
	 * Updates only the first row with this ID and returns false when no row matches.
	 */
	public boolean onStreamTitleUpdated(String streamid, String title)
	{
		boolean isfound = false;
		for (ChannelStream cs : videosList)
		{
			if (cs.streamID.equals(streamid))
			{
				cs.title = title;
				isfound = true;
				break;
			}
		}
		return isfound;
	}
	/**
	 * Removes the matching row but leaves its ID in streamSet, so the same stream is still dropped
	 * from later batches.
	 */
	public boolean onStreamMarkedPrivate(String streamID) {
		boolean isfound = false;
		ChannelStream csL = null;

		for (ChannelStream cs : videosList) {
			if (cs.streamID.equals(streamID))
			{
				isfound = true;
				csL = cs;
				break;

			}
		}
		if(isfound==true) {
			try {
				videosList.remove(csL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isfound;
	}
	
	/**
	 * Keeps the row in the list and sets its access to "b".
	 */
	public boolean onMyStreamMarkedPrivate(String streamID) {
		boolean isfound = false;

		for (ChannelStream cs : videosList) {
			if (cs.streamID.equals(streamID))
			{
				isfound = true;
				cs.setAccess("b");
				break;

			}
		}
			
		return isfound;
	}
	/**
	 * New rows are inflated once and sized from DallevioBaseActivity.thumbnailImageWidth: the
	 * thumbnail is 1.5 times as tall as it is wide, the info and divider rows take the full width,
	 * and the likes and comments tabs take half each. Recycled rows reuse the ViewHolder stored in
	 * their tag. An exception while binding is printed, and the row is still returned, possibly
	 * only partly bound.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		 lastVisibleItem = position;
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.live_thumbnail_row, null);

			LinearLayout vg = (LinearLayout) convertView.findViewById(R.id.streamInfo);
			vg.setLayoutParams(new LinearLayout.LayoutParams(DallevioBaseActivity.thumbnailImageWidth, 45));

			LinearLayout likesTab = (LinearLayout) convertView.findViewById(R.id.likestab);
			likesTab.setLayoutParams(new LinearLayout.LayoutParams(DallevioBaseActivity.thumbnailImageWidth / 2, 45));
			LinearLayout commentsTab = (LinearLayout) convertView.findViewById(R.id.commentstab);
			commentsTab.setLayoutParams(new LinearLayout.LayoutParams(DallevioBaseActivity.thumbnailImageWidth / 2, 45));

			View divider = convertView.findViewById(R.id.thumbnaildivider);
			divider.setLayoutParams(new LinearLayout.LayoutParams(DallevioBaseActivity.thumbnailImageWidth, 1));
			holder = new ViewHolder();
			holder.streamInfo = vg;
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.playStatus = (ImageView) convertView.findViewById(R.id.playstatus);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.streamDate = (TextView) convertView.findViewById(R.id.date);
			holder.displayName = (TextView) convertView.findViewById(R.id.displayname);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.liveIndicator = (ImageView) convertView.findViewById(R.id.livestatus);
			holder.likeCount = (TextView) convertView.findViewById(R.id.likecount);
			holder.commentsCount = ((TextView) convertView.findViewById(R.id.commentcount));
			holder.profileView = ((ImageView) convertView.findViewById(R.id.thumbnail_profile));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					DallevioBaseActivity.thumbnailImageWidth, (int) (DallevioBaseActivity.thumbnailImageWidth * 1.5));
			holder.thumbnail.setLayoutParams(layoutParams);

			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		try
		{
			/* Get the stream item */
			ChannelStream item = videosList.get(position);
			
			// A missing or empty title falls back to the label_by string formatted with the
			// display name.
			if (item.getTitle() != null && item.getTitle().length() != 0)
			{
				holder.title.setText(item.getTitle());
			}
			else
			{
				holder.title.setText(String.format(currentParent.getResources().getString(R.string.label_by),
						item.getDisplayName()));
			}
			Bitmap bitmap;
			// Rows with status "a" take their thumbnail from the downloader by stream ID; other
			// rows derive it from videoURL, so clip.mp4 becomes clip-p.jpg.
			if ("a".equals(item.status))
			{
				bitmap = SidekickApp.mImageDownloader.getBitmapByStreamID(item.streamID);
				if(bitmap == null)
				{
					holder.thumbnail.setImageResource(R.drawable.replay_thumbnail);
				}
				else{
					holder.thumbnail.setImageBitmap(bitmap);
				}
			} else if (item.videoURL != null && item.videoURL.length() > 0) {
				String urlString = item.videoURL.replace(".mp4", "-p.jpg");
				String[] url = { urlString };

				bitmap = SidekickApp.mImageDownloader.contains(urlString);
				if (bitmap != null) {
					holder.thumbnail.setImageBitmap(bitmap);
				} else {
					holder.thumbnail.setImageResource(R.drawable.replay_thumbnail);
					// start the download here only while the list is not scrolled
					if(this.firstVisiblePosition == 0)
					{
						// firstVisiblePosition changes only in onScrollStateChanged and starts at
						// 0, so every missing thumbnail is fetched here until the first
						// scroll-state change; after that, rows rely on imageRunnable's prefetch.
						new ImageDownloadTask(holder.thumbnail, this).execute(url);
					}

				}

			} else {
				holder.thumbnail.setImageResource(R.drawable.replay_thumbnail);
			}
			if ("a".equals(item.status)) {
				holder.liveIndicator.setVisibility(View.VISIBLE);
				holder.playStatus.setImageDrawable(currentParent.getResources().getDrawable(R.drawable.stream_indicator));
			} else {
				holder.liveIndicator.setVisibility(View.GONE);
				holder.playStatus.setImageDrawable(currentParent.getResources().getDrawable(R.drawable.play));
			}

			holder.displayName.setText(item.getDisplayName());
			holder.duration.setText(item.getTimeAsText(item.getSeconds()));
			// When both flags are set, the views text is written after the date and replaces it in
			// streamDate.
			if(showDate || showViews)
			{
				holder.streamInfo.setVisibility(View.VISIBLE);
				if (showDate) 
				{
					holder.streamDate.setText(formatDate(item.timestamp));
				}
				if (showViews) 
				{
					holder.streamDate.setText(String.format(SidekickActivity.getCurrentActivity().getResources()
							.getString(R.string.label_views_count, item.getViews())));
				}
			}
			// Counts come from the app-wide maps keyed by videoURL, and the item's like_count is
			// set to the same value that is shown.
			if (SidekickApp.likeMap.containsKey(item.videoURL))
			{
				holder.likeCount.setText(String.valueOf(SidekickApp.likeMap.get(item.videoURL)));
				item.like_count = SidekickApp.likeMap.get(item.videoURL).intValue();
			}
			else
			{
				holder.likeCount.setText("0");
				item.like_count = 0;
			}
			if (SidekickApp.commentMap.containsKey(item.videoURL))
			{
				holder.commentsCount.setText(String.valueOf(SidekickApp.commentMap.get(item.videoURL)));
			}
			else
			{
				holder.commentsCount.setText("0");
			}

			// The profile picture is requested from the Facebook Graph picture endpoint for this
			// ID whenever it is not cached, whatever the scroll position.
			if (item.facebookID != null && item.facebookID.length() > 0)
			{
				String profileUrl = String.format("https://graph.facebook.com/%s/picture", item.facebookID);
				bitmap = SidekickApp.mImageDownloader.contains(profileUrl);
				if (bitmap != null)
				{
					holder.profileView.setImageBitmap(bitmap);
				}
				else
				{
					holder.profileView.setImageResource(R.drawable.profilepictplaceholder);
					new ImageDownloadTask(holder.profileView, this, true).execute(profileUrl);
				}
			}
			else
			{
				holder.profileView.setImageResource(R.drawable.profilepictplaceholder);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Parses a UTC timestamp and returns today, yesterday, a days-back label or MM/dd/yy. Whole
	 * days are truncated, so 30 hours ago gives 1 and shows yesterday, 4 days gives the days-back
	 * label and 8 days gives a date. Returns null when parsing fails.
	 */
	private String formatDate(String date)
	{
		String formattedDate = null;
		Date d;
		try
		{
			d = df.parse(date);
			Date today = new Date();
			long numOfDays = TimeUnit.MILLISECONDS.toDays(today.getTime() - d.getTime());
			if (DateUtils.isToday(d.getTime()))
			{
				formattedDate = currentParent.getResources().getString(R.string.label_today);
			}
			else if (numOfDays <= 1)
			{
				formattedDate = currentParent.getResources().getString(R.string.label_yesterday);
			}
			else if (numOfDays <= 6)
			{
				formattedDate = String.format(currentParent.getResources().getString(R.string.label_days_back), numOfDays);
			}
			else
			{
				formattedDate = sdf.format(d);
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}

		return formattedDate;
	}

	/**
	 * Bottom trigger example: with 30 items, 8 visible and the first visible at 22, 30 - 8 <= 22
	 * holds, so the next page (paginate mode) or items older than olderThan are requested, once
	 * per change of the first visible position. Reaching position 0 requests page 0 when
	 * paginating past page 0, and items newer than newerThan otherwise.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

		if (loading)
		{
			// A larger item count means the requested batch has arrived, so loading is cleared
			// here as well.
			if (totalItemCount > previousTotal)
			{
				loading = false;
				previousTotal = totalItemCount;

			}

		}
		if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem)
		{
			if (firstVisibleItem != previousVisibleItem)
			{
				if (paginate)
				{
					load(currentPage, ((SidekickActivity) this.currentParent).getSearchKey(),
							((SidekickActivity) this.currentParent).getChannelFilter());
				}
				else
				{
					load(0, olderThan, ((SidekickActivity) this.currentParent).getSearchKey());
				}
			}
		}
		else if (firstVisibleItem == 0)
		{
			if (firstVisibleItem != previousVisibleItem)
			{
				previousVisibleItem = firstVisibleItem;
				if (paginate && currentPage > 0)
				{
					load(0, ((SidekickActivity) this.currentParent).getSearchKey(),
							((SidekickActivity) this.currentParent).getChannelFilter());
				}
				else
				{
					load(newerThan, 0, ((SidekickActivity) this.currentParent).getSearchKey());
				}
				return;
			}
		}
		if (firstVisibleItem != previousVisibleItem)
		{
			previousVisibleItem = firstVisibleItem;
		}
	}

	/**
	 * Debounces prefetching: each state change cancels the pending run, records the visible range
	 * and schedules the run 500 ms later, so only the last change within that time triggers it.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

		mHandler.removeCallbacks(imageRunnable);

		firstVisiblePosition = view.getFirstVisiblePosition();
		lastVisiblePosition = view.getLastVisiblePosition();

		mHandler.postDelayed(imageRunnable, 500);
	}

	private int					firstVisiblePosition, lastVisiblePosition;
	/**
	 * Prefetches thumbnails for the visible rows and as many again below them: positions 4 to 9
	 * give a range of 5 and a loop from 4 to 14. getItem returns null past the end, so those
	 * positions are skipped. notifyDataSetChanged then rebinds the rows so any bitmaps already
	 * cached appear.
	 */
	private final Runnable	imageRunnable	= new Runnable()
											{

												public void run()
												{
													int range = lastVisiblePosition - firstVisiblePosition;

													for (int i = firstVisiblePosition; i <= lastVisiblePosition + range; i++)
													{

														ChannelStream item = (ChannelStream) getItem(i);
														if (item != null && item.videoURL != null
																&& item.videoURL.length() > 0)
														{
															String urlString = item.videoURL
																	.replace(".mp4", "-p.jpg");
															Bitmap bitmap = SidekickApp.mImageDownloader
																	.contains(urlString);
															String[] urls = { urlString };
															if (bitmap == null)
																new ImageDownloadTask(null,
																		VideosAdapter.this).execute(urls);

														}
													}
													notifyDataSetChanged();
												}

											};

	/**
	 * Timestamp request that shows the footer when the parent has one. Both load methods cast
	 * currentParent to SidekickActivity, so any other Activity throws ClassCastException.
	 */
	public void load(long newerThan, long olderThan, String searchStr)
	{

		if (((SidekickActivity) this.currentParent).getfooter() != null)
			((SidekickActivity) this.currentParent).getfooter().setVisibility(View.VISIBLE);
		mGetStreams.getStreams(newerThan, olderThan, searchStr);

	}

	/**
	 * Acts only when the list is empty; reload always sends the request, and both choose the mode
	 * the same way as the top-of-list scroll.
	 */
	public void refresh()
	{
		if (videosList.size() == 0)
		{
			if (paginate && currentPage > 0)
			{
				load(0, ((SidekickActivity) this.currentParent).getSearchKey(),
						((SidekickActivity) this.currentParent).getChannelFilter());
			}
			else
			{
				load(newerThan, 0, ((SidekickActivity) this.currentParent).getSearchKey());
			}
		}
	}

	public void reload()
	{
		if (paginate && currentPage > 0)
		{
				load(0, ((SidekickActivity) this.currentParent).getSearchKey(),
						((SidekickActivity) this.currentParent).getChannelFilter());
		}
		else
		{
				load(newerThan, 0, ((SidekickActivity) this.currentParent).getSearchKey());
		}
	}
	/**
	 * Offset request, used in paginate mode.
	 */
	public void load(int offset, String searchStr, String channelFilter)
	{
		if (((SidekickActivity) this.currentParent).getfooter() != null)
			((SidekickActivity) this.currentParent).getfooter().setVisibility(View.VISIBLE);
		mGetStreams.getStreams(offset, searchStr, channelFilter);

	}

	/**
	 * Uses the range recorded at the last scroll-state change, which may be stale if rows were
	 * added or removed since then; positions past the end are skipped.
	 */
	public ArrayList<ChannelStream> getVisibleItems()
	{
		ArrayList<ChannelStream> items = new ArrayList<ChannelStream>();
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++)
		{
			ChannelStream item = (ChannelStream) getItem(i);
			if (item != null)
				items.add(item);
		}
		return items;
	}
}
