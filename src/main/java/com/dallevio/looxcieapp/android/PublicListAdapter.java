/*
 * Binds each category row of a cursor to a row view that shows the category's name and an icon,
 * and makes the row open that category's stream list. The icon is found by matching the category
 * name, ignoring case, against the localized string of each entry in CHANNEL_NAMES; the same index
 * in CHANNEL_ICONS gives the drawable. The mode given at construction goes with every tap and
 * decides whether the live or the replay count is passed along.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.CategoryInfo;

/**
 * Lists the public channels (categories) of the cursor it is given. Tapping one opens its streams
 * in ChannelStreamListActivity: mode 0 lists live streams, mode 1 replays.
 */
public class PublicListAdapter extends CursorAdapter {
	/**
	 * Parallel to CHANNEL_ICONS: entry i of one pairs with entry i of the other, so both arrays
	 * must keep the same length and order.
	 */
	private static final int[] CHANNEL_NAMES = { R.string.people_blog, R.string.sports, R.string.music_entertainment,
			R.string.news_politics, R.string.travel_events, R.string.pets_animals, R.string.howto_education, R.string.food_dining };
	private static final int[] CHANNEL_ICONS = { R.drawable.people_blog, R.drawable.sports, R.drawable.music_entertainment,
			R.drawable.news_politics, R.drawable.travel_events, R.drawable.pets_animals, R.drawable.howto_education, R.drawable.food };

	private LayoutInflater mInflater;
	private Activity mActivity;
	private int mode;

	public PublicListAdapter(Context context, Cursor c, int mode) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		// The context must be an Activity, because the row taps start a new screen from it; any
		// other context fails this cast with a ClassCastException.
		mActivity = (Activity) context;
		this.mode = mode;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.home_channel_row, parent, false);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		final CategoryInfo category = CategoryInfo.getCategoryInfo(cursor);
		((TextView) convertView.findViewById(R.id.channelname)).setText(category.categoryName);
		((ImageView) convertView.findViewById(R.id.channelicon)).setImageResource(getPublicChannelIcon(context, category.categoryName));
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 0 passes the live count; any other mode passes the replay count.
				DallevioActivityManager.getInstance().startChannelStreamListActivity(mActivity, category.categoryName,
						mode == 0 ? category.categoryLiveCount : category.categoryReplayCount, mode);
			}
		});
	}

	private int getPublicChannelIcon(Context context, String channel) {
		for (int i = 0; i < CHANNEL_NAMES.length; i++) {
			// The names are compared in the device's language, because each entry is resolved
			// through getString before the match.
			if (context.getString(CHANNEL_NAMES[i]).equalsIgnoreCase(channel)) {
				return CHANNEL_ICONS[i];
			}
		}
		// A name that matches none of the eight entries gets this fallback icon.
		return R.drawable.new_channel;
	}
}
