/*
 * Shows the user's profile screen with two tabs: a grid of the user's own replay videos and a
 * friends list. The friends list comes from Facebook when a Facebook user is logged in, otherwise
 * from Dallevio contacts. Choosing a tab goes through onTabButtonClicked, which detaches every
 * adapter, resets paging and sends the matching request command through the base executor.
 * Responses come back through handleResponseMessage(ServiceResponse) keyed by event ID, which
 * either fills the video adapter or requeries a contacts cursor. The shared footer view is shown
 * while a request is outstanding and hidden when its response is handled. Facebook friends are
 * paged 20 at a time by onScroll using loading, currentPage and previousTotal.
 */
package com.dallevio.looxcieapp.android;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.LiveStream;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.commands.GetFacebookFriendListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetFriendsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetStreamListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.responses.ReplayListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tab and action buttons, and as the scroll listener that
 * initUI attaches only to the Facebook friends list.
 */
public class MyProfileActivity extends DallevioBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private GridView mVideosGallery;
    private ImageButton createBtn; // / item of create button
    private ImageButton recordBtn; // / item of Record button
    private ImageButton mMyVideo;
    private ImageButton mMyFriends;
    private ImageButton btnMyInfo;
    /**
     * Progress footer, made visible by each request method and hidden by each response handler;
     * exposed through getfooter.
     */
    private View footer;
    /**
     * True from the moment getFacebookFriends sends a page request until onScroll sees the list
     * grow, which stops onScroll from asking for another page meanwhile.
     */
    private boolean loading;
    /**
     * Zero-based Facebook friends page; getFacebookFriends turns it into an offset of page*20.
     */
    private int currentPage = 0;
    /**
     * Item count at the last page advance; starts at 1, so the first page counts as arrived once
     * the list holds more than one row.
     */
    private int previousTotal = 1;

    private UserContactAdapter mFBUserAdapter;
    private UserContactAdapter mDallevioUserAdapter;

    private VideosAdapter mMyCloudVideoAdapter;

    private ViewGroup mTopbarButtons;

    private ListView dallevioList;
    private ListView facebookList;
    /**
     * Contacts cursors are created in initUI, shared with their adapters and refreshed in place by
     * requery when a friends response arrives.
     */
    private Cursor cursorDallevio;
    private Cursor cursorFB;

    /**
     * Passed as the caller ID of the stream-list command and compared in handleStreamList, so only
     * responses to this screen's request reach the video adapter.
     */
    private static final int CALLER_ID_MY_CLOUD_VIDEOS = 4;

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies whichever tab button is selected, which reloads that tab's data; the views
        // from initUI must already exist here.
        onTabButtonClicked( getSelectedTab() );
    }

    protected void initCommands(){
        super.initCommands();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Rebuilds the layout for the new configuration; getSelectedTab then reads the freshly
        // inflated buttons, where initUI has just selected mMyVideo.
        initUI();
        onTabButtonClicked( getSelectedTab() );
        super.onConfigurationChanged(newConfiguration);
    }

    protected void initUI(){
        // Inflate our UI from its XML layout descripti on.
        setContentViewHideRightMenu(R.layout.my_profile);
        footer = findViewById(R.id.footer);
        createBtn = (ImageButton) findViewById(R.id.broadcasticon);
        createBtn.setOnClickListener(this);
        recordBtn = (ImageButton) findViewById(R.id.recordicon);
        recordBtn.setOnClickListener(this);
        mVideosGallery = (GridView) findViewById(R.id.myReplayGallery);
        mTopbarButtons = (ViewGroup)findViewById(R.id.top_buttons);
        mMyVideo = (ImageButton) findViewById(R.id.btn_my_video);
        mMyVideo.setOnClickListener(this);
        mMyFriends = (ImageButton) findViewById(R.id.btn_friends);
        mMyFriends.setOnClickListener(this);
        btnMyInfo = (ImageButton) findViewById(R.id.btnmyinfo);
        btnMyInfo.setOnClickListener(this);
        // The My Info button appears only when no Facebook user is logged in.
        if(!theApp.isFacebookUserLoggedin()){
            btnMyInfo.setVisibility(View.VISIBLE);
        }else{
            btnMyInfo.setVisibility(View.GONE);
        }
        mVideosGallery.setOnItemClickListener(mGalleryItemListener);
        mVideosGallery.setCacheColorHint(0);
        mVideosGallery.setNumColumns(NUM_OF_THUMBNAILS);
        mVideosGallery.setScrollingCacheEnabled(false);
        // The adapter gets myCloudVideos as its way to request streams, and onTabButtonClicked
        // also makes it the grid's scroll listener.
        mMyCloudVideoAdapter = new VideosAdapter(this, myCloudVideos, false, false, false,true);
        // Selecting the video button makes it the default tab that getSelectedTab returns.
        mMyVideo.setSelected(true);
        dallevioList = (ListView)findViewById(R.id.l_list);
        dallevioList.setCacheColorHint(0);
        dallevioList.setScrollingCacheEnabled(false);
        // Only the Facebook list pages on scroll. The Dallevio list has no scroll listener.
        dallevioList.setOnScrollListener(null);
        facebookList = (ListView)findViewById(R.id.fb_list);
        facebookList.setCacheColorHint(0);
        facebookList.setScrollingCacheEnabled(false);
        facebookList.setOnScrollListener(this);
        cursorDallevio = UserContact.getContacts();
        cursorFB      = UserContact.getFacebookContacts();

        mDallevioUserAdapter = new UserContactAdapter(this,cursorDallevio);
        mFBUserAdapter = new UserContactAdapter(this,cursorFB);
        ImageView coverPic = (ImageView) findViewById(R.id.usercoverpic);

        // Uses the cached Facebook cover bitmap when there is one, otherwise a bundled sample
        // image.
        if(SidekickApp.mFacebookAPI.mCover!=null){
            coverPic.setImageBitmap(SidekickApp.mFacebookAPI.mCover);
        }else{
            coverPic.setImageDrawable(getResources().getDrawable(R.drawable.sample_img));
        }
        // enable cursor auto re-query

        startManagingCursor(cursorDallevio);
        startManagingCursor(cursorFB);

    }

    @Override
    protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
        return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }

    @Override
    public void onClick(View v) {
        // Tab buttons go through onTabButtonClicked; My Info, create and record are checked
        // separately, and create switches into the base class's streaming mode.
        if (v == mMyVideo) {
            onTabButtonClicked(v);
        }else if(v == mMyFriends){
            onTabButtonClicked(v);
        }

        if (v == btnMyInfo) {
            DallevioActivityManager.getInstance().startMyInformationActivity(this);
        }

        if (v == createBtn){
            setupStreamingMode();
        } else if (v == recordBtn){
            DallevioActivityManager.getInstance().startRecordActivity(this);
        }

    }

    /**
     * @param titleBar
     *
     * @see {@link DallevioBaseActivity#onCreateTitleMenu(TitleBar)}
     */
    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {
        // Shows the home item, removes the menu item and sets the profile title before the base
        // class adds its own setup.
        titleBar.setVisibleItem(R.id.tc_home, this);
        titleBar.removeItem( R.id.tc_menu );
        titleBar.setTitle(getString(R.string.label_my_profile));

        return super.onCreateTitleMenu(titleBar);
    }

    @Override
    public void handleResponseMessage(Message msg) {
        // The Message variant reads the event code but acts on nothing.
        int arg = msg.what;
    }
    @Override
    public void handleResponseMessage(ServiceResponse msg) {
        // Stream-list and Dallevio-friends responses call onEnd, but the Facebook-friends response
        // does not.
        switch(msg.eventID){
            // Event 1120 goes to the stream-list handler, 1124 to the Facebook friends handler and
            // 33031 to the Dallevio friends handler; other event IDs are ignored.
            case 1120:{
                onEnd();
                this.handleStreamList(msg);
                break;
            }
            case 1124:{
                handleFacebookFriendsResponse(msg);
                break;
            }
            case 33031:{
                onEnd();
                handleFriendsResponse(msg);
                break;
            }
        }
    }

    public View getfooter() {
        return footer;
    }

    /**
     * Hides the footer first, so it is hidden even when the request failed or returned no list; a
     * failed or empty response changes nothing else.
     */
    private void handleStreamList(ServiceResponse msg){

        footer.setVisibility(View.INVISIBLE);

        if (msg.isSuccess()) {
            ReplayListResponse rlr = (ReplayListResponse) msg.result;
            if(rlr.streamList == null){
                return;
            }

            ArrayList<LiveStream> thumbnailStreams = new ArrayList<LiveStream>();
            ChannelStream cStream = null;

            StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
            // A stream whose ID matches the current broadcast is remembered for removal, and each
            // stream with status "a" is copied into a LiveStream so its thumbnail can be
            // registered.
            for (ChannelStream stream : rlr.streamList) {

                if ( info!=null && info.isBroadcasting() && info.getStreamID().equals(stream.streamID) ){
                    cStream = stream;
                }
                if("a".equals(stream.status)){
                    LiveStream live_stream = new LiveStream();
                    live_stream.setBroadcasterName(stream.getDisplayName());
                    live_stream.setStreamId(stream.getStreamID());
                    live_stream.setStreamURI(stream.getStreamURI());
                    live_stream.setTitle(stream.getTitle());
                    thumbnailStreams.add(live_stream);
                }
            }
            // The removal happens after the loop, because removing from a standard list inside its
            // for-each loop throws ConcurrentModificationException.
            if ( cStream!=null ){
                rlr.streamList.remove(cStream);
            }

            if ( thumbnailStreams.size() > 0 ){
                registerThumbnailforAvailableStreams(thumbnailStreams);
            }

            // On success, reads the Graph "data" array and, for each object, stores its like and
            // comment counts in the shared maps under its "url" value, then refreshes the grid; a
            // malformed JSON body shows a toast instead.
            Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    FacebookRequestError error = response.getError();

                    try{
                        if (error == null) {
                            JSONArray jsonArr = response.getGraphObject().getInnerJSONObject()
                                    .getJSONArray("data");

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObject = jsonArr.getJSONObject(i);
                                String streamId = jsonObject.getString("url");
                                int likeCount = jsonObject.getInt("like_count");
                                int commentsCount = jsonObject.getInt("commentsbox_count");
                                SidekickApp.likeMap.put(streamId, likeCount);
                                SidekickApp.commentMap.put(streamId, commentsCount);
                            }
                            mMyCloudVideoAdapter.notifyDataSetChanged();
                        }
                    }catch(JSONException e){
                        Toast.makeText(MyProfileActivity.this, getString(R.string.error_like_count), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Only results tagged with this screen's caller ID are merged; rlr.offset tells the
            // adapter where the new items belong.
            if(rlr.callerID == CALLER_ID_MY_CLOUD_VIDEOS){
                mMyCloudVideoAdapter.onItemsReceived(rlr.streamList, rlr.offset);
                mMyCloudVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    public String getSearchKey(){
        return null;
    }

    @Override
    public void updateStreamDelete(String streamId) {
        // The adapter reports whether it changed anything, so the grid is redrawn only when a
        // matching stream was found.
        if (mMyCloudVideoAdapter.onStreamMarkedPrivate(streamId)) {
            mMyCloudVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Thumbnails are cached under their stream ID in the app-wide image downloader; the grid is
     * redrawn only while the video tab is showing.
     */
    public void onThumbnailReceived(List<DallevioThumbnail> imgList) {
        for (DallevioThumbnail thumb : imgList){
            SidekickApp.mImageDownloader.putImage(thumb.getStreamId(), thumb.getBitmap());
        }
        if(mMyVideo.isSelected()){
            mMyCloudVideoAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener mGalleryItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
            // The item comes from the grid's current adapter at the tapped position and must be a
            // ChannelStream for the cast to succeed.
            ChannelStream entry = (ChannelStream) mVideosGallery.getAdapter().getItem(position);
            DallevioActivityManager.getInstance().startReplayActivity(MyProfileActivity.this, entry, false);
        }
    };

    /**
     * Detaching all three adapters and resetting the paging fields means no list keeps stale rows
     * or a stale page number from the previous tab. For example, picking Friends while logged in
     * to Facebook requests page 0 (offset 0) and shows only the Facebook list.
     */
    private void onTabButtonClicked(View v){
        dallevioList.setAdapter(null);
        facebookList.setAdapter(null);
        mVideosGallery.setAdapter(null);
        currentPage = 0;
        previousTotal = 1;
        ViewGroup topBarBtns = (ViewGroup)mTopbarButtons;
        int numBtns = topBarBtns.getChildCount();
        for(int i=0;i<numBtns;i++){
            View button = topBarBtns.getChildAt(i);
            // Buttons are matched by view ID rather than identity, so exactly the button whose ID
            // equals the clicked view's becomes selected.
            if(button.getId()!=v.getId()){
                button.setSelected(false);
            }else{
                button.setSelected(true);
            }
        }
        if(v.getId()==mMyVideo.getId()){
            mVideosGallery.setVisibility(View.VISIBLE);
            mVideosGallery.setAdapter(mMyCloudVideoAdapter);
            mVideosGallery.setOnScrollListener(mMyCloudVideoAdapter);
            dallevioList.setVisibility(View.GONE);
            facebookList.setVisibility(View.GONE);
        }else if(v.getId()==mMyFriends.getId()){

            mVideosGallery.setVisibility(View.GONE);
            if(theApp.isFacebookUserLoggedin()){
                getFacebookFriends(currentPage);
                dallevioList.setVisibility(View.GONE);
                facebookList.setVisibility(View.VISIBLE);
                facebookList.setAdapter(mFBUserAdapter);
            }else{
                startGetFriendsCommand();
                dallevioList.setVisibility(View.VISIBLE);
                dallevioList.setAdapter(mDallevioUserAdapter);
                facebookList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the last selected child of the top bar, or mMyVideo when none is selected.
     */
    private View getSelectedTab(){
        View selected =  mMyVideo;
        ViewGroup topBarBtns = (ViewGroup)mTopbarButtons;
        int numBtns = topBarBtns.getChildCount();
        for(int i=0;i<numBtns;i++){
            View button = topBarBtns.getChildAt(i);
            if(button.isSelected()){
                selected = button;
            }
        }
        return selected;
    }

    /**
     * Reloads the Dallevio contacts cursor so the list shows the stored friends.
     */
    private void handleFriendsResponse(ServiceResponse msg){
        // Requery reloads the rows into the same cursor, so the adapter already bound to it shows
        // the stored friends without being replaced.
        this.cursorDallevio.requery();
        footer.setVisibility(View.INVISIBLE);
    }

    private void handleFacebookFriendsResponse(ServiceResponse msg){
        this.cursorFB.requery();
        footer.setVisibility(View.INVISIBLE);
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Worked case: page 0 is requested (loading true, previousTotal 1); when the list grows to
        // 20 rows, loading turns false, previousTotal becomes 20 and currentPage 1.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
       // Fires when the last row is visible, for example total 20, visible 8, first 12 gives 12 <=
       // 12, which requests page 1 at offset 20. An empty list (0 <= 0) would also qualify, but
       // onTabButtonClicked has already set loading through its page 0 request.
       if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
           footer.setVisibility(View.VISIBLE);
           getFacebookFriends(currentPage);
       }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Sets loading before the command runs so that onScroll calls arriving meanwhile cannot send a
     * duplicate page request; each page asks for 20 friends starting at page*20.
     */
    private void getFacebookFriends(int page){
        loading = true;
        footer.setVisibility(View.VISIBLE);
        DallevioCommand listCmd = new GetFacebookFriendListCommand(this.getExecutor(),
                                                                  20,
                                                                  (page*20),
                                                                  "FN",
                                                                  "t");
        listCmd.execute();
    }

    private void startGetFriendsCommand() {
        footer.setVisibility(View.VISIBLE);
        DallevioCommand command = new GetFriendsCommand(this.getExecutor());
        // Only this command registers the activity as its error listener; the Facebook friends
        // command sets none.
        command.setOnDallevioCommandErrorListener(this);
        command.execute();
    }

    //====================================
    //       GRID VIEW ADAPTERS
    //====================================
    private final IGetStreamList myCloudVideos = new IGetStreamList(){
        // The video adapter's source of stream requests: it asks for the user's own ("Self")
        // "Replay" streams between olderThan and newerThan, 20 per request. The answer arrives as
        // event 1120 and is routed by its caller ID.
        @Override
        public void getStreams(long newerThan, long olderThan, String searchKey) {
            footer.setVisibility(View.VISIBLE);
            // The adapter's loading flag is raised before the command is sent, so it is already
            // set when the command runs.
            mMyCloudVideoAdapter.loading = true;
            DallevioCommand streamlist_command = new GetStreamListCommand(
                    getExecutor(),
                    null,
                    null,
                    "Replay",
                    "Self",
                    newerThan,
                    olderThan,
                    20,
                    1,
                    null,
                    CALLER_ID_MY_CLOUD_VIDEOS /*used in the response to determine which adapter to update*/,
                    null);
            streamlist_command.execute();
        }
        public void getStreams(int page, String searchkey, String userType) {
            // not used
        }
    };
}
