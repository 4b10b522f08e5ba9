/*
 * Lets the user pick which contacts may view a replay of the stream passed in as a ChannelStream
 * extra. initUI fills a checkbox list from a UserContact cursor. When a Facebook user is logged in
 * it shows Facebook contacts, loaded page by page. Otherwise it shows local contacts and sends a
 * stream-viewer request. Command responses arrive in handleResponseMessage and requery that
 * cursor. Row and select-all checkboxes write their state through UserContact. OK sends the added
 * and removed sets as commands, then either finishes or first tags Facebook friends and finishes
 * from the Facebook callbacks.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.model.GraphUser;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.commands.AddReplayViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetFacebookFriendListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamViewersCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RemoveReplayViewerCommand;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddRemoveViewersActivity extends DallevioBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {

	private UserContactAdapter mViewerAdapter;
	private Button ok;
	private Button cancel;
	private Cursor cursor;
	public CheckBox selectAll;
	/**
	 * Stream being edited. Its stream ID goes into every add, remove and viewer command, so the
	 * EXTRA parcelable must be present when initUI runs.
	 */
	private ChannelStream entry;
	private ListView listView;
	private View footer;
	/**
	 * Paging state for Facebook friends. currentPage is the next page index, and loading is true
	 * while a page request is out. previousTotal is the list's item count when the last page
	 * arrived; it starts at 1, the footer row alone.
	 */
	private int currentPage;
	private boolean loading;
	private int previousTotal = 1;

	public static final int ORIGINATOR_REPLAY = 100;
	public static final int ORIGINATOR_BROADCASTOR = 101;

	public static final String EXTRA = "extra";

	public static final String ORIGINATOR = "ORIGINATOR";
	
	// ========== DallevioBaseActivity implementation ==========

	@Override
	protected void initUI() {
		entry = getIntent().getParcelableExtra(EXTRA);

		setContentView(R.layout.choose_replay_viewer_layout);

		listView = (ListView) findViewById(android.R.id.list);
		// The footer row is added before setAdapter, which ListView requires on older platform
		// versions.
		footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		listView.addFooterView(footer);

		ok = (Button) findViewById(R.id.viewerOk);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.viewerCancel);
		cancel.setOnClickListener(this);
	
		if (theApp.isFacebookUserLoggedin())
			cursor = UserContact.getFacebookContacts();
		else
			cursor = UserContact.getContacts();
		
		// The activity deactivates and requeries this cursor with its own lifecycle, so it is not
		// closed here.
		startManagingCursor(cursor);

		mViewerAdapter = new UserContactAdapter(this, cursor);
		listView.setAdapter(mViewerAdapter);
		
		listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setOnScrollListener(this);

		// Local contacts get their viewer state from one server request. Facebook contacts load
		// page by page, starting at page 0 here and continuing from onScroll.
		if (!theApp.isFacebookUserLoggedin())
			getStreamViewers();

		if (theApp.isFacebookUserLoggedin()) {
			currentPage = 0;
			getFacebookFriends(currentPage);
		}

		updateUI();
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	private void getStreamViewers() {
		onBegin();
		DallevioCommand command = new GetStreamViewersCommand(getExecutor(),
				entry.getStreamID());
		command.execute();
	}

	/**
	 * Reached from handleResponseMessage on event 1113; the requery refreshes the rows from
	 * UserContact's data.
	 */
	public void onStreamViewersLoaded(ServiceResponse msg) {
		onEnd();
		cursor.requery();
	}

	public void getFacebookFriends(int page) {
		// loading stays true until onScroll sees the item count grow. Each page holds 20 friends
		// at offset page * 20, so page 2 starts at 40.
		loading = true;
		DallevioCommand command = new GetFacebookFriendListCommand(getExecutor(),
				20, page * 20, "FN", "t");
		command.execute();
	}

	/**
	 * The footer is hidden when a page arrives; onScroll shows it again before requesting the next
	 * one.
	 */
	private void handleFacebookFriendsResponse(ServiceResponse msg) {
		cursor.requery();
		footer.setVisibility(View.INVISIBLE);
	}

	private void updateUI() {
		selectAll = (CheckBox) findViewById(R.id.allViewer);
		selectAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isPressed limits this to user taps. onCheckedChanged calls
						// selectAll.setChecked after every row change, and without this check that
						// would check or uncheck every contact.
						if (selectAll.isPressed()) {
							if (isChecked) {
								UserContact.checkReplayAll();
							} else {
								UserContact.unCheckReplayAll();
							}
							AddRemoveViewersActivity.this.cursor.requery();
						}
					}
				});
	}

	/**
	 * Sends one RemoveReplayViewerCommand for the whole set and sends nothing when the set is
	 * empty; addReplayViewers below does the same for additions.
	 */
	private void removeReplayViewers(Set<String> removeUserList, String nameType) {
		
		LOG.D("remove list : nameType" + removeUserList
				+ nameType);

		if (removeUserList.size() != 0) {
			DallevioCommand command = new RemoveReplayViewerCommand(
					getExecutor(), removeUserList, entry.getStreamID(),
					nameType);
			command.execute();
		}
	}

	private void addReplayViewers(Set<String> newUserList, String nameType) {

		LOG.D("addViewers: Add  list : nameType" + newUserList
				+ nameType);

		if (newUserList.size() != 0) {
			DallevioCommand command = new AddReplayViewerCommand(getExecutor(),
					newUserList, entry.getStreamID(), nameType);
			command.execute();
		}
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		// Other event IDs are ignored.
		switch (msg.eventID) {
		case 1113:
			onStreamViewersLoaded(msg);
			break;
		case 1124:
			handleFacebookFriendsResponse(msg);
			break;
		}
	}

	// ========== OnClickListener implementation ==========

	@Override
	public void onClick(View v) {

		// The buttons are told apart by comparing with findViewById results, not with the stored
		// ok and cancel fields.
		if (v == findViewById(R.id.viewerOk)) {
			if (null != mViewerAdapter) {
				
					Set<String> users = UserContact.getDallevioReplayAddedViewers();
					
					ArrayList<UserContact> facebookUsers = UserContact.getFacebookReplayLinkShareViewers();
					
					Set<String> usersRemoved =  UserContact.getDallevioReplayRemovedViewers();
			
					// Local additions and removals go out with the same name type before the
					// Facebook step, so they are sent whether or not the activity finishes right
					// away.
					this.addReplayViewers(users, "l");
					
					this.removeReplayViewers(usersRemoved, "l");
				
					// With Facebook users selected and the Facebook setup switch on, the activity is
					// not finished here. It closes from the post or tag-notification callbacks instead.
					if(facebookUsers != null && facebookUsers.size() > 0) {
					SidekickApp.dontAskPostTimeLine = false;
					if(DallevioPreferenceManager
							.getIsFBSetupSwitchON()) {
						List<GraphUser> tagUsers = new ArrayList<GraphUser>();
						for(UserContact contact:facebookUsers) {
							GraphUser user =contact.asGraphUser();
							tagUsers.add(user);
						}
						postStartBroadcastOnFB(tagUsers);
					} else {
						finish();
					}
					} else
						finish();
					
			
				
			
			} else {
				finish();
			}
		} else if (v == findViewById(R.id.viewerCancel)) {
			finish();
		}
	}

	@Override
	public void PostonFBDone() {
		super.PostonFBDone();
		finish();
	}

	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		return super.onCreateTitleMenu(titleBar);
	}
	
	/**
	 * Builds the link by encoding "streamid=<id>" with EncodeUtil and putting it into the app's
	 * Facebook URL format. The message uses the titled or untitled replay string, filled with the
	 * display name and the converted timestamp.
	 */
	private void postStartBroadcastOnFB(List<GraphUser> newUserList) {
		
		LOG.D("postStartBroadcastOnFB:  list : "
				+ newUserList);

		if (newUserList.size() != 0) {
			String streamId =  "streamid=" + entry.getStreamID();
			String streamIdEncoded = EncodeUtil.encode(streamId.getBytes());
			String streamUrl = String.format(theApp.getFacebookServerURL(), streamIdEncoded);

			String displayName = mPreferences.getString("pref_user_display", "");
			String notification;
			if(entry.getTitle()!= null &&  entry.getTitle().length() > 0) {
				notification = String.format(getResources()
					.getString(R.string.post_title_replay), displayName , entry.getTitle(), SideKickUtilities.getConvertTime(entry.getTimestamp()));
			} else {
				notification = String.format(getResources()
						.getString(R.string.post_no_title_replay), displayName , SideKickUtilities.getConvertTime(entry.getTimestamp()));
			}
			
			// A missing ORIGINATOR extra counts as ORIGINATOR_BROADCASTOR, so the last argument is
			// 2 only for ORIGINATOR_REPLAY and 1 otherwise.
			if(getIntent().getIntExtra(ORIGINATOR, ORIGINATOR_BROADCASTOR) == ORIGINATOR_REPLAY) {
				SidekickApp.mFacebookAPI.sendTagNotification(AddRemoveViewersActivity.this, newUserList, streamUrl, notification, 2);
			} else {
				SidekickApp.mFacebookAPI.sendTagNotification(AddRemoveViewersActivity.this, newUserList, streamUrl, notification, 1);
			}
		}
		
	}
	
	/**
	 * Ends the flow that postStartBroadcastOnFB started, calling finish before the superclass
	 * handler.
	 */
	@Override
	public void sendTagNotificationCompleted(int status) {
		finish();
		super.sendTagNotificationCompleted(status);
	}

	// ========== OnCheckedChangeListener implementation ==========

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		UserContact contact = (UserContact) buttonView.getTag();
		// bindView calls setChecked after attaching this listener, so binding a row also fires
		// this method. The tag is the contact bound to that row, and comparing states skips the
		// write when nothing changed.
		if ((contact != null) && (contact.isReplayChecked() != isChecked)) {
			if (isChecked) {
				contact.replayUiState = UserContact.UiState.CHECKED;
			} else {
				contact.replayUiState = UserContact.UiState.UNCHECKED;
			}
			contact.createOrUpdate();
			selectAll.setChecked(UserContact.isReplayAllChecked());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Detects that a requested page arrived. With previousTotal 1 and 21 items after the first
		// page (20 friends plus the footer), loading clears, previousTotal becomes 21 and
		// currentPage moves to 1.
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}

		// Fires near the end of the list. With 21 items, 8 visible and the first visible at 13, 21
		// - 8 <= 13, so page 1 is requested at offset 20. That request sets loading again, so only
		// one request is out at a time.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= firstVisibleItem) {

			if (theApp.isFacebookUserLoggedin()) {
				if (DallevioPreferenceManager
						.getIsFBSetupSwitchON()) {
					footer.setVisibility(View.VISIBLE);
					getFacebookFriends(currentPage);

				} else {
					footer.setVisibility(View.INVISIBLE);
				}

			} else {
				footer.setVisibility(View.INVISIBLE);
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// ========== ListAdapter implementation ==========

	private class UserContactAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public UserContactAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Rebinds recycled rows. The checkbox tag is replaced with this row's contact so
		 * onCheckedChanged edits the right one, and the icon marks Facebook contacts apart from
		 * the others.
		 */
		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {

			CheckBox name = (CheckBox) convertView.findViewById(R.id.name);
			ImageView statusImage = (ImageView) convertView
					.findViewById(R.id.statusImg);

			UserContact contact = UserContact.getUserContact(cursor);

			name.setTag(contact);
			name.setOnCheckedChangeListener(AddRemoveViewersActivity.this);
			name.setText(contact.getDisplayName());
			name.setChecked(contact.isReplayChecked());

			if (contact.contactType == UserContact.ContactType.FACEBOOK) {
				statusImage.setImageResource(R.drawable.facebookicon);
			} else {
				statusImage.setImageResource(R.drawable.friendicon);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.viewer_item, parent, false);
		}
	}

}
