/*
 * Lets the user choose who a stream reaches: in friends mode a checkable contact list (Facebook
 * friends paged in 20 at a time when logged in to Facebook, otherwise the app's own friends), in
 * public mode a category list with a tick on the stored selection. initUI picks the mode, binds
 * one cursor to the matching CursorAdapter and issues a command, and handleResponseMessage routes
 * each reply by event ID, mostly to a requery of that cursor. Check state lives in UserContact
 * records, so every change is written there and shown by requerying. OK applies the choice to a
 * live broadcast; Cancel rolls the choice back.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.CategoryInfo;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.commands.GetCategoriesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetFacebookFriendListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetFriendsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.NotifyViewersCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The activity itself is the click listener for OK and Cancel, the scroll listener that drives
 * Facebook paging, and the checked-change listener for every contact row's checkbox.
 */
public class ViewerContactManagerActivity extends DallevioBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener
{
    private UserContactAdapter mUserAdapter;
    private ListView listView;
    private PublicChannelAdapter mChannelAdapter;
    public CheckBox selectAll;
    private TextView chooseViewerHeader, publicChannelHeader;
    private Button ok, cancel;
    /**
     * Category selected when the public list opened; row clicks store a new selection at once, so
     * Cancel writes this value back.
     */
    private String OrgSelectedChannel;
    public static final String EXTRA = "EXTRA";
    public static final String EXTRA_CHANNEL_MODE = "EXTRA_CAHNNEL_MODE";

    final private String TAG = "DallevioLive::ViewerContactManagerActivity";

    private View footer;

    /**
     * Static and only read in onAppGoingBackground, which dereferences it, so it must be assigned
     * before the app goes to the background.
     */
    public static DallevioBaseActivity mParentActivity;

    // 0 => for contact-channel / 1 for public channel
    public static int FRIENDS_CHANNEL = 0;

    public static int PUBLIC_CHANNEL = 1;
    /**
     * Default only; initUI overwrites it from the intent extra or the stored preference before any
     * other use.
     */
    int channelMode = FRIENDS_CHANNEL;

    /**
     * True from the moment a Facebook page is requested until onScroll sees the list grow, so
     * scrolling does not fire a second request for the same page.
     */
    private boolean loading;

    /**
     * Starts at 1 because the footer view counts in the list's item total, so an empty list
     * already reports 1 and the first page is detected once the total exceeds it.
     */
    private int previousTotal = 1;

    /**
     * Index of the next Facebook page to request; getFacebookFriends turns it into an offset of
     * page * 20.
     */
    private int currentPage;

    /**
     * Single cursor shared with whichever adapter is active; handlers requery it rather than swap
     * it, so the adapter keeps reading the same object.
     */
    private Cursor cursor;

    /**
     * Set by any user change to a check, from a row or from select-all; Cancel only rebuilds check
     * state when it is set.
     */
    private boolean isDirty;

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means the screen never survives leaving the foreground, so an unsaved
        // selection is dropped rather than kept.
        finish();
    }

    /**
     * Needs cursor, listView and the header views already set, which is why initUI calls it last;
     * in friends mode it also attaches the select-all listener.
     */
    private void updateUI() {
        if (channelMode == PUBLIC_CHANNEL)
        {
            publicChannelHeader.setVisibility(View.GONE);
            chooseViewerHeader.setVisibility(View.GONE);
            selectAll.setVisibility(View.GONE);
            listView.setCacheColorHint(0);
            listView.setScrollingCacheEnabled(false);
        }
        else
        {
            selectAll.setVisibility(View.VISIBLE);
            chooseViewerHeader.setVisibility(View.VISIBLE);
            publicChannelHeader.setVisibility(View.GONE);
            // With no rows the header stays visible as a "no contacts" message; otherwise it is
            // hidden.
            if (cursor.getCount() == 0)
            {
                chooseViewerHeader.setText(getString(R.string.label_no_contacts));
            }
            else
            {
                chooseViewerHeader.setVisibility(View.GONE);
            }
            selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked calls from code (onContactsLoaded, onCheckedChanged) also reach
                    // this listener; requiring the box to be pressed limits check-all and
                    // uncheck-all to real taps, so syncing the box never wipes individual
                    // selections.
                    if (selectAll.isPressed())
                    {
                        if (isChecked)
                        {
                            UserContact.checkAll();
                        }
                        else
                        {
                            UserContact.unCheckAll();
                        }
                        // Requery rebinds the visible rows so their checkboxes show the new state
                        // written by checkAll or unCheckAll.
                        cursor.requery();
                        isDirty = true;
                    }

                }
            });
        }
    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
    }

    @Override
    protected void initUI() {
        setContentViewWithoutSwipe(R.layout.choose_viewer_layout);
        // An explicit intent extra wins; without one the stored channel mode decides which list is
        // shown.
        channelMode = getIntent().getIntExtra(EXTRA_CHANNEL_MODE, DallevioPreferenceManager.getChannelMode());
        chooseViewerHeader = (TextView) findViewById(R.id.choose_viewer_header);
        selectAll = (CheckBox) findViewById(R.id.allViewer);
        publicChannelHeader = (TextView) findViewById(R.id.public_channel_header);
        listView = (ListView) findViewById(android.R.id.list);
        ok = (Button) findViewById(R.id.viewerOk);
        ok.setOnClickListener(this);
        cancel = (Button) findViewById(R.id.viewerCancel);
        cancel.setOnClickListener(this);
        listView.setCacheColorHint(0);
        listView.setScrollingCacheEnabled(false);
        // The footer acts as a loading indicator in friends mode and is kept invisible in public
        // mode.
        footer = getLayoutInflater().inflate(R.layout.list_footer, null);
        listView.addFooterView(footer);
        if (channelMode == FRIENDS_CHANNEL)
        {
            if (theApp.isFacebookUserLoggedin())
            {
                // The cursor is filled from whatever is stored locally; the command issued below
                // refreshes that store and its reply triggers a requery.
                cursor = UserContact.getFacebookContacts();
            }
            else
            {
                cursor = UserContact.getContacts();
            }
            mUserAdapter = new UserContactAdapter(this, cursor);
            listView.setAdapter(mUserAdapter);
            // Only friends mode gets the scroll listener, so paging never runs for the category
            // list.
            listView.setOnScrollListener(this);
            footer.setVisibility(View.VISIBLE);
            startManagingCursor(cursor);
            if (theApp.isFacebookUserLoggedin())
            {
                chooseViewerHeader.setVisibility(View.GONE);
                // Facebook loading always starts at page 0, offset 0.
                currentPage = 0;
                getFacebookFriends(currentPage);
            }
            else
            {
                fetchDallevioContacts();
            }

        }
        else
        {
            // Captured before the user can click a row, since a row click overwrites the stored
            // selection immediately.
            OrgSelectedChannel = DallevioPreferenceManager.getSelectedChannel();
            cursor = CategoryInfo.getCatagoriesBySortOrder();
            mChannelAdapter = new PublicChannelAdapter(this, cursor);
            listView.setAdapter(mChannelAdapter);

            footer.setVisibility(View.INVISIBLE);
            startManagingCursor(cursor);
            loadChannels();
        }
        updateUI();
    }

    @Override
    protected void onAppGoingBackground() {
        Log.d(TAG, "onAppGoingBackground()");
        super.onAppGoingBackground();
        // Forwards the background event to the static parent activity as well as handling it here.
        mParentActivity.onAppGoingBackground();
    }

    /**
     * Requests the app's friend list; the reply comes back through handleResponseMessage and ends
     * in onContactsLoaded.
     */
    public void fetchDallevioContacts() {
        DallevioCommand command = new GetFriendsCommand(getExecutor());
        command.execute();
    }

    /**
     * Requests 20 friends starting at offset page * 20, e.g. page 2 asks for friends 40 to 59; the
     * "FN" and "t" arguments are passed as they stand.
     */
    private void getFacebookFriends(int page) {
        loading = true;
        // pages of 20 friends
        DallevioCommand command = new GetFacebookFriendListCommand(getExecutor(),
                20, page
                        * 20, "FN", "t");
        command.execute();

    }

    public void onContactsLoaded(ServiceResponse msg) {
        cursor.requery();
        // Keeps select-all in step with the stored checks; the select-all listener ignores this
        // because the box is not pressed.
        selectAll.setChecked(UserContact.isAllChecked());
        if (cursor.getCount() == 0)
        {
            chooseViewerHeader.setText(getString(R.string.label_no_contacts));
        }
        else
        {
            chooseViewerHeader.setVisibility(View.GONE);
        }
    }

    private void handleFacebookFriendsResponse(ServiceResponse msg) {
        cursor.requery();
        // Hides the loading footer shown by onScroll once a page has arrived.
        footer.setVisibility(View.INVISIBLE);
        selectAll.setChecked(UserContact.isAllChecked());
    }

    private void handleGetCategoriesResponse(ServiceResponse msg) {
        cursor.requery();
    }

    private void handleSetAttributeResponse(ServiceResponse msg) {
        // On failure the screen stays open so the user can press OK again; only success closes it.
        if (!msg.isSuccess())
        {
            Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }
        else
        {
            finish();
        }
    }

    /**
     * Builds the Facebook post for newly added viewers and does nothing for an empty list; the
     * message uses the with-title format only when the stream has a non-empty title.
     */
    private void postStartBroadcastOnFB(List<GraphUser> newUserList) {
        LOG.D("postStartBroadcastOnFB:  list : " + newUserList);
        if (newUserList.size() != 0)
        {
            StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
            // The stream ID is encoded as "streamid=<id>" and substituted into the Facebook server
            // URL format below.
            String streamIdEncoded = EncodeUtil
                    .encode(("streamid=" + info.getStreamID()).getBytes());

            String displayName = mPreferences.getString("pref_user_display",
                    "");
            String message;
            if (info != null && info.getStreamTitle() != null && info.getStreamTitle().length() > 0)
            {
                message = String.format(getResources().getString(R.string.facebook_post_message_with_title),
                        displayName, info.getStreamTitle(), SideKickUtilities.getSharingDate());
            }
            else
            {
                message = String.format(getResources().getString(R.string.facebook_post_message_no_title),
                        displayName, SideKickUtilities.getSharingDate());
            }

            String url = String.format(theApp.getFacebookServerURL(), streamIdEncoded);
            SidekickApp.mFacebookAPI.sendTagNotification(this, newUserList, url, message, 1);
        }
    }

    @Override
    protected void handleResponseMessage(Message msg) {
        switch (msg.what)
        {

        }

    }

    /**
     * Routes service replies by event ID; 1124 (a Facebook page) skips onEnd, while the other
     * handled IDs call it before their handler, and unknown IDs are ignored.
     */
    @Override
    public void handleResponseMessage(ServiceResponse msg) {

        switch (msg.eventID)
        {
            case 33031:
                onEnd();
                onContactsLoaded(msg);
                break;
            case 1108:
                onEnd();
                handleSetAttributeResponse(msg);
                break;

            case 1124:
                handleFacebookFriendsResponse(msg);
                break;

            case 1119:
                onEnd();
                handleGetCategoriesResponse(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing the clicked view with a fresh findViewById lookup.
        if (v == findViewById(R.id.viewerOk))
        {
            StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
            if (channelMode == FRIENDS_CHANNEL)
            {
                if (mUserAdapter != null)
                {
                    List<GraphUser> NewFBUsers = new ArrayList<GraphUser>();
                    // During a live broadcast the stream switches to the friends channel, viewers
                    // are notified, and each Facebook viewer added on this screen is marked
                    // INVITED, saved, and collected for the post; without a broadcast only the
                    // invited state is updated.
                    if (info != null && info.isBroadcasting())
                    {
                        info.setBCChannelType(StreamingInfo.FRIENDS_CHANNEL);
                        notifyViewers();
                        ArrayList<UserContact> resultList = UserContact.getFacebookAddedViewers();

                        /* to find the new added facebook users */
                        for (UserContact contact : resultList)
                        {
                            NewFBUsers.add(contact.asGraphUser());
                            contact.userState = UserContact.UserState.INVITED;
                            contact.createOrUpdate();
                        }
                    }
                    else
                    {
                        UserContact.updateInvitedUsers();
                    }

                    // With new Facebook viewers and the Facebook setup switch on, the screen is not
                    // finished here. PostonFBDone finishes it after the post.
                    if (NewFBUsers != null && NewFBUsers.size() > 0)
                    {

                        // Resets the app-wide flag so the timeline-post question can be asked
                        // again.
                        SidekickApp.dontAskPostTimeLine = false;
                        if (DallevioPreferenceManager.getIsFBSetupSwitchON())
                        {
                            postStartBroadcastOnFB(NewFBUsers);
                        }
                        else
                        {
                            finish();
                        }
                    }
                    else
                    {
                        finish();

                    }
                }
                else
                {
                    finish();
                }

            }
            else
            { // public channel
                String selectedChannel = DallevioPreferenceManager.getSelectedChannel();
                // Applies the stored category with access "e"; the screen closes in
                // handleSetAttributeResponse on success, or at once inside setBroadcastChannel
                // when nothing is broadcasting.
                setBroadcastChannel(selectedChannel,
                        "e");
                if (info != null)
                {
                    info.setBCChannelType(StreamingInfo.PUBLIC_CHANNEL);
                }
            }
            if (info != null)
            {
                // Writes the possibly updated channel type back to the service connection.
                DallevioServiceConnection.getInstance().setStreamingInfo(info);
            }

        }
        else if (v == findViewById(R.id.viewerCancel))
        {
            if (channelMode == FRIENDS_CHANNEL)
            {
                // Rolls back edits by clearing all checks and re-checking each recently watched
                // viewer that still exists as a contact; an unchanged list is left alone.
                if (isDirty)
                {
                    UserContact.unCheckAll();
                    Set<String> viewerList = UserContact.fetchRecentlyWatchedViewers();
                    for (String username : viewerList)
                    {
                        UserContact contact = UserContact.getUserContact(username);
                        if (contact != null)
                        {
                            contact.uiState = UserContact.UiState.CHECKED;
                            contact.createOrUpdate();
                        }
                    }
                }
            }
            else if (channelMode == PUBLIC_CHANNEL)
            {
                // to revert to old selected channel
                DallevioPreferenceManager.setSelectedChannel(OrgSelectedChannel);
            }
            Intent returnIntent = new Intent();
            // Cancel always returns RESULT_OK with the extra set to 150 so the caller can tell it
            // apart from other returns.
            returnIntent.putExtra("actvity_return_code", 150);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void PostonFBDone() {
        super.PostonFBDone();
        finish();
    }

    /**
     * Only a live broadcast gets the attribute update, with onBegin started before the command and
     * ended by onEnd when the 1108 reply arrives; otherwise the screen just closes.
     */
    private void setBroadcastChannel(String category, String access) {
        // first get the streamid
        StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
        if (info != null && info.isBroadcasting())
        {
            onBegin();
            DallevioCommand command = new SetStreamAttributeCommand(getExecutor(), 0, null, null, null,
                    info.getStreamID(), category, access);
            command.execute();
        }
        else
        {
            finish();
        }
    }

    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {
        // Home and menu items are removed so the title bar only names the current mode.
        titleBar.removeItem(R.id.tc_home);
        titleBar.removeItem(R.id.tc_menu);
        if (channelMode == FRIENDS_CHANNEL)
        {
            titleBar.setTitle(getString(R.string.select_viewers));
        }
        else
        {
            titleBar.setTitle(getString(R.string.select_category));
        }
        return super.onCreateTitleMenu(titleBar);
    }

    private void loadChannels() {
        DallevioCommand command = new GetCategoriesCommand(getExecutor());
        command.execute();
    }

    private void notifyViewers() {
        DallevioCommand command = new NotifyViewersCommand(getExecutor());
        command.execute();
    }

    /**
     * Compares the category name case-insensitively with each localized category string in turn
     * and returns its icon; any name that matches none gets the new_channel icon.
     */
    private int getPublicChannelIcon(String channel)
    {
        return getString(R.string.people_blog).equalsIgnoreCase(channel) ? R.drawable.people_blog
                : getString(R.string.sports).equalsIgnoreCase(channel) ? R.drawable.sports : getString(
                        R.string.music_entertainment).equalsIgnoreCase(channel) ? R.drawable.music_entertainment : getString(
                        R.string.news_politics).equalsIgnoreCase(channel) ? R.drawable.news_politics : getString(
                        R.string.travel_events).equalsIgnoreCase(channel) ? R.drawable.travel_events : getString(
                        R.string.pets_animals).equalsIgnoreCase(channel) ? R.drawable.pets_animals : getString(
                        R.string.howto_education).equalsIgnoreCase(channel) ? R.drawable.howto_education : getString(
                        R.string.food_dining).equalsIgnoreCase(channel) ? R.drawable.food

                        : R.drawable.new_channel;
    }

    /**
     * Paging: after page 0 loads, the total rises from 1 to 21, so loading clears, previousTotal
     * becomes 21 and currentPage becomes 1. Once the last item is visible, e.g. total 21, visible
     * 8, first 13 (21 - 8 <= 13), the next page is requested.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem))
        {
            // Further pages are fetched only for a Facebook login with the Facebook setup switch
            // on; otherwise the footer is simply hidden at the end of the list.
            if (theApp.isFacebookUserLoggedin())
            {
                if (DallevioPreferenceManager.getIsFBSetupSwitchON())
                {
                    footer.setVisibility(View.VISIBLE);
                    getFacebookFriends(currentPage);
                }
                else
                {
                    footer.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                footer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Binds one category row per cursor row, reading the stored selection on every bind so the
     * tick follows the preference.
     */
    private class PublicChannelAdapter extends CursorAdapter
    {
        private LayoutInflater mInflater;

        public PublicChannelAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {

            ImageView channelIcon = (ImageView) convertView.findViewById(R.id.channelicon);
            TextView channelName = (TextView) convertView.findViewById(R.id.channelname);
            ImageView channelSelection = (ImageView) convertView.findViewById(R.id.channelselection);
            LinearLayout channelRow = (LinearLayout) convertView.findViewById(R.id.channelrow);
            final CategoryInfo category = CategoryInfo.getCategoryInfo(cursor);
            channelName.setText(category.categoryName);
            channelIcon.setImageResource(getPublicChannelIcon(category.categoryName));
            String selectedChannel = DallevioPreferenceManager.getSelectedChannel();
            // Exact, case-sensitive comparison, unlike the icon lookup.
            if (selectedChannel.equals(category.categoryName))
            {
                channelSelection.setVisibility(View.VISIBLE);
                channelSelection.setImageResource(R.drawable.tickmark);

            }
            else
            {
                channelSelection.setVisibility(View.GONE);
            }

            // A row click stores the category as the selection at once and rebinds the rows, which
            // moves the tick; OK applies it and Cancel restores the original.
            channelRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    DallevioPreferenceManager.setSelectedChannel(category.categoryName);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.public_channel, parent, false);
        }
    }

    /**
     * Binds one checkable contact row per cursor row; the checkbox carries its UserContact as tag
     * so the activity-wide listener knows which record to update.
     */
    private class UserContactAdapter extends CursorAdapter
    {
        private LayoutInflater mInflater;

        public UserContactAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            CheckBox name = (CheckBox) convertView.findViewById(R.id.name);
            ImageView statusImage = (ImageView) convertView.findViewById(R.id.statusImg);
            UserContact contact = UserContact.getUserContact(cursor);
            name.setTag(contact);
            // The listener is attached before setChecked, so binding fires onCheckedChanged; that
            // call finds the stored state already equal and writes nothing.
            name.setOnCheckedChangeListener(ViewerContactManagerActivity.this);
            name.setText(contact.getDisplayName());
            name.setChecked(contact.isChecked());
            // Facebook contacts get the Facebook icon; every other contact type gets the friend
            // icon.
            if (contact.contactType == UserContact.ContactType.FACEBOOK)
            {
                statusImage.setImageResource(R.drawable.facebookicon);
            }
            else
            {
                statusImage.setImageResource(R.drawable.friendicon);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.viewer_item, parent, false);
        }
    }

    /**
     * Saves a row's new check state, requeries so all rows rebind, and re-syncs select-all. The
     * equality test stops a loop: rebinding calls setChecked with the stored state, which now
     * matches, so no second write or requery follows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserContact contact = (UserContact) buttonView.getTag();

        if ((contact != null) && (contact.isChecked() != isChecked))
        {
            if (isChecked)
            {
                contact.uiState = UserContact.UiState.CHECKED;
            }
            else
            {
                contact.uiState = UserContact.UiState.UNCHECKED;
            }
            contact.createOrUpdate();
            cursor.requery();
            selectAll.setChecked(UserContact.isAllChecked());
            isDirty = true;
        }
    }

}
