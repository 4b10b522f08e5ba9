/*
 * Abstract base for the app's screens. It binds the shared service connection in onCreate, adds
 * and drops service callbacks across the lifecycle, and routes asynchronous service events and
 * command errors either to overridable hooks or to the subclass's handleResponseMessage. Layouts
 * given to the setContentView variants are wrapped in a ViewPager that holds an optional left
 * menu, the subclass layout and an optional right menu, with the main page kept at full width.
 * Login, logout, quit and Facebook session changes run as commands on either the service
 * connection or the app channel. A login-gated request is remembered so that it can be carried out
 * on the next onResume.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.ProfilePictureView;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ContactStatusAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DeleteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.FriendStatus;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.InviteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.LiveStream;
import com.dallevio.looxcieapp.android.streaming.LoginInfo;
import com.dallevio.looxcieapp.android.streaming.DallevioAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.OnDallevioAsycMessageListener;
import com.dallevio.looxcieapp.android.streaming.P2PMessageEventAsynMessage;
import com.dallevio.looxcieapp.android.streaming.PingAsynMessage;
import com.dallevio.looxcieapp.android.streaming.StreamAttrChangedAsynMessage;
import com.dallevio.looxcieapp.android.streaming.ToastHandler;
import com.dallevio.looxcieapp.android.streaming.commands.CloseCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.LoginCommand;
import com.dallevio.looxcieapp.android.streaming.commands.LoginWithSNCommand;
import com.dallevio.looxcieapp.android.streaming.commands.LogoutCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PasswordResetCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PingReplyCommand;
import com.dallevio.looxcieapp.android.streaming.commands.QuitCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RegisterThumbnailCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.UnregisterAllThumbnailsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.UnregisterThumbnailCommand;
import com.dallevio.looxcieapp.android.streaming.responses.DallevioResponse;
import com.dallevio.looxcieapp.android.util.ImageUtils;
import com.dallevio.looxcieapp.android.util.LookupMessage;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/*****************************************************************************
 * Purpose/Description: Base Activity class which implements base functions common to all Activity.
 *    							It provides base implementations for all call backs from Dallevio service. 
 * 							All activities which needs to interact with service in any way should extend this. 
 *****************************************************************************/

public abstract class DallevioBaseActivity extends SidekickActivity
        implements DallevioServiceConnection.LiveServiceCallback, DallevioResponse.OnDallevioResponseListener,
        DallevioCommand.OnDallevioCommandErrorListener, OnDallevioAsycMessageListener,
        TitleBar.OnTitleBarItemClickListener, ViewPager.OnPageChangeListener {
	
	private static final String TAG = "DallevioBaseActivity";
	
	/**
	 * Pager adapter that inflates each page once, caches it by position and, after done is set,
	 * hands back the cached view instead of inflating again.
	 */
	class DallevioPagerAdapter extends PagerAdapter {
    	/**
    	 * Page position to layout resource id, filled by addLayout before any page is
    	 * instantiated.
    	 */
    	private SparseArray<Integer> layoutMap = new SparseArray<Integer>();
    	/**
    	 * Page position to the view inflated for it, so the pager gets the same view object each
    	 * time it asks for a position.
    	 */
    	private SparseArray<View> viewMap = new SparseArray<View>();
    	/**
    	 * Position of the subclass content page: 1 when a left menu exists, 0 in the
    	 * right-menu-only layout. getPageWidth and the menu navigation methods use it.
    	 */
    	public int mainPage;
    	/**
    	 * Set to true once instantiateViewPager has pre-built every page; after that,
    	 * instantiateItem only returns views from viewMap.
    	 */
    	public boolean done;
    	
    	public void addLayout(int pageNumber, int resId) {
    		layoutMap.put(pageNumber, resId);
    	}
    	
    	/**
    	 * Return the number of views available.
    	 */
    	@Override
    	public int getCount() {
    		// The hide-menu variants set 2 and the full variant sets 3.
    		return PAGES;
    	}

    	/**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate}.
         *
         * @param collection The containing View in which the page will be shown.
         * @param position The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
    	@Override
    	public Object instantiateItem(View collection, int position) {
    		// The inflater is fetched before the done check, although only the inflating branch
    		// uses it.
    		LayoutInflater inflater = (LayoutInflater) 
    				collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    		// Once the pages are pre-built, positions the pager requests are answered from the
    		// cache; a position never added to viewMap yields null.
    		if (done) {
    			return viewMap.get(position);
    		}

    		// Inflating with a null parent leaves the view without layout params from a parent;
    		// the ViewPager supplies its own when the view is added.
    		View view = inflater.inflate(layoutMap.get(position), null);   		
    		// The view is cached before being added so that later calls with done set can find it.
    		viewMap.put(position, view);
			((ViewPager) collection).addView(view, 0);    		
			// The view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return view;    			
    	}

    	/**
    	 * Side menus take 80% of the pager width and the main page takes all of it, so a sliver of
    	 * the neighbouring page stays visible while a menu is open.
    	 */
    	@Override
    	public float getPageWidth(int position) {
    		// Example: with mainPage 1, positions 0 and 2 return 0.8f and position 1 returns 1f.
    		return (this.mainPage != (position)) ? 0.8f : 1f;
    	}

    	/**
         * Remove a page for the given position.  The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate}.
         *
         * @param collection The containing View from which the page will be removed.
         * @param position The page position to be removed.
         * @param view The same object that was returned by
         * {@link #instantiateItem}.
         */
    	@Override
    	public void destroyItem(View collection, int position, Object view) {            
    		((ViewPager) collection).removeView((View) view);
    	}

    	/**
         * Determines whether a page View is associated with a specific key object
         * as returned by instantiateItem(View, int). This method is required
         * for a PagerAdapter to function properly.
         *
         * @param view Page View to check for association with object
         * @param object Object to check for association with view
         * @return true if view is associated with the key object object
         */
    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		// Identity comparison matches the contract set by instantiateItem, which returns the
    		// page view itself as its key.
    		return view == ((View) object);
    	}

		/**
		 * Returning null means the adapter stores nothing for the pager's saved state; the pages
		 * are rebuilt from the layouts each time the content view is set.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
    }
	/**
	 * Default page count of this activity's pager.
	 */
	private int PAGES = 3;	
	/**
	 * Adapter positions for the left menu, content and right menu in the three-page layout. In the
	 * two-page layouts, PAGE_1 and PAGE_2 are reused for whichever two pages exist.
	 */
	public static int PAGE_1 = 0;
	public static int PAGE_2 = 1;
	public static int PAGE_3 = 2;

	public final static String ACTIVITY_START_PARM1 = "Activity start param 1";
	public final static String ACTIVITY_START_PARM2 = "Activity start param 2";

	public static final int ACTIVITY_REQUEST_CODE_REPLAY = 12;

	public final static String ACTIVITY_RETURN_PARM1 = "Activity return param 1";
	public final static String ACTIVITY_RETURN_PARM2 = "Activity return param 2";

	public static final int ACTIVITY_RESULT_CODE_ATTR_CHANGE = 13;
	public static final int ACTIVITY_REQUEST_CODE_EDIT_PROPERTIES = 14;
	public static final int ACTIVITY_REQUEST_CODE_EDIT_TITLE_ACTIVITY_CODE = 15;
	public static final int ACTIVITY_REQUEST_CODE_PHONEBOOK_EMAIL = 16;
	public static final int ACTIVITY_RETURN_PHONEBOOK_EMAIL = 17;

	public static final int ACTIVITY_REQUEST_CODE_DELETE_BUFFER = 18;
	public static final int ACTIVITY_REQUEST_CODE_CLIPPROPERTIESACTIVITY = 19;
	public static final int ACTIVITY_REQUEST_CODE_CLIPPLAYACTIVITY = 20;
	public static final int ACTIVITY_REQUEST_CODE_LOGINACTIVITY = 21;
	public static final int ACTIVITY_REQUEST_CODE_RECORD_ACTIVITY_CODE = 22;

	protected static final int ACTIVITY_RETURN_CODE_NO_ACTION = 0;
	/**
	 * Intent extra key under which finishThisActivity stores the return code. onActivityResult
	 * reads it with a default of 0, which equals ACTIVITY_RETURN_CODE_NO_ACTION.
	 */
	public final static String ACTIVITY_RETURN_CODE = "actvity_return_code";

	protected static final int ACTIVITY_RETURN_CODE_SDCARD_CLASS_LOW = 212;
	protected static final int ACTIVITY_RETURN_CODE_CONNECT_AGAIN_GETTING_STARTED = 211;
	protected static final int ACTIVITY_RETURN_CODE_NO_SDCARD_AVAILABLE = 210;
	protected static final int ACTIVITY_RETURN_CODE_GET_STARTED_DISMISS = 209;
	protected static final int ACTIVITY_RETURN_CODE_DELET_ALLVIDEO = 208;
	protected static final int ACTIVITY_RETURN_CODE_CONNECT_DIAGNOSTIC_MODE = 207;
	protected static final int ACTIVITY_RETURN_CODE_CONNECT = 206;
	protected static final int ACTIVITY_RETURN_CODE_CUSTOMCLIP_SAVED = 205;

	protected static final int ACTIVITY_RETURN_CODE_DISCONNECT = 101;
	protected static final int ACTIVITY_RETURN_CODE_NO_PAIRED_DEVICE = 120;
	protected static final int ACTIVITY_RETURN_CODE_CONNECT_AGAIN = 121;
	protected static final int ACTIVITY_RETURN_CODE_QUIT_APP = 122;
	protected static final int ACTIVITY_RETURN_CODE_CONNECTED = 123;
	protected final static int ACTIVITY_RETURN_CODE_CANCEL_CONNECTION = 124;
	protected static final int ACTIVITY_RETURN_CODE_DISCONNECTED = 125;
	protected final static int ACTIVITY_RETURN_CODE_CHANNEL_INITIALISED = 126;
	protected static final int ACTIVITY_RETURN_CODE_MASS_STORAGE_DISCONNECTED = 127;

	protected static final int ACTIVITY_RETURN_CODE_STOP_BROADCASTING = 128;
	protected static final int ACTIVITY_RETURN_CODE_CONTINUE_BROADCASTING = 129;

	public static final int ACTIVITY_RETURN_CODE_LAUNCH_HS_CLIPS = 23;

	protected final static int ACTIVITY_RETURN_CODE_INTERNET_AVAILABLE = 169;
	protected final static int ACTIVITY_RETURN_CODE_INTERNET_NOT_AVAILABLE = 170;
	protected final static int ACTIVITY_RETURN_CODE_LOAD_PUBLIC_CHANNEL = 168;

	/**
	 * Retry limit checked by isRetryNeeded; with the pre-increment there, only the first two calls
	 * after resetRetry return true.
	 */
	private final static int MAX_RETRY = 3;
	protected static final int ACTIVITY_RETURN_CODE_BROADCASTING_ENDS = 135;
	protected static final int ACTIVITY_RETURN_CODE_RESET_CONNECTION = 136;
	protected static final int ACTIVITY_RETURN_CODE_CONNECTION_ERROR = 137;
	protected static final int ACTIVITY_RETURN_CODE_REPLAY = 138;
	protected static final int ACTIVITY_RETURN_DELETE_CLIP = 140;
	protected static final int ACTIVITY_RETURN_PRIVATE_CLIP = 141;
	protected static final int ACTIVITY_RETURN_EDIT_TITLE_CLIP = 142;
	protected static final int ACTIVITY_RETURN_SHARE_LINK = 143;
	protected static final int ACTIVITY_RETURN_FIND_FRIENDS = 139;
	protected static final int ACTIVITY_RETURN_ADD_REMOVE_VIEWERS = 144;
	protected static final int ACTIVITY_RETURN_VIEWERLIST_THUMB = 145;
	protected static final int ACTIVITY_RETURN_CHANNELLIST_THUMB = 146;
	protected static final int ACTIVITY_RETURN_FACEBOOK_PUBLISH_LINK = 147;
	protected static final int ACTIVITY_RETURN_REPORT_ABUSE = 148;
	protected static final int ACTIVITY_RETURN_NO_REPORT_ABUSE = 149;
	protected static final int ACTIVITY_RETURN_CHOOSE_VIEWER = 150;
	protected static final int ACTIVITY_RETURN_CHOOSE_VIEWER_OK = 151;

	protected static final int ACTIVITY_RETURN_RESTART_CHOOSE_VIEWER = 152;
	protected static final int ACTIVITY_RETURN_NO_WIFI_AVAILABLE = 153;
	protected static final int ACTIVITY_RETURN_CANCEL = 134;
	protected static final int ACTIVITY_RETURN_WIFI_SCAN_AGAIN = 154;
	protected static final int ACTIVITY_RETURN_WIFI_HELP_ME_PAIR = 155;

	protected static final int RESULT_CANCELED_WIFI_DEVICE_SELECT = 157;

	protected static final int RESULT_CANCELED_WIFI_HELP_ME_PAIR = 158;
	protected final static int ACTIVITY_RETURN_DEVICE_SELECTED_FOR_HELP = 159;
	protected final static int ACTIVITY_RETURN_START_HELP_HD = 160;
	protected final static int ACTIVITY_RETURN_START_HELP_LX12 = 161;
	protected final static int ACTIVITY_RETURN_LOGIN_CANCELLED = 162;
	protected final static int ACTIVITY_RETURN_LOGIN_ERROR = 163;
	protected static final int ACTIVITY_RETURN_CODE_PASSWORD_CHANGED = 164;
	protected static final int ACTIVITY_RETURN_CODE_TEMP_PASSWORD_CHANGED = 165;
	protected static final int ACTIVITY_RETURN_NO_DALLEVIO_DEVICE_SELECTED = 167;

	protected static final int ACTIVITY_RETURN_DALLEVIO_CAM_RECORDING = 156;

	public static int NUM_OF_THUMBNAILS = 2;
	/**
	 * Spin wheel auto-dismiss delay in milliseconds, added to SystemClock.uptimeMillis when
	 * startSpinwheel is asked for the default lifetime.
	 */
	public static final int SPINWHEEL_LIFE_TIME = 4000;
	/**
	 * Wall-clock time in milliseconds at which the wait dialog was last shown by onBegin; 0 means
	 * no timing is in progress.
	 */
	long begin = 0;
	protected static int LOG_OUT_DELAY_ON_NO_DATA_CONNECTION = 30;

	public static int ACTIVITY_RETURN_CODE_STOP_NO_ACTION = 0;
	public static int ACTIVITY_RETURN_CODE_VIEWER_SELECTED = 1;
	public static int ACTIVITY_RETURN_CODE_VIEWER_EMAIL = 7;
	public static int ACTIVITY_RETURN_CODE_NO_VIEWER_EMAIL = 8;
	public static int CONTACT_PICKER_RESULT = 9;
	public static int ACTIVITY_RETURN_CODE_TITLE = 10;
	public static int ACTIVITY_RETURN_CODE_NO_TITLE = 11;

	/**
	 * Static, so these thumbnail dimensions are shared by every instance of every subclass.
	 */
	public static int thumbnailImageWidth;
	public static int thumbnailImageHeight;
	protected static int extendedDisplayWidth = 360;
	protected static int extendedDisplayHeight = 640;
	/**
	 * Single progress dialog per activity, created in onCreate through createDialog. onBegin shows
	 * it, onEnd dismisses it and onControlServerDisconnected checks it.
	 */
	private ProgressDialog dialog;
	protected SharedPreferences mPreferences;

	public static final int MIN_SD_CARD_CLASS = 4;

	protected static final int ACTIVITY_RETURN_MANUAL_IMPORT = 133;

	protected static final int ACTIVITY_RETURN_TWITTER_IMPORT = 132;

	protected static final int ACTIVITY_RETURN_FACEBOOK_IMPORT = 131;
	protected static final int ACTIVITY_RETURN_PHONE_BOOK_IMPORT = 130;

	public static final String NAME_TYPE_E = "e";
	public static final String NAME_TYPE_L = "l";

	public static final String BROADCASTER_ANY = "Any";
	public static final String BROADCASTER_FRIENDS = "Friends";
	public static final String BROADCASTER_SELF = "Self";
	public static final String BROADCASTER_ONLY = "b";
	public static final String BROADCASTER_ONLY_SELECTED_VIEWERS = "bv";
	public static final String SELECTED_VIEWERS = "v";
	public static final String PUBLIC_CHANNEL = "e";

	public static final String ASCENDING_TRUE = "t";
	public static final String ASCENDING_FALSE = "f";
	public static final String ORDER_BY_ID = "ID";
	public static final String ORDER_BY_LN = "LN";
	public static final String ORDER_BY_FN = "FN";

	public static final String STATUS_LIVE = "a";
	public static final String STATUS_REPLAY = "r";

	public static final String FACEBOOK_SITE = "Facebook";
	public static final String TWITTER_SITE = "Twitter";
	public static final String FACEBOOK = "FB";

	public static final String DALLEVIO_LIVE = "LL";

	public static final String CHANNEL_TYPE_LIVE = "Live";
	public static final String CHANNEL_TYPE_REPLAY = "Replay";
	public static final String URL_TYPE_FACEBOOK = "f";

	public static final int DALLEVIO_AV_NORMAL = 0;
	public static final int DALLEVIO_VIDEO_ONLY = 1;
	public static final int DALLEVIO_AUDIO_ONLY = 2;
	public static final int MAX_CHANNEL_STREAM = 20;
	public static final int DALLEVIO_BROADCAST_TIMEOUT = 5;
	public static final int DALLEVIO_BROADCAST_TIMED_OUT = 6;

	public final static int LIVE_VIEWFINDER_ACTIVITY = 1;
	public final static int FRIENDS_ACTIVITY = 2;
	public final static int LIVE_SETTINGS_ACTIVITY = 3;
	public final static int NO_ACTIVITY = 4;

	public static final int PRIVATE_MODE = 0;
	public static final int PUBLIC_MODE = 1;

	/**
	 * Built lazily on the first updateRetryMessage call and reused afterwards, so repeated retry
	 * prompts update one dialog instead of stacking new ones.
	 */
	private AlertDialog retryDialog;
	/**
	 * Counter read by isRetryNeeded; reset only by resetRetry.
	 */
	private int retry;
	/**
	 * Contact status messages received in the current batch. handleAyncMessage clears it, and
	 * addContactStatus appends to it and passes the whole list on.
	 */
	private ArrayList<ContactStatusAsynMessage> statusList = new ArrayList<ContactStatusAsynMessage>();

	public static final int CLIP_MODE_CLOUD = 0;
	public static final int CLIP_MODE_CAMERA = 1;
	public static final int CLIP_MODE_UNKNOWN = -1;

	public final static String ACTION_CAMERA_ON = "CameraOn";
	public final static String ACTION_CAMERA_OFF = "CameraOff";
	public final static String ACK_OK_CAM_ON = "AckOKCamOn";
	public final static String ACK_OK_CAM_OFF = "AckOKCamOff";
	public final static String ACK_NOT_OK = "AckNotOK";

	public static final int MAX_FACEBOOK_FRIEND_REQUEST = 20;

	public static final String URL_STREAM_ID_PARAM = "streamid=";
	public static final int FACEBOOK_FAIL = 1;
	public static final int FACEBOOK_SUCCESS_ID = 0;
	public static final int FACEBOOK_LIMIT_ERROR = 341;
	public static final int FACEBOOK_ACTIVE_TOKEN_ERROR = 2500;
	public static final int FACEBOOK_DUPLICATE_ERROR = 506;
	public static final int FACEBOOK_UNKNOWN_ERROR = 2;
	public static final int FACEBOOK_USER_HAS_NOT_AUTHORIZED = 200;
	public static final int FACEBOOK_USER_NOT_VISIBLE = 210;

	public static final String PREF_LAST_USED_HEADSET = "pref_headset";

	public static final String PREF_PHONE_NUM = "pref_phonnum";
	public static final String PREF_SERVER_LOG = "pref_show_server_log";

	/**
	 * Static field shared by all screens; its value is set and read outside this class.
	 */
	public static int chooseCreateHeadsetMode;

	protected SidekickApp theApp;
	protected DallevioServiceConnection mConnection;
	/**
	 * Set to true in onLiveServiceConnected and never set back to false here. onPause and onResume
	 * check it together with the service reference before changing callbacks.
	 */
	private boolean serviceBound;
	/**
	 * Lazily built "no internet" alert, reused by handleNoInternetConnectionResponse and dismissed
	 * when the data or control-server connection comes back.
	 */
	private AlertDialog nonetworkDialog;

	int m_CurrentOrientation = 0;
	/**
	 * Only written to the log in onBegin; no timer in this class is armed with it.
	 */
	private int SERVICE_COMMN_WAIT_TIME = 25000;
	/**
	 * Stays null unless a subclass assigns it; every use is null-checked, so screens without an
	 * internet status control skip those notifications.
	 */
	InetStatusController m_InetStatController = null;
	private final int ALL_SWIPES = 0;
	private final int RIGHT_ONLY = 1;
	/**
	 * 0 for layouts that have a left menu and 1 for the right-menu-only layout. Adding it to a
	 * pager index maps the page to the left=0, main=1, right=2 numbering used by onPageSelected
	 * and loadRightMenu.
	 */
	int screenMode = 0;

	enum INTERNET_REQUESTED_ACTION {
		ACTION_REPLAY, ACTION_NONE
	};

	/**
	 * Pending internet-dependent action; it is read and written only through the accessor pair
	 * below.
	 */
	private INTERNET_REQUESTED_ACTION m_InterenetRequestedAction = INTERNET_REQUESTED_ACTION.ACTION_NONE;

	/**
	 * Returns the pending internet-dependent action; ACTION_NONE when nothing is pending.
	 */
	public INTERNET_REQUESTED_ACTION getLastInternetRequestedAction() {
		return m_InterenetRequestedAction;
	}

	/**
	 * Overload on INTERNET_REQUESTED_ACTION that stores the pending internet action. Calls with a
	 * LOGIN_REQUESTED_ACTION resolve to the other overload and change a different field.
	 */
	protected void setLastLoginRequestedAction(INTERNET_REQUESTED_ACTION loginRequestAction) {
		m_InterenetRequestedAction = loginRequestAction;
	}

	enum LOGIN_REQUESTED_ACTION {
		ACTION_FRIENDS_VIDEOS, ACTION_MY_VIDEOS, ACTION_BROADCAST, ACTION_MYPROFILE, ACTION_MYFRIENDS, 
		ACTION_SHARE_VIDEO, ACTION_REPORT_ABUSE, ACTION_NONE
	};

	/**
	 * Login-gated action the user asked for before signing in. handleLastSelectedActionOnLogin
	 * performs it on the next onResume and then resets it to ACTION_NONE.
	 */
	private LOGIN_REQUESTED_ACTION m_LoginRequestedAction = LOGIN_REQUESTED_ACTION.ACTION_NONE;

	/**
	 * Returns the stored login-gated action, which defaults to ACTION_NONE.
	 */
	public LOGIN_REQUESTED_ACTION getLastLoginRequestedAction() {
		return m_LoginRequestedAction;
	}

	/**
	 * Stores the action to resume after login; signInNeededToProceed writes it only when the user
	 * accepts the sign-in prompt.
	 */
	protected void setLastLoginRequestedAction(LOGIN_REQUESTED_ACTION loginRequestAction) {
		m_LoginRequestedAction = loginRequestAction;
	}

	/**
	 * Decides how to proceed with a feature that needs login. Profile, friends and broadcast first
	 * need a network; without one, the user is offered a disconnect from the device Wi-Fi, or
	 * shown a no-network alert. With a network, or for any other action, stored credentials send
	 * the user to the logging-in screen and their absence opens the sign-in prompt.
	 */
	protected void handleLoginNeededForRequestedFeature(final LOGIN_REQUESTED_ACTION loginRequestedAction) {

		// Features which need the internet while no network is available
		if ((loginRequestedAction == LOGIN_REQUESTED_ACTION.ACTION_MYPROFILE
        || loginRequestedAction == LOGIN_REQUESTED_ACTION.ACTION_MYFRIENDS
        || loginRequestedAction == LOGIN_REQUESTED_ACTION.ACTION_BROADCAST)
        && !theApp.isNetworkAvailable()) {
			// On the device's Wi-Fi there is no internet route, so the user is asked to leave it
			// instead of being shown a plain no-network alert.
			if (DallevioWifiUtility.isConnectedToDallevioDevice()) {
				AlertManager.showDisconnectFromLXHDMessage(this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DallevioWifiUtility.DisconnectDallevioWifidevice();
						// After disconnecting, the request is retried 2000 ms later with a spin
						// wheel showing. The retry calls this method again, so it re-checks the
						// network and may prompt once more if it is still unavailable.
						final int repeat_Action_Onconnection_Wait = 2000;
						// The spin wheel is shown with no default lifetime, so only the
						// stopSpinWheel in the delayed runnable closes it.
						startSpinwheel(true, false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The delayed runnable's Handler is created on the thread running
								// onClick, so the retry and stopSpinWheel run on that same thread.
								handleLoginNeededForRequestedFeature(loginRequestedAction);
								stopSpinWheel();
							}
						}, repeat_Action_Onconnection_Wait);
					}
				});
			} else {
				AlertManager.showNoNetworkAlert(this);
			}
		} else {
			// Handle features which needs internet access from Dallevio for whose access user has to login

			if (this.theApp.isUserLogInCredentialsAvailable()) {
				// Credentials already exist, so the logging-in screen can sign in without asking
				// the user to choose a login mode.
				DallevioActivityManager.getInstance().startLoggingInActivity(getCurrentActivity());
			} else {
				// No stored credentials; the prompt records the action so that it resumes after
				// the user signs in.
				signInNeededToProceed(loginRequestedAction);
			}
		}

	}

	public enum DALLEVIO_ACTIVITY_CONNECTION_TYPE {
		CONN_TYPE_INTERNET_ONLY, CONN_TYPE_DALLEVIO_ONLY, CONN_TYPE_HYBRID, CONN_TYPE_TRANS
	};

	/**
	 * Each subclass declares which link it needs: internet, device, both, or a transition screen.
	 * onResume passes this to handleActivityConnectionType to keep or drop the device connection.
	 */
	protected abstract DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType();

	/**
	 * Offline prompt. Accepting records the requested action and opens the login-mode chooser;
	 * cancelling only dismisses the dialog, so no action is left pending.
	 */
	protected void signInNeededToProceed(final LOGIN_REQUESTED_ACTION loginRequestedAction) {
		AlertManager.showOfflineAlertDlg(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The action is recorded before the chooser starts, so it is in place when this
				// activity resumes after login.
				setLastLoginRequestedAction(loginRequestedAction);
				DallevioActivityManager.getInstance().startChooseLoginModeActivity(getCurrentActivity());
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Lets a subclass whose connection need changes while it is showing re-apply the same
	 * keep-or-disconnect rules used in onResume.
	 */
	protected void onActivityConnectionTypeChanged(DALLEVIO_ACTIVITY_CONNECTION_TYPE connType) {

		handleActivityConnectionType(connType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, which happens in initUI a few
		// steps later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The application object and the preferences are read before createDialog and initUI so
		// that subclass initUI code can use them.
		theApp = SidekickApp.getApplication();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The progress dialog must exist before anything calls onBegin or onEnd, including
		// onDestroy.
		createDialog();

		// Shared singleton connection: every screen uses the same service binding and the same
		// streaming info.
		mConnection = DallevioServiceConnection.getInstance();

		initUI();

		// Created after initUI so that the title bar can find its views in the content the
		// subclass has just set.
		mTitleBar = new TitleBar(this);

		// The spin wheel has no timeout here; it stays up until onLiveServiceConnected calls
		// stopSpinWheel.
		startSpinwheel(false, false);

		// Pointing both callbacks at this activity before binding lets the most recently created
		// screen receive the connection events.
		mConnection.setOnServiceConnectedCallback(this);
		mConnection.setOnServiceDisconnectedCallback(this);

		// Binding only when not yet connected stops each new screen from binding the service
		// again; an already connected service does not trigger onLiveServiceConnected from here.
		if (mConnection.isServiceConnected() == false) {
			DallevioServiceManager.bindService(SidekickApp.getAppContext(), mConnection);
			Log.d("TRACE ", "Bind service is called");
		}
		// Registers the screen with the activity manager, whose active count onDestroy checks to
		// know when the last screen has gone.
		DallevioActivityManager.getInstance().add(this);
		
		// Kept so that the Facebook UiLifecycleHelper, created later in onLiveServiceConnected,
		// can be given the original saved state.
		this.savedInstance = savedInstanceState;
	}

	@Override
	public void onPause() {
		super.onPause();
		// uiHelper exists only after the service has connected, so the Facebook lifecycle
		// forwarding is skipped until then.
		if (uiHelper != null) {
			uiHelper.onPause();
		}
		// Drops the service callbacks while the screen is paused. onResume restores only the live
		// service callback; the other subscriptions are re-added by whatever subclass code calls
		// subscribe and similar methods.
		if (mConnection.getDallevioService() != null && isServiceBound() == true) {
			onLiveServiceDisconnected();
		}
		// Lets the service know the app has left the foreground, using the application's own
		// background detection.
		if (theApp.isAppRunningInBackground()) {
			onAppGoingBackground();
		}

		// device type 4 is the Dallevio HD
		if (DallevioPreferenceManager.getDallevioDeviceType() == 4
        && !isBroadcastInProgressWithDallevioHD()) {
			// For device type 4, leaving the screen when no HD broadcast is in progress also drops
			// a Bluetooth link to the headset, after a delay handled by the app.
			if (theApp.isHeadsetConnected()) {
				// Dallevio HD is camera with wifi connectivity. In case if it is bluetooth connected also than 
				// disconnect bluetooth
				theApp.disconnectFromHeadset_Delayed();
			}
		}
	}

	/**
	 * True only when the device type is 4, the device camera is not recording, and the shared
	 * connection reports streaming info that is broadcasting. A null connection or null streaming
	 * info gives false.
	 */
	private boolean isBroadcastInProgressWithDallevioHD() {
		boolean retVal = false;
		if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
			if (!this.theApp.isDeviceCamRecording) {
				if (this.mConnection != null) {
					StreamingInfo streamingInfo = this.mConnection.getStreamingInfo();

					if (streamingInfo != null) {
						retVal = streamingInfo.isBroadcasting();
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Tells the service that the app is now in the background. With no service yet nothing
	 * happens, and a RemoteException is only printed.
	 */
	protected void onAppGoingBackground() {
		Log.d(TAG, "onAppGoingBackground() ");
		if (mConnection.getDallevioService() != null) {
			try {
				mConnection.getDallevioService().setBackground();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwarded only after the service has connected, because uiHelper is created in
		// onLiveServiceConnected.
		if (uiHelper != null) {
			uiHelper.onResume();
		}

		// The title menu is rebuilt on every resume, so subclasses can change title bar items
		// based on state that changed while paused.
		onCreateTitleMenu(mTitleBar);
		// Puts back the live service callback that onPause removed; skipped before the first
		// connection because onLiveServiceConnected registers it then.
		if (mConnection.getDallevioService() != null && isServiceBound() == true) {
			theApp.registerDallevioLiveServiceCallback();
		}

		// Refreshes the sign-in button and profile area of the left menu, since login may have
		// changed on another screen.
		initLeftPageLoginRequiredComponenets();
		// Applies this screen's connection type on every resume, so moving between internet-only
		// and device screens keeps or drops the device link.
		handleActivityConnectionType(getActivityType());

		// Runs last, so a login-gated action starts only after the login UI and connection
		// handling above are up to date.
		handleLastSelectedActionOnLogin();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// A new TitleBar is built after the configuration change, so it binds to the views
		// currently on screen.
		super.onConfigurationChanged(newConfiguration);

		mTitleBar = new TitleBar(this);
		onCreateTitleMenu(mTitleBar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
		// Closes the wait dialog before the activity goes away and logs how long it was shown.
		onEnd();
		DallevioActivityManager.getInstance().remove(this);
		// Counted after removing this screen; 0 means no screens are left, so the service is told
		// the app is in the background.
		int activities = DallevioActivityManager.getInstance().getActiveActivitiesCount();
		if (activities == 0 && mConnection.getDallevioService() != null) {
			try {
				mConnection.getDallevioService().setBackground();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract void initUI();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each result is passed to the Facebook session and to uiHelper first, so login results
		// reach the SDK before the app's own routing below.
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if (uiHelper != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}

		// Checks on resultCode come before checks on requestCode. Wi-Fi scan-again and
		// help-me-pair results still fall through to the extras handling below; the later branches
		// return early.
		if (resultCode == ACTIVITY_RETURN_WIFI_SCAN_AGAIN) {
			DallevioActivityManager.getInstance().startWiFiDeviceSelectorActivity(this, false);
		} else if (resultCode == ACTIVITY_RETURN_WIFI_HELP_ME_PAIR) {
			DallevioActivityManager.getInstance().startWiFiHelpMePairActivity(this);
		} else if (requestCode == 103) {
			/**
			 * User has picked up a headset to connect.
			 * Now ask the appropriate activity to connect.
			 */
			handleDeviceSelectorActivityFinish(resultCode, data, false);
			return;
		} else if (requestCode == 108) {
			// Device selection started from the getting started flow
			handleDeviceSelectorActivityFinish(resultCode, data, true);
			return;
		} else if (resultCode == ACTIVITY_RETURN_DEVICE_SELECTED_FOR_HELP) {
			DallevioActivityManager.getInstance().startConnectionHelpActivity(getCurrentActivity());
			return;
		} else if (resultCode == ACTIVITY_RETURN_START_HELP_HD) {
			DallevioActivityManager.getInstance().startWiFiDeviceSelectorActivity(getCurrentActivity(), true);
			return;
		} else if (resultCode == ACTIVITY_RETURN_START_HELP_LX12) {
			DallevioActivityManager.getInstance().startDeviceSelectorActivity(getCurrentActivity(), true);
			return;
		}

		// The remaining routing reads the return code from the result extras, which
		// finishThisActivity sets; a missing extra reads as 0 and matches none of these codes.
		if (data != null) {
			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_PASSWORD_CHANGED) {
				DallevioActivityManager.getInstance().startChangePasswordActivity(this, theApp.getPassword(), 1);
			}

			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_TEMP_PASSWORD_CHANGED) {
				DallevioActivityManager.getInstance().startLoginActivity(this);
			}

			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_CONNECT_AGAIN) {
				requestConnection();
			}

			//If user tries to connect from H/S pair activity from home page
			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_CONNECT_AGAIN_GETTING_STARTED) {
				theApp.requestConnectionGettingStarted(false);
			}

			// A reset marks the link disconnected, cancels the pending connection, then offers
			// help through the unable-to-connect dialog.
			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_RESET_CONNECTION) {
				onDisconnected(true);
				theApp.cancelConnection();
				showUnableToConnectDialog();
			}
			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_DISCONNECTED) {
				onDisconnected(false);
			}
			// Cancelling and disconnecting run on new threads, so the app calls they make happen
			// off the thread that delivered the result.
			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_CANCEL_CONNECTION) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						theApp.cancelConnection();
					}
				}).start();
			}
			// From here the checks form one else-if chain, so at most one of these branches runs
			// for a given result.
			if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_DISCONNECT) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						theApp.disconnectFromHeadset(false);
					}
				}).start();
			} else if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_CHANNEL_INITIALISED) {
				onChannelReady();
			} else if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_NO_SDCARD_AVAILABLE) {
				AlertManager.showNoSDCardAlert(this);
			} else if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_SDCARD_CLASS_LOW) {
				// A low-class card still counts as a ready channel; the warning is shown after
				// onChannelReady.
				onChannelReady();
				AlertManager.showSDCardClassLowAlert(this);
			} else if (resultCode == RESULT_OK
					&& data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_LOAD_PUBLIC_CHANNEL) {
				DallevioActivityManager.getInstance().startChannelFilterActivity(this,
						true,
						data.getStringExtra(ACTIVITY_RETURN_PARM1),
						data.getStringExtra(ACTIVITY_RETURN_PARM2));
			} else if (data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_LOGIN_ERROR) {
				// Falls back to 3 when PARAM1 is missing or not a number, since Integer.parseInt
				// throws NumberFormatException for null too. For example, PARAM1 "1635" gives
				// completionCode 1635, which handleLoginError then leaves alone.
				int completionCode = 3;
				try {
					completionCode = Integer.parseInt(data.getStringExtra(ACTIVITY_RETURN_PARM1));
				} catch (NumberFormatException e) {
					Log.d(TAG, "Invalid param recieved for ACTIVITY_RETURN_LOGIN_ERROR .Param1 is"
						+ data.getStringExtra(ACTIVITY_RETURN_PARM1));
				}

				// A ServiceResponse is built so that a login failure reported by another screen
				// goes through the same handleLoginError path as a direct service error.
				ServiceResponse resp = new ServiceResponse();
				resp.completionCode = completionCode;
				handleLoginError(resp);
			}
			// Checked separately from the chain above, so a cancelled login clears any pending
			// login-gated action whatever the resultCode.
			if (data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_LOGIN_CANCELLED) {
				setLastLoginRequestedAction(LOGIN_REQUESTED_ACTION.ACTION_NONE);
			}

		}

	}

	/**
	 * Dallevio-only and hybrid screens keep the device link by cancelling any pending delayed
	 * disconnection. Internet-only screens do the same while an HD broadcast runs. For device type
	 * 4 they then either ask the user or disconnect at once. Trans screens cancel only during an
	 * HD broadcast, so any scheduled delayed disconnection otherwise stays in place.
	 */
	private void handleActivityConnectionType(DALLEVIO_ACTIVITY_CONNECTION_TYPE connType) {
		if (connType == DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY
	        || connType == DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID) {
			// Screens that use the device cancel any pending delayed disconnection, so moving from
			// a transition screen keeps the link.
			theApp.cancelDelayedDallevioDisconnection();
		} else if (connType == DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY) {
			// While an HD broadcast is running, an internet-only screen keeps the device link so
			// the broadcast is not cut.
			if (isBroadcastInProgressWithDallevioHD()) {
				theApp.cancelDelayedDallevioDisconnection();
			} else if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
				/*
				 * Internet only activity. If the user is broadcasting don't
				 * disconnect from wifi Else if any network is active disconnect
				 * from dallevio
				 */

				theApp.cancelDelayedDallevioDisconnection();

				// Without a login mode the device link is left as it is. With one, the user is
				// either shown a disconnect screen, when connected to the device Wi-Fi and the
				// subclass asks for that UI, or disconnected at once.
				if (theApp.getLoginMode() != SidekickApp.LOGIN_MODE_NONE) {
					if (DallevioWifiUtility.isConnectedToDallevioDevice()
	                    && isHDdisconnectionHandlingUINeeded()) {
						DallevioActivityManager.getInstance().startDisconnectHDForInternetActivity(this);
					} else {
						theApp.disconnectFromHeadset(true);
					}
				}
			}
		} else {
			// Transition screens keep any scheduled delayed disconnection unless an HD broadcast
			// is running.
			Log.d(TAG, "Trans activity .Disconnect wifi device after delay");
			if (isBroadcastInProgressWithDallevioHD()) {
				theApp.cancelDelayedDallevioDisconnection();
			}
		}
	}

	/**
	 * Default false, so internet-only screens disconnect from the HD device without asking;
	 * subclasses return true to show the disconnect screen instead.
	 */
	protected boolean isHDdisconnectionHandlingUINeeded() {
		//All derived class where disconnection of WiFI device might come can override this
		//if they need any modification to handle it
		return false;
	}

	/**
	 * Routes the result of the device selector screen. isGettingStartedFlow is passed on to the
	 * connection screen so it can tell which flow started it.
	 */
	protected void handleDeviceSelectorActivityFinish(int resultCode, Intent data, boolean isGettingStartedFlow) {
		// Checked before data, so the no-Wi-Fi dialog also appears when the selector returned no
		// intent.
		if (resultCode == ACTIVITY_RETURN_NO_WIFI_AVAILABLE) {
			theApp.CreateDialog(SidekickActivity.getCurrentActivity(), 68);
		} else if (data != null) {
			if (resultCode == RESULT_OK
	            && data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_NO_PAIRED_DEVICE) {
				DallevioActivityManager.getInstance().startHelpMePairActivity(this);
			} else if (resultCode == RESULT_OK
	            && data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_CONNECT) {
				// The address, MAC address and passcode come from the selector's result extras;
				// any that are missing arrive as null.
				DallevioActivityManager.getInstance().startConnectionActivity(this,
						data.getStringExtra("connection_hs_address"),
						data.getStringExtra("connection_hs_mac_address"),
						data.getStringExtra("connection_hs_passcode"),
						isGettingStartedFlow);
			} else if (resultCode == RESULT_OK
	            && data.getIntExtra(ACTIVITY_RETURN_CODE, 0) == ACTIVITY_RETURN_CODE_CONNECT_DIAGNOSTIC_MODE) {
				// Same extras as the normal connection, but the connection screen is started in
				// diagnostic mode and without the getting-started flag.
				DallevioActivityManager.getInstance().startConnectionActivityInDiagnosticMode(this,
						data.getStringExtra("connection_hs_address"),
						data.getStringExtra("connection_hs_mac_address"),
						data.getStringExtra("connection_hs_passcode"));
			}
		}

	}

	/**
	 * Only layouts that include the sign-in button in the left menu get a login state update,
	 * because updateLoginState expects that button to exist.
	 */
	private void initLeftPageLoginRequiredComponenets() {
		// The left menu, on the screens that have one, shows the login state.
		if (findViewById(R.id.navLogincontrol) != null)
			updateLoginState();
	}

	/**
	 * Handles each message in the batch through handleAsyncMessage and returns all of them for
	 * acknowledgement, whether or not a case matched. statusList is cleared first, so contact
	 * statuses collected here cover only this batch.
	 */
	protected List<DallevioAsynMessage> handleAyncMessage(List<DallevioAsynMessage> msgList) {
		statusList.clear();
		// A Vector is returned; callers get a new list and the input list is left unchanged.
		List<DallevioAsynMessage> ackList = new Vector<DallevioAsynMessage>();

		for (DallevioAsynMessage msg : msgList) {
			handleAsyncMessage(msg);
			ackList.add(msg);
		}

		return ackList;
	}

	/**
	 * Indeterminate and cancelable, so the user can close the wait dialog with back; the listeners
	 * set in onBegin only log that.
	 */
	protected void createDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
	}

	/**
	 * When the dialog is hidden, onBegin shows it with its default text first, and the given
	 * message then replaces that text.
	 */
	protected void updateDialogMessage(String message) {
		if (dialog.isShowing()) {
			dialog.setMessage(message);
		} else {
			onBegin();
			dialog.setMessage(message);
		}
	}

	/**
	 * Does nothing if the dialog is already showing, so begin keeps the time of the first show; it
	 * is also skipped while the activity is finishing, to avoid showing a dialog on a closing
	 * window.
	 */
	protected void onBegin() {
		if (!dialog.isShowing()) {
			// Start time for the duration that onEnd logs and sends to the server.
			begin = System.currentTimeMillis();
			addToServerLog("Started showing: " + getString(R.string.please_wait_on_connect));
			dialog.setMessage(getString(R.string.please_wait_on_connect));
			if (!isFinishing()) {
				dialog.show();
				Log.d(TAG, "posting reconnectDialogThread with delay " + SERVICE_COMMN_WAIT_TIME);

				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.d(TAG, "on cancel of reconnectDialog");
					}
				});

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Log.d(TAG, "on dismiss of reconnectDialog");
					}

				});
			}
		}
	}

	/**
	 * Dismisses the wait dialog and logs how long it was shown. Example: begin 10000 and now 12500
	 * log 2500 ms; begin is then reset to 0, so a second onEnd logs nothing.
	 */
	protected void onEnd() {
		if (dialog.isShowing()) {
			dialog.dismiss();

			Log.d(TAG, "Removing reconnectionHandler callbacks to reconnectDialogThread");
		}
		if (begin != 0) {
			Log.d("time_analysis", getString(R.string.please_wait_on_connect) + " is displayed for: "
		          + (System.currentTimeMillis() - begin));
			addToServerLog(getString(R.string.please_wait_on_connect) + " is displayed for: "
	            + (System.currentTimeMillis() - begin));
			begin = 0;
		}
	}

	/**
	 * Closes the wait dialog and opens the quit screen. A dismiss on a window that no longer
	 * exists throws IllegalArgumentException, which is caught so the quit screen still opens.
	 */
	Runnable reconnectDialogThread = new Runnable() {
		@Override
		public void run() {
			Log.d("Trace", "starting reconnectDialogThread ");
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "ERRo :- Window leak happened whiel dismisisng reconenction dialog ");
				e.printStackTrace();
			}
			DallevioActivityManager.getInstance().startQuitActivity(getCurrentActivity());
		}
	};

	/**
	 * Records one contact status and then hands the full list collected in this batch to the
	 * subclass under code 1050, so the subclass always sees every status received so far in the
	 * batch.
	 */
	public void addContactStatus(ContactStatusAsynMessage contactStatus) {
		statusList.add(contactStatus);

		// Only broadcasting and invited statuses produce a toast and thumbnail handling; other
		// statuses are just added to the list.
		if (contactStatus.status == FriendStatus.BROADCASTING || contactStatus.status == FriendStatus.INVITED) {
			String message = String.format(getString(R.string.contact_status_asyn_message), contactStatus.username);
			ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0, message));

			// The streaming info is looked up by username; a placeholder thumbnail is added only
			// when that stream is currently active.
			ViewStreamsInfo viewStreamInfo = mConnection.getViewStreamsInfoByUsername(contactStatus.username);

			if (viewStreamInfo != null) {
				if (viewStreamInfo.getStreamState() == ViewStreamsInfo.STREAM_STATE.ACTIVE.ordinal()) {
					addDefaultThumbnail(contactStatus.username);
				}
			}
			// An invitation carries the stream to watch, so its thumbnail is registered on the
			// channel when both the ID and the URI are non-empty.
			if (contactStatus.status == FriendStatus.INVITED) {
				if (contactStatus.streamID != null
                && contactStatus.streamID.length() > 0
                && contactStatus.streamURI != null
                && contactStatus.streamURI.length() > 0) {
					DallevioCommand command = new RegisterThumbnailCommand(getChannelExecutor(),
							contactStatus.streamURI, contactStatus.streamID);
					command.execute();
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = 1050;
		msg.obj = statusList;
		handleResponseMessage(msg);

	}

	/**
	 * Builds a one-item list holding a placeholder bitmap for the user and passes it to the
	 * subclass under code 16642, as thumbnail updates are.
	 */
	public void addDefaultThumbnail(String username) {
		DallevioThumbnail thumbnail = new DallevioThumbnail();
		try {
			// If the service call throws a RemoteException, the thumbnail is still sent, just
			// without a stream ID.
			String streamId = mConnection.mDallevioService.getStreamIdForUsername(username);
			thumbnail.setStreamId(streamId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		thumbnail.setUsername(username);
		thumbnail.setBitmap(ImageUtils.getDefaultThumbnail(getResources()));
		List<DallevioThumbnail> thumbList = new ArrayList<DallevioThumbnail>();
		thumbList.add(thumbnail);
		Message msg = Message.obtain();
		msg.what = 16642;
		msg.obj = thumbList;
		handleResponseMessage(msg);

	}

	/**
	 * A failed link only shows a short toast; success does nothing here.
	 */
	protected void handleLinkWithSNResponse(ServiceResponse serviceResponse) {
		if (serviceResponse.isSuccess() == false) {
			Toast.makeText(this, getResources().getString(R.string.link_sn_failed), Toast.LENGTH_SHORT).show();
		}
	}

	public void onFacebookAuthSucceeded() {

		Log.d(TAG, "onFacebookAuthSucceeded ()");

		// The token is saved to preferences before the login check, so it is kept even when the
		// user is already logged in.
		String token = Session.getActiveSession().getAccessToken();
		DallevioPreferenceManager.setFacebookAccessToken(token);

		// A social-network login command is sent only when no user is logged in; for a logged-in
		// user this step just records the token.
		shouldLoginFB = !theApp.isUserLoggedIn();

		if (shouldLoginFB) {
			DallevioCommand command = new LoginWithSNCommand(
					getExecutor(),
					getString(R.string.fb_app_id),
					token,
					DallevioBaseActivity.FACEBOOK_SITE,
					getString(R.string.server_version));
			command.execute();
		}
		theApp.trackEvent(getString(R.string.track_LinkedWithFacebook));
	}

	protected void handleGenericHeadsetStatusResponse(Message msg) {
		// HeadsetStatus is a singleton, so the parsed status is shared; the mass storage flag read
		// from it decides whether the mass storage screen opens.
		HeadsetStatus.getInstance().parse((String) msg.obj);
		onMassStorageUpdate(HeadsetStatus.getInstance().isMassStorageConnected());
	}

	/*******************************************************************
	 * Asyn Command Response
	 * 
	 *******************************************************************/
	public void onPlayStarted() {
		Log.d(TAG, "onPlayStarted");
		// Starting playback means the camera switch has finished, so onCameraChanged closes the
		// spin wheel that changeCamera opened.
		onCameraChanged();
	}

	public void onPlayStopped() {
		Log.d(TAG, "onPlayStopped");
	}

	public void onRecordingStarted() {
		Log.d(TAG, "onRecordingStarted");
	}

	public void onRecordingStopped() {
		Log.d(TAG, "onRecordingStopped");
	}

	public void onMassStorageConnected() {
		Log.d(TAG, "onMassStorageConnected");
	}

	public void onMasstorageDisconnected() {
		Log.d(TAG, "onMasstorageDisconnected");
	}

	public void onNumClipsAvailableChanged(int numClips) {
		Log.d(TAG, "onNumClipsAvailableChanged " + numClips);
	}

	public void onDallevioSharableClipNumChanged(int numClips) {
		Log.d(TAG, "onDallevioSharableClipNumChanged " + numClips);
	}

	public void onDallevioClipUpdated(int clipID) {
		Log.d(TAG, "onDallevioClipUpdated " + clipID);
	}

	public void onVideoSecondsCounterChanged(int secondsCounter, int oldestTimestamp) {
		Log.d(TAG, "onVideoSecondsCounterChanged secCnt" + secondsCounter + " oldesttimestamp " + oldestTimestamp);
	}

	public void onClipMinsLeftChanged(int ClipMinsLeft) {
		Log.d(TAG, "onClipMinsLeftChanged " + ClipMinsLeft);
	}

	public void onClipSavingCompleted() {
		Log.d(TAG, "onClipSavingCompleted ");
	}

	public void onHeadsetStorageUpdate(int storage) {
		Log.d(TAG, "onHeadsetStorageUpdate. storage - " + storage);
	}

	public void onVideoQualityChanged(int videoQuality) {
		Log.d(TAG, "onVideoQualityChanged " + videoQuality);
	}

	public void onNewVideoStatus(int counter, long tod, int tz) {
		Log.d(TAG, "onNewVideoStatus()  counter " + counter + " tod " + tod + " tz" + tz);
	}

	public void onPlayEndNotification() {
		Log.d(TAG, "onPlayEndNotification");
	}

	public void onLightModeChanged(int lightMode) {
		Log.d(TAG, "onLightModeChanged :- " + lightMode);
	}

	public void onCamOnTimeChanged(int camOntime) {
		Log.d(TAG, "onCamOnTimeChanged :- " + camOntime);

	}

	public void onBatteryLevelChanged(int batteryLevel) {
		Log.d(TAG, "onBatteryLevelChanged :- " + batteryLevel);
	}

	public void onNoClipSpaceAvailable() {
		Log.d(TAG, "onNoClipSpaceAvailable :- ");
	}

	public void onRecordingStarted_ButtonPressed() {
		//to be overidden in derived class to do some button press related handling
		Log.d(TAG, "onRecordingStarted_ButtonPressed ");
	}

	public void onRecordingStopped_ButtonPressed() {
		//to be overidden in derived class to do some button press related handling
		Log.d(TAG, "onRecordingStopped_ButtonPressed ");
	}

	public void onPlayDirectionChanged(int playDirection) {
		Log.d(TAG, "onPlayDirectionChanged :- " + playDirection);
	}

	public void onPlaySpeedChanged(int playSpeed) {
		Log.d(TAG, "onPlaySpeedChanged :- " + playSpeed);
	}

	public void onPlayLocationChanged(int playLocation) {
		Log.d(TAG, "onPlayLocationChanged :- " + playLocation);
	}

	public void onPlayStopRequested() {
		Log.d(TAG, "onPlayStopRequested ");
	}

	public void onNewClipSaved(int clipId) {
		Log.d(TAG, "onNewClipSaved - " + clipId);
	}

	/*******************************************************************
	 * End Asyn commands
	 * 
	 *******************************************************************/

	public void onHipriConnected() {
	}

	/**
	 * On success the result is cast to a list of live streams and each one gets a thumbnail
	 * registration; failures are ignored here.
	 */
	protected void onLivestreamListResponse(ServiceResponse response) {
		if (response.isSuccess()) {
			@SuppressWarnings("unchecked")
			ArrayList<LiveStream> liveStreams = (ArrayList<LiveStream>) response.result;
			registerThumbnailforAvailableStreams(liveStreams);
		}
	}

	/**
	 * Sends one RegisterThumbnailCommand per stream to the channel executor; a null or empty list
	 * sends nothing.
	 */
	protected void registerThumbnailforAvailableStreams(List<LiveStream> liveStreams) {
		if (liveStreams == null || liveStreams.size() <= 0) {
			return;
		}

		for (LiveStream liveStream : liveStreams) {
			DallevioCommand command = new RegisterThumbnailCommand(getChannelExecutor(),
					liveStream.getStreamURI(), liveStream.getStreamId());

			command.execute();
			Log.d(TAG, "Registering thumbnail for URI " + liveStream.getStreamURI() + " Stream id is "
		          + liveStream.getStreamId());
		}
	}

	/**
	 * Registers for asynchronous service messages, which then arrive through handleAyncMessage.
	 */
	protected void subscribe() {

		theApp.registerDallevioAsynMessageCallback();
	}

	protected void subscribeForThumbnails() {
		theApp.registerDallevioThumbnailCallback();
	}

	protected void subscribeForReplayThumbnails() {
		theApp.registerDallevioReplayThumbnailCallback();
	}

	protected void subscribeForSelfThumbnails() {
		theApp.registerDallevioSelfThumbnailCallback();
	}

	protected void subscribeForChatText() {
		theApp.registerDallevioChatCallback();
	}

	protected void unSubscribeForChatText() {
		theApp.unregisterDallevioChatCallback();
	}

	protected void unsubscribeForSelfThumbnails() {
		theApp.unregisterDallevioSelfThumbnailCallback();
	}

	protected void registerProgressCallback() {
		theApp.registerBroadcastProgressCallback();
	}

	protected void unregisterProgressCallback() {
		theApp.unregisterBroadcastProgressCallback();
	}

	protected void registerCallback() {
		theApp.registerDallevioLiveServiceCallback();
	}

	/**
	 * Acknowledges the handled messages to the service; this assumes the service reference is set,
	 * and only RemoteException is caught.
	 */
	protected void acknowledge(List<DallevioAsynMessage> msgList) {
		try {
			mConnection.getDallevioService().acknowledge(msgList);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts this activity from its own intent with CLEAR_TOP, so activities stacked above it
	 * are removed and the screen is built again.
	 */
	public void reloadActivity() {
		Log.e("TAG", "DallevioBaseActivity: reloadActivity");
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	/**
	 * After logout, clears all notifications and viewer timeouts, flags the Facebook prompt for
	 * the next launch, and returns to the home screen before closing this one.
	 */
	protected void handleLogoutResponse() {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		theApp.unregisterForViewerTimeout();
		theApp.askFBAuthOnLaunch = true;
		DallevioActivityManager.getInstance().startHomeScreenActivity(this, true);
		finish();
	}

	/**
	 * Registers this activity as the error listener, so a failed close is reported through
	 * onError.
	 */
	protected void executeClose() {
		DallevioCommand command = new CloseCommand(getExecutor());
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}

	/**
	 * Clears the activities held by the activity manager, then opens the login-mode chooser.
	 */
	protected void handleCloseResponse() {
		DallevioActivityManager.getInstance().clearActivity();
		DallevioActivityManager.getInstance().startChooseLoginModeActivity(this);
	}

	protected void handleQuitResponse() {
		theApp.quitApp();
	}

	/**
	 * The session ID arrives as a hex string and is converted to bytes before being passed to the
	 * channel.
	 */
	protected void onJsessionID(Message msg) {
		String id = (String) msg.obj;
		DallevioCommand cmd = new SetSessionIDCommand(getChannelExecutor(), SideKickUtilities.hexStringToByteArray(id));
		cmd.execute();
	}

	protected void onViewStreamsCountChanged(int viewStreamsCount) {
		Log.d(TAG, "onViewStreamsCountChanged" + viewStreamsCount);

	}

	/**
	 * Called once the service is connected; subclasses extend it to send their first commands
	 * after subscribe.
	 */
	protected void initCommands() {
		subscribe();

	}

	/**
	 * Unregisters every thumbnail and clears local Facebook and app credentials before sending
	 * LogoutCommand; the wait dialog shown here is closed by later handling.
	 */
	protected void doLogout() {

		executeUnRegisterAllThumbnailCommand();
		onBegin();

		theApp.clearUserAuthInfo();
		theApp.clearFBUserAuthInfo();
		// Clears the push registration, so this device stops receiving messages for the user who
		// is logging out.
		C2DMReceiver.clearRegistration(getApplicationContext());

		SidekickApp.mFacebookAPI.logout();
		SidekickApp.dontAskPostTimeLine = false;
		SidekickApp.dontAskPublishLink = false;
		theApp.askFBAuthOnLaunch = true;
		DallevioCommand command = new LogoutCommand(getExecutor());
		command.execute();
	}

	public void setServiceBound(boolean serviceBound) {
		this.serviceBound = serviceBound;
	}

	public boolean isServiceBound() {
		return this.serviceBound;
	}

	/**
	 * Commands sent to the bound service go through the shared connection.
	 */
	protected ICommandExecutor getExecutor() {
		return mConnection;
	}

	/**
	 * Thumbnail and session commands go through the app's streaming channel instead of the service
	 * connection.
	 */
	protected ICommandExecutor getChannelExecutor() {
		return theApp.getChannel();
	}

	/**
	 * Sets up the streaming channel and callbacks before initCommands, so the subscriptions made
	 * there go to a ready service. It then closes the spin wheel shown in onCreate.
	 */
	public void onLiveServiceConnected() {
		Log.d("TAG ", "Live service connected");
		addToServerLog("ServiceConnection :: Live service connected");
		theApp.initStreamingChannel();
		theApp.registerDallevioLiveServiceCallback();
		initCommands();
		stopSpinWheel();
		// Set before uiHelper is created, so onPause and onResume can change callbacks from now
		// on.
		setServiceBound(true);
		
		// Register Facebook uiHelper to get callbacks
	 	uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstance);
	}

	/**
	 * Removes every callback and subscription this class registers, but only when a service
	 * reference still exists; serviceBound is left unchanged.
	 */
	public void onLiveServiceDisconnected() {
		addToServerLog("ServiceConnection :: Live Service Disconnected");
		if (mConnection.getDallevioService() != null) {
			theApp.unregisterDallevioLiveServiceCallback();
			theApp.unregisterDallevioAsynMessageCallback();
			theApp.unregisterDallevioThumbnailCallback();
			theApp.unregisterDallevioReplayThumbnailCallback();
			theApp.unregisterDallevioSelfThumbnailCallback();
			unSubscribeForChatText();
		}

	}

	/**
	 * Pre-increment, so the value returned already counts this attempt.
	 */
	protected int incrementRetry() {
		return ++retry;
	}

	protected void resetRetry() {
		retry = 0;
	}

	/**
	 * Counts the attempt and then compares. Starting from 0, calls return true (1), true (2), then
	 * false (3 and later) until resetRetry.
	 */
	protected boolean isRetryNeeded() {
		incrementRetry();
		return retry < MAX_RETRY;
	}

	/**
	 * Generic command failure: shows the standard "unable to process" error whatever the throwable
	 * is.
	 */
	public void onError(Throwable throwable) {
		AlertManager.showError(this, getString(R.string.unable_to_process), getString(R.string.error_title));
	}

	public void onError(String err) {
		AlertManager.showError(this, err, getString(R.string.error_title));
	}

	/**
	 * Return codes 1626 and 1634 close the spin wheel and show the network dialog; any other code
	 * shows err in a plain alert.
	 */
	public void onError(String err, int returnCode) {
		switch (returnCode) {
		case 1626:
		case 1634:
			stopSpinWheel();
			AlertManager.showNetworkDialog(this);
			break;
		default:
			AlertManager.show(this, err, getString(R.string.error_title));
			break;
		}

	}

	public void onUserLoggedout() {
		DallevioActivityManager.getInstance().startSessionTimedActivity(this);
	}

	protected void onSessionTimedout() {
		DallevioActivityManager.getInstance().startSessionTimedActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears notifications and viewer timeouts now, but sends QuitCommand later: after 1000 ms
	 * when the headset is recording, so the long toast is displayed first, or at once otherwise.
	 */
	public void doQuit() {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		nm.cancelAll();
		theApp.unregisterForViewerTimeout();
		int duration = 0;
		if (theApp.isHeadsetRecording()) {
			Toast.makeText(this, getString(R.string.quit_msg_dallevio_recording), Toast.LENGTH_LONG).show();
			duration = 1000;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DallevioCommand command = new QuitCommand(getExecutor());
				command.execute();
			}
		}, duration);
	}

	/**
	 * Always returns true, so the menu event is treated as consumed even for items other than
	 * quit.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_quit:
			doQuit();
			break;
		}

		return true;
	}

	/**
	 * Dispatches one asynchronous message by event ID. Known IDs go to dedicated hooks, and any
	 * other ID is wrapped in a Message and passed to the subclass's handleResponseMessage.
	 */
	public void handleAsyncMessage(DallevioAsynMessage msg) {
		switch (msg.eventID) {
		case 8:
			onSessionTimedout();
			break;
		case 15:
			// Event 15 leads to the logged-out screen only when the Facebook API is not logged in.
			if (SidekickApp.mFacebookAPI.isLoggedIn() == false) {
				onUserLoggedout();
			}
			break;
		case 1050:
			addContactStatus((ContactStatusAsynMessage) msg.obj);
			break;
		case 1052:
			// Remote broadcast state is cleared before onbroadcastStopped, so the hooks it calls
			// see the broadcast as ended.
			if (theApp.isRemoteBroadcasting()) {
				theApp.setRemoteBroadcasting(false);
				theApp.setRemoteUser("");
			}
			onbroadcastStopped((String) msg.obj);
			break;
		case 1053:
			// No invitation screen is opened while the verification screen is current.
			if (getCurrentActivity().getClass() != VerificationActivity.class) {
				DallevioActivityManager.getInstance().startInvitationHandlerActivity(this, (InviteAsynMessage) msg.obj);
			}
			break;
		case 1058:
			onbroadcastStopped((String) msg.obj);
			break;
		case 1060:
			onUserDeleted((DeleteAsynMessage) msg.obj);
			break;
		case 1062:
			onPinged((PingAsynMessage) msg.obj);
			break;
		case 1064:
			onPingReplyReceived((PingAsynMessage) msg.obj);
			break;
		case 1069:
			onViewingStopped();
			break;
		case 1091: {
			String message = (String) msg.obj;
			// A non-empty message is shown as a toast; onInvitationAccepted is called even when it
			// is null or empty.
			if (message != null && message.length() > 0) {
				ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0, message));
			}
			onInvitationAccepted(message);
			break;
		}
		// Event 1092 is received and acknowledged but not handled.
		case 1092:
			break;
		case 1110: {
			onEventStreamAttrChanged((StreamAttrChangedAsynMessage) msg.obj);
			break;
		}
		case 1116:
			onP2PEvent((P2PMessageEventAsynMessage) msg.obj);
			break;
		case 1127:
			try {
				PackageInfo packageInfo = SidekickApp.getApplication().getApplicationContext().getPackageManager()
	                    .getPackageInfo(SidekickApp.getApplication().getApplicationContext().getPackageName(), 0);
				int flags = packageInfo.applicationInfo.flags;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1143: {
			onReplayViewerRemoved((StreamAttrChangedAsynMessage) msg.obj);
			break;
		}

		case 1145: {
			onReplayViewerAdded((StreamAttrChangedAsynMessage) msg.obj);
			break;
		}

		default:
			// A fresh Message carries the event ID as what and the payload as obj, matching the
			// format addContactStatus and addDefaultThumbnail use.
			Message msg2handle = Message.obtain();
			msg2handle.what = msg.eventID;
			msg2handle.obj = msg.obj;
			handleResponseMessage(msg2handle);
			break;
		}
	}

	/**
	 * Shows a toast naming the broadcaster when its stream info is known. It then refreshes info,
	 * unregisters that stream's thumbnail and drops the cached stream info, in that order, so the
	 * lookup happens before removal.
	 */
	protected void onbroadcastStopped(String streamID) {
		ViewStreamsInfo info = mConnection.getViewStreamsInfo(streamID);
		if (info != null && info.getUsername().length() > 0) {
			String message = String.format(getString(R.string.message_broadcast_stopped), info.getUsername());
			ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0, message));
		}

		executeGetInfo();
		executeUnRegisterThumbnailCommand(streamID);
		mConnection.removeViewStreamsInfo(streamID);
	}

	protected void onBroadcastTimedout() {
	}

	protected void onViewingStopped() {
		Log.d(TAG, "DallevioBaseActivity: onViewingStopped");
	}

	public void onUserDeleted(DeleteAsynMessage msg) {
		Log.d(TAG, "DallevioBaseActivity: onUserDeleted" + msg);
	}

	protected void onInvitationAccepted(String message) {
		Log.d(TAG, "onInvitationAccepted: " + message);
	}

	/**
	 * Only a connected mass storage state opens the mass storage screen; a disconnect does nothing
	 * here.
	 */
	protected void onMassStorageUpdate(boolean massStorageConnected) {
		if (massStorageConnected) {
			DallevioActivityManager.getInstance().startMassStorageActivity(this);
		}
	}

	/**
	 * Current spin wheel dialog, or null after stopSpinWheel; startSpinwheel builds a new one when
	 * this is null or not showing.
	 */
	private Dialog spinWheelDialog;
	/**
	 * Handler used to post dismissSpinner; created with the activity, so its posts run on that
	 * thread.
	 */
	Handler spinWheelTimer = new Handler();
	private Bundle savedInstance;
	private TitleBar mTitleBar;

	Runnable dismissSpinner = new Runnable() {

		@Override
		public void run() {
			stopSpinWheel();
		}
	};
	/**
	 * True when a Facebook login was started or is needed. onSessionStateChange sets it, and
	 * onFacebookAuthSucceeded then sets it again from the login state.
	 */
	protected boolean shouldLoginFB = false;
	/**
	 * Facebook lifecycle helper, null until onLiveServiceConnected; each lifecycle method forwards
	 * to it only when it is set.
	 */
	protected UiLifecycleHelper uiHelper;

	/**
	 * Opens a new spin wheel only when none is showing, so a second call while one is visible
	 * changes nothing, including its timeout.
	 */
	public void startSpinwheel(boolean setDefaultLifetime, boolean isCancelable) {
		if (spinWheelDialog == null || !spinWheelDialog.isShowing()) {
			spinWheelDialog = new Dialog(this, R.style.dallevio_wait_spinner_style);

			ProgressBar progressBar = new ProgressBar(this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			spinWheelDialog.addContentView(progressBar, layoutParams);
			spinWheelDialog.setCancelable(isCancelable);
			spinWheelDialog.show();

			// Old timeouts are removed before arming a new one, so a timeout from an earlier
			// spinner cannot close this one early.
			spinWheelTimer.removeCallbacks(dismissSpinner);
			if (setDefaultLifetime) {
				// postAtTime uses the uptime clock, so the spinner closes SPINWHEEL_LIFE_TIME ms
				// (4000) after this call.
				spinWheelTimer.postAtTime(dismissSpinner, SystemClock.uptimeMillis() + SPINWHEEL_LIFE_TIME);
			}
			spinWheelDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Shows the spin wheel dialog with the given layout as its content and dismisses it
	 * after the given timeout, which is added to the uptime in milliseconds.
	 */
	public void startSpinwheel(boolean isCancelable, int layoutid, int timeOutSec) {
		// The spinner is created with the default 4000 ms timeout, which is then replaced by
		// timeOutSec. If a spinner was already showing, only the timeout and content change.
		startSpinwheel(true, isCancelable);
		spinWheelTimer.removeCallbacks(dismissSpinner);
		spinWheelTimer.postAtTime(dismissSpinner, SystemClock.uptimeMillis() + timeOutSec);
		// Replaces the progress bar with the given layout.
		spinWheelDialog.setContentView(layoutid);
	}

	/**
	 * Dismisses the spinner if there is one and always clears the reference; an
	 * IllegalArgumentException from a window that is gone is caught. A pending timeout stays
	 * posted but then only finds a null reference.
	 */
	public void stopSpinWheel() {
		if (spinWheelDialog != null) {
			try {
				spinWheelDialog.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Parent is died while tryingto dismiss spin wheel dialog ");
				e.printStackTrace();

			}
		}
		spinWheelDialog = null;

	}

	protected void onSpinWheelDismissed() {
		Log.d(TAG, "Spin wheel disconnected");
	}

	/**
	 * Puts retCode in the result under ACTIVITY_RETURN_CODE, closes the spin wheel, and finishes;
	 * the caller's onActivityResult routes on that code.
	 */
	public void finishThisActivity(int resultCode, int retCode) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(ACTIVITY_RETURN_CODE, retCode);
		stopSpinWheel();
		setResult(resultCode, resultIntent);
		finish();
	}

	/**
	 * Same as the two-argument version, with two strings added under ACTIVITY_RETURN_PARM1 and
	 * ACTIVITY_RETURN_PARM2, as the public-channel and login-error branches read them.
	 */
	public void finishThisActivity(int resultCode, int retCode, String param1, String param2) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(ACTIVITY_RETURN_CODE, retCode);
		resultIntent.putExtra(ACTIVITY_RETURN_PARM1, param1);
		resultIntent.putExtra(ACTIVITY_RETURN_PARM2, param2);
		stopSpinWheel();
		setResult(resultCode, resultIntent);
		finish();
	}

	/**
	 * Always returns true; connection success or failure is reported later through callbacks.
	 */
	protected boolean requestConnection() {
		theApp.requestConnection(false);
		return true;
	}

	public void showBTUnsupportedMsg() {
		// Action code 303 gives an OK button that only dismisses the alert.
		this.createErrorAlert(getString(R.string.conn_err_title), getString(R.string.bluetooth_unsupported_err_msg),
				303, true);
	}

	public void showBTNotEnabledMsg() {

		// Asks the system to enable Bluetooth; the result comes back to onActivityResult with
		// request code 104.
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(enableBtIntent, 104);
	}

	/**
	 * Offers to open the Bluetooth settings, again with request code 104; declining cancels the
	 * connection on a new thread.
	 */
	private void showBTResetMsg() {
		AlertManager.show(this, getString(R.string.headset_reconnect_message),
				getString(R.string.label_info),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
						enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(enableBtIntent, 104);

					}
				}, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								theApp.cancelConnection();
							}
						}).start();

					}
				});
	}

	/**
	 * Non-cancelable dialog, so one of its three buttons must close it. Only the OK button calls
	 * the onUnabletoConnectOK hook; the help and learn-more buttons navigate away instead.
	 */
	protected void showUnableToConnectDialog() {

		final AlertDialog.Builder builder;
		final AlertDialog thisDialog;
		View thisView;
		builder = new AlertDialog.Builder(this);
		thisView = LayoutInflater.from(this).inflate(R.layout.unabletoconnect_dialog,
				null);
		builder.setView(thisView);
		builder.setCancelable(false);
		thisDialog = builder.create();

		thisDialog.show();
		thisView.findViewById(R.id.helpme_connect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DallevioActivityManager.getInstance().startHelpMeConnectActivity(getCurrentActivity(), false);
				thisDialog.dismiss();
			}
		});
		thisView.findViewById(R.id.learn_more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DallevioActivityManager.getInstance().startLearnMoreWebsite();
				thisDialog.dismiss();
			}
		});
		thisView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisDialog.dismiss();
				onUnabletoConnectOK();
			}
		});

	}

	protected void onUnabletoConnectOK() {
		
	}

	protected void onDeviceConnectionResetMessageCancelled() {
	}

	/**
	 * Builds, shows and returns an error alert whose button label and click action depend on
	 * errorDlgActions: 301 quits the app, 305 finishes with RESULT_OK and code 0, and other codes
	 * only dismiss. Unknown codes get the close label.
	 */
	public AlertDialog createErrorAlert(String errorTitle, String errorMsg, final int errorDlgActions,
			boolean cancelable) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String errDlGBtnName;
			switch (errorDlgActions) {
			case 301:
				errDlGBtnName = getString(R.string.quit_btntxt);
				break;

			case 302:
				errDlGBtnName = getString(R.string.cancel_btntxt);

				break;

			case 303:

				errDlGBtnName = getString(R.string.OK);
				break;

			case 304:
				errDlGBtnName = getString(R.string.closeBtnText);
				break;

			case 305:
				errDlGBtnName = getString(R.string.OK);
				break;

			default:
				errDlGBtnName = getString(R.string.closeBtnText);
			}

			builder.setPositiveButton(errDlGBtnName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();

					if (errorDlgActions == 301) {
						doQuit();
					}
					if (errorDlgActions == 305) {
						finishThisActivity(RESULT_OK, 0);
					}
				}
			});

			// Consumes the search key so it cannot affect the alert; any other key is left to the
			// default handling.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}

				}
			});

			AlertDialog errorDialog = builder.create();

			errorDialog.setTitle(errorTitle);
			errorDialog.setIcon(android.R.drawable.stat_notify_error);
			errorDialog.setMessage(errorMsg);
			errorDialog.setCancelable(cancelable);
			errorDialog.show();

			return errorDialog;
		} catch (Exception ex) {
			ex.printStackTrace();

			Log.d(TAG, ("Error while creating dialog"));
			if (errorDlgActions == 301) {
				Toast.makeText(this, getString(R.string.fatal_err), Toast.LENGTH_LONG).show();
				doQuit();
			}
			return null;
		}
	}

	protected void onPinged(PingAsynMessage msg) {
		// The user's own pings are not answered; any other originator gets a PingReplyCommand.
		if (!theApp.getUsername().equals(msg.originator)) {
			DallevioCommand command = new PingReplyCommand(getExecutor(), msg);
			command.execute();
		}
	}

	protected void onPingReplyReceived(PingAsynMessage msg) {

	}

	protected void onP2PEvent(P2PMessageEventAsynMessage msg) {
		// A friend's remote-control request starts the broadcaster in remote mode 1.
		if (ACTION_CAMERA_ON.equals(msg.getAction()) || ACTION_CAMERA_OFF.equals(msg.getAction())) {
			DallevioActivityManager.getInstance().startBroadcasterActivity(this, 1, msg.getAction(), msg.getUserName());
		}
	}

	protected void onEventStreamAttrChanged(StreamAttrChangedAsynMessage msg) {

	}

	protected void onReplayViewerRemoved(StreamAttrChangedAsynMessage msg) {

	}

	protected void onReplayViewerAdded(StreamAttrChangedAsynMessage msg) {

	}

	/**
	 * Maps the home, back, menu and search title items to the left menu, back navigation, right
	 * menu and search hook; always reports the click as handled.
	 */
	public boolean onTitleBarItemSelected(View item) {

		switch (item.getId()) {
		case R.id.tc_home:
			loadLeftMenu();
			break;

		case R.id.tc_back:
			onBackPressed();
			break;

		case R.id.tc_menu:
			loadRightMenu();
			break;

		case R.id.tc_search:
			onTitleBarSearchClicked();
			break;
		}

		return true;
	}

	/**
	 * Default adds nothing to the title bar; subclasses override it, since onResume and
	 * onConfigurationChanged call it with the current TitleBar.
	 */
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		return true;
	}

	protected void enableInetStatusController(ImageButton inetStatBtn) {

	}

	protected TitleBar getTitleBar() {
		return mTitleBar;
	}

	public void refresh() {

	}

	protected void onTitleBarSearchClicked() {

	}

	
	/**
	 * Requests fresh info from the service; the reply reaches this screen through the service
	 * response callbacks.
	 */
	public void executeGetInfo() {
		DallevioCommand command = new GetInfoCommand(getExecutor());
		command.execute();
	}

	
	public void executeUnRegisterThumbnailCommand(String streamID) {
		DallevioCommand command = new UnregisterThumbnailCommand(getChannelExecutor(), streamID);
		command.execute();
	}

	
	public void executeUnRegisterAllThumbnailCommand() {
		DallevioCommand command = new UnregisterAllThumbnailsCommand(getChannelExecutor());
		command.execute();

	}

	/**
	 * Sends the text to the streaming server's debug log once the service is bound; before that it
	 * is dropped, and a RemoteException is only printed.
	 */
	protected void addToServerLog(String logMsg) {
		if (mConnection != null) {
			if (mConnection.mDallevioService != null) {
				try {
					mConnection.mDallevioService.debugLogStreamingServer(logMsg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows the retry prompt with the given text. Pressing retry asks the connection to retry,
	 * shows the wait dialog, then re-runs the command for eventCode through retryNow.
	 */
	protected void updateRetryMessage(String message, final int eventCode) {
		if (retryDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setPositiveButton(this.getString(R.string.reconnect_retry_now),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							mConnection.retryNow();
							onBegin();
							retryNow(eventCode);
						}
					});

			builder.setNegativeButton(this.getString(R.string.label_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			retryDialog = builder.create();

			retryDialog.setTitle(getString(R.string.label_info));
			retryDialog.setCancelable(true);
		}

		// The message is updated on every call, and show is skipped if the dialog is already
		// visible.
		retryDialog.setMessage(message);
		if (!retryDialog.isShowing()) {
			retryDialog.show();
		}

	}

	protected void dismissRetryDialog() {
		if (retryDialog != null) {
			if (retryDialog.isShowing()) {
				retryDialog.dismiss();
			}
		}
	}

	/**
	 * Subclasses can override it to retry their own work; by default the shared connection re-runs
	 * the command for the event code.
	 */
	protected void retryNow(int eventCode) {
		mConnection.runCommand(eventCode);
	}

	protected void onDallevioCameraSelectedForBroadcasting() {
		theApp.setCameraType(SidekickApp.CAMERA_TYPE.HEADSET_CAMERA);
		LOG.D("DallevioBaseActivity onDallevioCameraSelectedForBroadcasting()");
	}

	protected void onDeviceCamSelectedForBroadcasting(final SidekickApp.CAMERA_TYPE type) {
		theApp.setCameraType(type);
		LOG.D("DallevioBaseActivity onDeviceCamSelectedForBroadcasting()" + type);
	}

	/**
	 * Only opens a cancelable spin wheel with the 4000 ms lifetime; the switch itself is left to
	 * overrides, and onCameraChanged closes the spinner.
	 */
	protected void changeCamera(SidekickApp.CAMERA_TYPE selected_Camera) {
		Log.d(TAG, "changeCamera() to " + selected_Camera.getCamName());
		startSpinwheel(true, true);
	}

	protected void onCameraChanged() {
		Log.d(TAG, "onCameraChanged() to " + theApp.getCameraType().getCamName());
		stopSpinWheel();
	}

	/**
	 * Only the headset camera is handled: with Bluetooth on, the unable-to-connect dialog is
	 * shown; otherwise the enable request is started with ACTIVITY_RETURN_START_HELP_LX12 as its
	 * request code.
	 */
	protected void onCameraUnAvailable(SidekickApp.CAMERA_TYPE selected_Camera) {
		Log.d(TAG, "onCameraUnAvailable()");
		if (selected_Camera == SidekickApp.CAMERA_TYPE.HEADSET_CAMERA) {
			if (BluetoothUtil.isBluetoothEnabled()) {
				showUnableToConnectDialog();
			} else {
				BluetoothUtil.startBluetoothEnableActivity(this, ACTIVITY_RETURN_START_HELP_LX12);
			}
		}
	}

	/**
	 * Stops playback and then recording on the headset; does nothing when no headset is connected.
	 */
	protected void stopDallevioRecording() {
		if (theApp.isHeadsetConnected())
		{
			theApp.playCB(false);
			theApp.requestRecord(false);
		}
	}

	/**
	 * Facebook session callback given to UiLifecycleHelper; each state change goes to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public void PostonFBDone() {
	}

	public void onInternetConnected() {

	}

	public void onCheckingForInternetFailed() {
	}

	/**
	 * On loss, tries to bring up the high-priority connection and notifies the status controller.
	 * On return, shows a toast, closes the no-network alert if it is showing, and notifies the
	 * controller.
	 */
	public void handleDataConnectionStatus(boolean isConnected) {
		if (!isConnected) {
			theApp.startHipriConnectionIfNecessary();
			if (m_InetStatController != null) {
				m_InetStatController.onInternetDisconnected();
			}
		} else {
			Toast.makeText(getCurrentActivity(), getString(R.string.data_conn_ready), Toast.LENGTH_LONG).show();

			if (nonetworkDialog != null && nonetworkDialog.isShowing()) {
				nonetworkDialog.dismiss();
			}
			if (m_InetStatController != null) {
				m_InetStatController.onInternetConnectected();
			}
		}
	}

	/**
	 * A control server connection counts as internet being back, so the same controller
	 * notification and no-network dialog dismissal are applied.
	 */
	public void onControlServerConnected() {
		Log.d(TAG, "onControlServerConnected()");

		theApp.startHipriConnectionIfNecessary();
		if (m_InetStatController != null) {
			m_InetStatController.onInternetConnectected();
		}
		if (nonetworkDialog != null && nonetworkDialog.isShowing()) {
			nonetworkDialog.dismiss();
		}
	}

	public void onControlServerDisconnected() {
		Log.d(TAG, "onControlServerDisconnected()");
		if (m_InetStatController != null) {
			m_InetStatController.onInternetDisconnected();
		}

		// Losing the control server while the wait dialog is up means the pending operation cannot
		// finish, so the dialog is closed and the quit screen opens.
		if (dialog.isShowing()) {
			dialog.dismiss();
			DallevioActivityManager.getInstance().startQuitActivity(this);
		}
	}

	public void onStreamingServerConnected() {
		Log.d(TAG, "onStreamingServerConnected");
	}

	public void onStreamingServerDisconnected() {
		Log.d(TAG, "onStreamingServerDisconnected");
	}

	/*******************************************************************
	 * Response handlers
	 * 
	 * 
	 *******************************************************************/
	
	public void handleResponseMessage(ServiceResponse msg) {
	}

	/**
	 * Each subclass handles the Message-based results this class forwards: unknown async events,
	 * contact status lists under 1050 and thumbnail lists under 16642.
	 */
	protected abstract void handleResponseMessage(Message msg);

	/**
	 * Network availability is checked first, then stored Dallevio credentials are preferred over
	 * Facebook. With Facebook, an open session logs in with its token; otherwise the Facebook
	 * login flow starts and the session callback continues it. With neither, the login-mode screen
	 * opens.
	 */
	public void requestLogin() {
		if (theApp.isNetworkAvailable()) {
			// Network monitoring starts before any login attempt, so changes during login are
			// reported.
			theApp.registerNetworkMonitor();
			if (theApp.isDallevioLoginCredentialsAvailable()) {
				// logginAsFB records which path is in use, so later handling knows whether this is
				// an app login or a Facebook login.
				theApp.logginAsFB = false;
				onBegin();
				LoginInfo info = new LoginInfo();
				info.setEmailID(theApp.getUsername());
				info.setPassword(theApp.getPassword());
				DallevioCommand loginCommand = new LoginCommand(getExecutor(), info);
				loginCommand.execute();
			} else if (theApp.isFBLoggedIn()) {
				theApp.logginAsFB = true;
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					String token = Session.getActiveSession().getAccessToken();
					onBegin();
					DallevioCommand command = new LoginWithSNCommand(
							getExecutor(),
							getString(R.string.fb_app_id),
							token,
							DallevioBaseActivity.FACEBOOK_SITE,
							getString(R.string.server_version));
					command.execute();
				} else {
					onBegin();
					// Without an open session the Facebook login flow is started; when it
					// succeeds, onSessionStateChange calls onFacebookAuthSucceeded.
					SidekickApp.mFacebookAPI.login(this);
				}
			} else {
				DallevioActivityManager.getInstance().startChooseLoginModeActivity(this);
			}
		} else {
			AlertManager.showNoNetworkAlert(this);
		}
	}

	// Override this method to handle specific user not logged in scenarios
	public void handleUserNotLoggedIn() {
		// Opens the login-mode chooser and then closes this screen so the user cannot go back to a
		// screen that needs a login.
		DallevioActivityManager.getInstance().startChooseLoginModeActivity(this);
		finish();
	}

	public void handleUserNotVerified() {
		DallevioActivityManager.getInstance().clearActivity();
		DallevioActivityManager.getInstance().startVerificationActivity(this);
	}

	public void handleUserVerifiedButNotLinked() {

		if (DallevioPreferenceManager.getIsLinkToFBDlgShown() == false) {
			// The flag is written before the dialog is built, so the prompt is not shown again
			// even if this dialog is closed without a choice.
			DallevioPreferenceManager.setIsLinkToFBDlgShown(true);//to make sure this is shown only once 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.fb_not_linked_prompt));
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.fb_not_linked));
			builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					SidekickApp.mFacebookAPI.login(DallevioBaseActivity.this);

				}
			});
			builder.setNegativeButton(getString(R.string.label_cancel), null);
			builder.show();

		}
	}

	public void handleSystemMessages(ServiceResponse response) {
		// The response result is passed on unchecked as a raw ArrayList of system messages.
		DallevioActivityManager.getInstance().startDisplaySystemMsgActivity(this, (ArrayList) response.result);
	}

	public void handleChangePassword() {
		// Returns the password-changed code to the caller, which starts the change-password screen
		// in its onActivityResult.
		finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_PASSWORD_CHANGED);
	}

	public void handleResetPassword() {
		onEnd();
		// The username comes from the default shared preferences under "username", with an empty
		// default.
		final String userName = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
		final String message = String.format(getString(R.string.reset_no_password_message), userName);
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setTitle(R.string.reset_password)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reset is requested only after the user confirms; the outcome returns
						// through the service response callbacks.
						DallevioCommand command = new PasswordResetCommand(getExecutor(), userName);
						command.execute();
					}
				})
				.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	public void handleLoginError(ServiceResponse response) {
		Log.d(TAG, "Got Login error");
		// Completion code 1635 is ignored here and in handleErrorResponse. Any other code clears
		// both Facebook and app credentials before showing the looked-up message, so the next
		// login attempt starts without stored details.
		if (response.completionCode != 1635) {
			theApp.clearFBUserAuthInfo();
			theApp.clearUserAuthInfo();
			AlertManager.show(this, LookupMessage.getErrorMessage(this, response.completionCode),
					getString(R.string.error_title));
		}
	}

	/**
	 * Clears every stored credential, logs out of Facebook and resets the Facebook prompt flags,
	 * the same way doLogout does, before showing the error.
	 */
	public void handleEmailNotVerifiedByFBError(ServiceResponse response) {
		Log.d(TAG, "Got email not verified by FB error on login");
		theApp.clearFBUserAuthInfo();
		theApp.clearUserAuthInfo();
		SidekickApp.mFacebookAPI.logout();
		SidekickApp.dontAskPostTimeLine = false;
		SidekickApp.dontAskPublishLink = false;
		theApp.askFBAuthOnLaunch = true;
		AlertManager.show(this, LookupMessage.getErrorMessage(this, response.completionCode),
				getString(R.string.error_title));
	}

	/**
	 * Closes the wait dialog, starts viewer timeouts, refreshes the left menu login state, and
	 * registers for push messages for the new user.
	 */
	public void handleLoginSuccess() {
		System.out.println("-----------------------------login success");
		
		onEnd();

		theApp.registerForViewerTimeout();

		initLeftPageLoginRequiredComponenets();

		C2DMReceiver.register(DallevioBaseActivity.this);
	}

	/**
	 * Closes the wait dialog and shows the single shared no-internet alert, creating it on first
	 * use.
	 */
	public void handleNoInternetConnectionResponse() {
		onEnd();

		if (nonetworkDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.no_internet_connection));
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.label_info));
			builder.setPositiveButton(getString(R.string.OK), null);
			nonetworkDialog = builder.create();
		}

		if (!nonetworkDialog.isShowing()) {
			nonetworkDialog.show();
		}

	}

	/**
	 * Routes service errors by completion code: 1 shows a generic error and still passes the
	 * response on; 1635 is ignored; codes without a case go to the ServiceResponse overload of
	 * handleResponseMessage, which is empty unless a subclass overrides it.
	 */
	public void handleErrorResponse(ServiceResponse response) {

		switch (response.completionCode) {
		case 1:
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
			handleResponseMessage(response);
			break;
		case 15:
			onEnd();
			onUserLoggedout();
			break;
		// 1099 only closes the retry prompt.
		case 1099:
			dismissRetryDialog();
			break;
		case 1133:
			handleUserNotLoggedIn();
			break;
		case 1626:
			handleNoInternetConnectionResponse();
			break;
		case 1635:
			break;
		case 1637:
			handleCloseResponse();
			break;
		default:
			handleResponseMessage(response);
			break;
		}
	}

	/**
	 * Replaces the title bar with one built from the current views, for subclasses that change
	 * their layout after onCreate.
	 */
	protected void updateTitleBar() {
		mTitleBar = new TitleBar(this);
	}
	
	/**
	 * Asks the user to log in. Accepting first disconnects a device of type 4 and then opens the
	 * login-mode chooser; declining has no listener.
	 */
	protected void confirmLoginRequest() {
		AlertManager.show(this, getString(R.string.login_request_msg),
				getString(R.string.label_login),
				getString(R.string.No),
				getString(R.string.Yes),
				null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
							theApp.disconnectFromHeadset(true);
						}
						DallevioActivityManager.getInstance().startChooseLoginModeActivity(DallevioBaseActivity.this);
					}
				});
	}

	protected void alertDallevioClipsNotAvailable(DialogInterface.OnClickListener nolistner,
			DialogInterface.OnClickListener yeslistner) {

		AlertManager.show(this, getString(R.string.no_cliplist_while_cam_recording),
				getString(R.string.label_dallevio_in_use),
				getString(R.string.cancel_btntxt),
				getString(R.string.turn_off_dallevio),
				nolistner, yeslistner);
	}

	/**
	 * Converts dp to pixels using the screen density, rounded to nearest. Example: 9 dp at density
	 * 1.5 gives 13.5, which rounds to 14 px.
	 */
	protected int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		int pixels = Math.round(dp * density);
		return pixels;
	}

	@Override
	public void onAPConnectedForGettingStarted() {

		Log.d(TAG, "onAPConnected For GettingStarted");
		super.onAPConnectedForGettingStarted();

	}

	/**
	 * Adapter for the current ViewPager; replaced each time one of the pager-building
	 * setContentView variants runs.
	 */
	DallevioPagerAdapter mPageAdapter;
	private ViewPager myPager;
	/**
	 * Subclass layout resource used as the content page when the pager is built.
	 */
	private int layoutID;

	/**
	 * The count must be set before the pager is built and read by getCount.
	 */
	private void setPageCount(int count) {
		PAGES = count;
	}

	/**
	 * Sets the layout directly, with no pager and no left or right menus.
	 */
	public void setContentViewWithoutSwipe(int layoutID) {
		super.setContentView(layoutID);
	}

	/**
	 * Two pages: left menu and content; only this variant and the three-page one wire up the left
	 * menu buttons.
	 */
	public void setContentViewHideRightMenu(int layoutID) {
		setPageCount(2);
		this.layoutID = layoutID;
		instantiateViewPager(true, false);
		instantiateLeftMenu();
	}

	/**
	 * Two pages: content and right menu. With no left menu, instantiateLeftMenu is not called and
	 * screenMode becomes 1.
	 */
	public void setContentViewHideLeftMenu(int layoutID) {
		setPageCount(2);
		this.layoutID = layoutID;
		instantiateViewPager(false, true);
	}

	@Override
	public void setContentView(int layoutID) {
		// The full layout uses three pages: left menu, content and right menu.
		setPageCount(3);
		this.layoutID = layoutID;
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
			// Dialog-themed activities get the plain layout, since the sliding menus do not fit
			// inside a dialog window.
			if (info.theme == android.R.style.Theme_Dialog) {
				super.setContentView(this.layoutID);
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // The pager later sets itself through the View overload of setContentView, so this int
        // override does not call itself again.
        instantiateViewPager(true, true);
        instantiateLeftMenu();
	}

	//Listeners for Left Side Menu item buttons
	private void instantiateLeftMenu() {
		// Every button is looked up in the inflated pages and may be missing, so each one is
		// null-checked and all of them share slideMenuListener.
		ImageButton navHome = (ImageButton) findViewById(R.id.navHome);
		ImageButton navExplorer = (ImageButton) findViewById(R.id.navExplore);
		ImageButton navMyProfile = (ImageButton) findViewById(R.id.navMyProfile);
		ImageButton navFriends = (ImageButton) findViewById(R.id.navFriends);
		ImageButton navSettings = (ImageButton) findViewById(R.id.navSettings);
		ImageButton navHelp = (ImageButton) findViewById(R.id.navHelp);
		Button navBuyDallevio = (Button) findViewById(R.id.navBuyCam);
		Button navpairDallevio = (Button) findViewById(R.id.navPairWithCam);
		Button navLoginControl = (Button) findViewById(R.id.navLogincontrol);


		if (navHome != null) {
			navHome.setOnClickListener(slideMenuListener);
		}

		if (navExplorer != null) {
			navExplorer.setOnClickListener(slideMenuListener);
		}

		if (navMyProfile != null) {
			navMyProfile.setOnClickListener(slideMenuListener);
		}

		if (navFriends != null) {
			navFriends.setOnClickListener(slideMenuListener);
		}

		if (navSettings != null) {
			navSettings.setOnClickListener(slideMenuListener);
		}

		if (navHelp != null) {
			navHelp.setOnClickListener(slideMenuListener);
		}

		if (navBuyDallevio != null) {
			navBuyDallevio.setOnClickListener(slideMenuListener);
		}

		if (navpairDallevio != null) {
			navpairDallevio.setOnClickListener(slideMenuListener);
		}
		if (navLoginControl != null) {
			navLoginControl.setOnClickListener(slideMenuListener);
		}

		// The profile area is filled in right after the buttons are wired, so the menu shows the
		// current user.
		updateProfileInfo();

	}

	/**
	 * Builds the pager from the flags. Both flags give pages 0 left menu, 1 content, 2 right page,
	 * with main 1. Left only gives 0 left, 1 content. Right only gives 0 content, 1 right page,
	 * with main 0 and screenMode 1.
	 */
	private void instantiateViewPager(boolean enableLeftMenu, boolean enableRightMenu) {
		mPageAdapter = new DallevioPagerAdapter();
        myPager = new ViewPager(this);

        if(enableLeftMenu && enableRightMenu) {
        	mPageAdapter.addLayout(PAGE_1, R.layout.left_menu);
        	mPageAdapter.addLayout(PAGE_2, this.layoutID);
        	// Subclasses can supply their own right page; 0 means the default right menu layout.
        	if(getRightScreenLayoutId() != 0) {
        		mPageAdapter.addLayout(PAGE_3, getRightScreenLayoutId());
        	} else {
        		mPageAdapter.addLayout(PAGE_3, R.layout.right_menu);
        	}
            mPageAdapter.mainPage = PAGE_2;
            // Each page is inflated and added to the pager now, before done is set, so the later
            // adapter calls get these same views.
            mPageAdapter.instantiateItem(myPager, PAGE_1);
        	mPageAdapter.instantiateItem(myPager, PAGE_2);
        	mPageAdapter.instantiateItem(myPager, PAGE_3);   
        
        	} else if (enableLeftMenu) {
        	mPageAdapter.addLayout(PAGE_1, R.layout.left_menu);
        	mPageAdapter.addLayout(PAGE_2, this.layoutID);
        	mPageAdapter.mainPage = PAGE_2;            
            mPageAdapter.instantiateItem(myPager, PAGE_1);
        	mPageAdapter.instantiateItem(myPager, PAGE_2);   	
        
        } else if (enableRightMenu) {
        	// With no left menu the content page is index 0; an offset of 1 lets onPageSelected
        	// and loadRightMenu keep the left=0, main=1, right=2 numbering.
        	screenMode = 1;
        	mPageAdapter.addLayout(PAGE_1, this.layoutID);
        	if(getRightScreenLayoutId() != 0) {
        		mPageAdapter.addLayout(PAGE_2, getRightScreenLayoutId());
        	} else {
        		mPageAdapter.addLayout(PAGE_2, R.layout.right_menu);
        	}
            mPageAdapter.mainPage = PAGE_1;
        	mPageAdapter.instantiateItem(myPager, PAGE_1);
        	mPageAdapter.instantiateItem(myPager, PAGE_2);   	
        }
        // From here on, instantiateItem answers only from the cache.
        mPageAdapter.done = true;
        myPager.setAdapter(mPageAdapter);
        // The pager opens on the content page instead of a menu.
        myPager.setCurrentItem(mPageAdapter.mainPage);
        myPager.setOnPageChangeListener(this);
        
        setContentView(myPager);
	}
	
	/**
	 * Fills the left menu profile area in one of three ways: app credentials show the display name
	 * and default picture, a Facebook user shows their name and Facebook picture, and the offline
	 * state shows "Offline" with the default picture. It does nothing unless both the name view
	 * and the picture view exist.
	 */
	public void updateProfileInfo() {
		TextView loggedInUsername = (TextView) findViewById(R.id.loggedinusername);
		ImageView loggedInUserPic = (ImageView) findViewById(R.id.loggedinuserpic);
		ProfilePictureView profilePictureView =  (ProfilePictureView)findViewById(R.id.selection_profile_pic);
		if (loggedInUserPic != null && loggedInUsername != null) {
			profilePictureView.setCropped(true);
			Bitmap profileBitmap = null;
			String displayname = "";
			if(theApp.isDallevioLoginCredentialsAvailable()) {
	    		displayname = theApp.getDisplayName();			
	    		loggedInUsername.setText(displayname);
				loggedInUserPic.setVisibility(View.VISIBLE);
				profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_profile_pic);
				loggedInUserPic.setImageBitmap(profileBitmap);
	    	} else if(theApp.isFBLoggedIn()) {
				if(SidekickApp.mFacebookAPI.facebookUser != null) {			        	  
					// First and last names are each added only when not null, so a user with only
					// a last name gets a leading space.
					StringBuffer buffer = new StringBuffer();
					if(SidekickApp.mFacebookAPI.facebookUser.getFirstName() != null) {
						buffer.append(SidekickApp.mFacebookAPI.facebookUser.getFirstName());
					}
					if(SidekickApp.mFacebookAPI.facebookUser.getLastName() != null) {
						buffer.append(" " + SidekickApp.mFacebookAPI.facebookUser.getLastName());
					}
					loggedInUserPic.setVisibility(View.INVISIBLE);
					profilePictureView.setVisibility(View.VISIBLE);
					profilePictureView.setProfileId(SidekickApp.mFacebookAPI.facebookUser.getId());
					displayname = buffer.toString();
				} else {
					BitmapFactory.decodeResource(getResources(), R.drawable.no_profile_pic);
					displayname = "";
					loggedInUserPic.setVisibility(View.VISIBLE);
					profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_profile_pic);
					loggedInUserPic.setImageBitmap(profileBitmap);
				}
				loggedInUsername.setText(displayname);			
			} else {
				displayname = "Offline";
				loggedInUserPic.setVisibility(View.VISIBLE);
				loggedInUsername.setText(displayname);
				profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_profile_pic);
				loggedInUserPic.setImageBitmap(profileBitmap);
			}
			// The My Profile screen has its own copy of the name and picture, which is given the
			// same name and the bitmap chosen above.
			if(getCurrentActivity().getClass() == MyProfileActivity.class) {
				TextView myProfileUsername = (TextView) findViewById(R.id.loggedinusername_myprofile);
				ImageView myProfileLoggedInUserPic = (ImageView) findViewById(R.id.loggedinuserpic_myprofile);
				ProfilePictureView myProfilePictureView =  (ProfilePictureView)findViewById(R.id.selection_profile_pic_myprofile);
				if(myProfileLoggedInUserPic != null && myProfileUsername != null && myProfilePictureView != null) {
					if(theApp.isFacebookUserLoggedin()) {
						myProfilePictureView.setCropped(true);
						myProfileLoggedInUserPic.setVisibility(View.GONE);
						myProfilePictureView.setVisibility(View.VISIBLE);
					    myProfilePictureView.setProfileId(SidekickApp.mFacebookAPI.facebookUser.getId());
					} else {
						myProfilePictureView.setVisibility(View.GONE);
						myProfileLoggedInUserPic.setVisibility(View.VISIBLE);
						myProfileLoggedInUserPic.setImageBitmap(profileBitmap);
					}
					myProfileUsername.setText(displayname);
				}
			}
		}
	}

	/**
	 * Handles every left menu button. Screens that need the internet check the network first; when
	 * the phone is on the device Wi-Fi, the user is offered a disconnect that then continues to
	 * the screen.
	 */
	private View.OnClickListener slideMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.navHome:
					onNavHomeButtonPressed();
					break;
				case R.id.navExplore:
					if ( ! theApp.isNetworkAvailable())
					{						
						if(DallevioWifiUtility.isConnectedToDallevioDevice())
						{
							AlertManager.showDisconnectFromLXHDMessage(
									DallevioBaseActivity.this, new DialogInterface.OnClickListener() 
											{
												
												@Override
												public void onClick(DialogInterface dialog, int which) 
												{
													DallevioWifiUtility.DisconnectDallevioWifidevice();
													DallevioActivityManager.getInstance().startExploreActivity(DallevioBaseActivity.this);
												}
											});
						}
						else{
							AlertManager.showNoNetworkAlert(DallevioBaseActivity.this);
						}
					}
					else{
						DallevioActivityManager.getInstance().startExploreActivity(DallevioBaseActivity.this);
					}
					break;
				case R.id.navMyProfile:
					// Profile and friends need a logged-in user; otherwise the request goes
					// through the login-needed flow and is remembered.
					if (! theApp.isUserLoggedIn()) {
						handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_MYPROFILE);
					} else {
						DallevioActivityManager.getInstance().startMyProfileActivity(DallevioBaseActivity.this);	
					}					
					break;
				case R.id.navFriends:
					if (! theApp.isUserLoggedIn()) {
						handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_MYFRIENDS);
					} else {
						DallevioActivityManager.getInstance().startFriendsActivity(DallevioBaseActivity.this);
					}										
					break;
				case R.id.navSettings:
					DallevioActivityManager.getInstance().startLiveSettingsActivity(DallevioBaseActivity.this);
					break;
				case R.id.navHelp:
					if (theApp.isNetworkAvailable()) {
						DallevioActivityManager.getInstance().startDallevioHelpActivity(DallevioBaseActivity.this);
					} else {
						if(DallevioWifiUtility.isConnectedToDallevioDevice())
						{
							AlertManager.showDisconnectFromLXHDMessage(DallevioBaseActivity.this, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									DallevioWifiUtility.DisconnectDallevioWifidevice();
									DallevioActivityManager.getInstance().startDallevioHelpActivity(DallevioBaseActivity.this);
								}
							});
						}
						else{
							AlertManager.showNoNetworkAlert(DallevioBaseActivity.this);
						}
					}
					break;
				case R.id.navBuyCam:
					if (theApp.isNetworkAvailable()) {
						DallevioActivityManager.getInstance().startBuyDallevioActivity(DallevioBaseActivity.this);
					} else {
						if(DallevioWifiUtility.isConnectedToDallevioDevice())
						{
							AlertManager.showDisconnectFromLXHDMessage(DallevioBaseActivity.this, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									DallevioWifiUtility.DisconnectDallevioWifidevice();
									DallevioActivityManager.getInstance().startBuyDallevioActivity(DallevioBaseActivity.this);
								}
							});
						}
						else{
							AlertManager.showNoNetworkAlert(DallevioBaseActivity.this);
						}
					}
					break;
				case R.id.navPairWithCam:
					DallevioActivityManager.getInstance().startChooseDeviceType(DallevioBaseActivity.this, true);
					break;
				case R.id.navLogincontrol:
					// Slides back to the content page before showing the sign-out dialog or
					// starting login, so the dialog is not shown over the menu.
					loadMainPage();
					if(theApp.isUserLoggedIn()) {
						AlertManager.showSignoutDialog(DallevioBaseActivity.this);
					} else {
						requestLogin();
					}
					break;
				
			}
		}
	};

	/**
	 * Default opens the home screen; the home screen itself can override this.
	 */
	protected void onNavHomeButtonPressed() {
		DallevioActivityManager.getInstance().startHomeScreenActivity(DallevioBaseActivity.this, true);
	}

	/**
	 * Returns the pager's current index, or PAGE_2 when no pager was built, for example with
	 * setContentViewWithoutSwipe.
	 */
	protected int getSelectedPageIndex() {
		int currPage = PAGE_2;
		if(myPager != null) {
			currPage = myPager.getCurrentItem();
		}
		return currPage;
	}

	/**
	 * Toggles the left menu. In the three-page layout, index 0 goes to 1 and the content page at 1
	 * goes to 0.
	 */
	public void loadLeftMenu() {
		if(myPager != null) {
			if(myPager.getCurrentItem() == PAGE_1) {
				myPager.setCurrentItem(PAGE_2);
			} else if(myPager.getCurrentItem() == mPageAdapter.mainPage) {
				myPager.setCurrentItem(PAGE_1);
			}
		}
	}

	/**
	 * Toggles the right page using screenMode. In the three-page layout, content (1) goes to 2 and
	 * the right page (2) goes back to the content page.
	 */
	public void loadRightMenu() {
		if(myPager != null) {
			if((myPager.getCurrentItem() + screenMode) == PAGE_2) {
				myPager.setCurrentItem(PAGE_3);	
			} else if((myPager.getCurrentItem() + screenMode) == PAGE_3) {
				myPager.setCurrentItem(mPageAdapter.mainPage);
			}
		}
	}

	/**
	 * Moves the pager to the content page; this needs a pager built by a setContentView variant.
	 */
	protected void loadMainPage() {
		myPager.setCurrentItem(mPageAdapter.mainPage);
	}

	@Override
	public void onPageScrollStateChanged(int state) {	
	}

	@Override
	public void onPageScrolled(int pageIndx, float offset, int offsetPixels) {
		Log.d(TAG, "page scrolled. Position = " + pageIndx + "offset = " + offset);
		
	}

	/**
	 * screenMode maps the pager index to left=0, main=1, right=2. In the right-only layout, index
	 * 0 plus 1 selects the main page and index 1 plus 1 selects the right page.
	 */
	@Override
	public void onPageSelected(int pageIndx) {
		if((screenMode + pageIndx) == 0) {
			onShowingLeftmenu();
		} else if((screenMode + pageIndx) == 1) {
			onShowingMainPage();
		} else if((screenMode + pageIndx) == 2) {
			onShowingRightMenu();
		}
		
	}
	
	protected void onShowingRightMenu() {
		Log.d(TAG, "onShowingRightMenu");
	}

	protected void onShowingMainPage() {
		Log.d(TAG, "onShowingMainPage");
	}

	/**
	 * The login state is refreshed each time the left menu is shown, so the sign-in label and
	 * profile are current.
	 */
	protected void onShowingLeftmenu() {
		Log.d(TAG, "onShowingLeftmenu");
		updateLoginState();
	}
	
	/**
	 * Runs on every onResume. It carries out the action stored before login, through the same
	 * start paths the menu uses, then resets it to ACTION_NONE so it runs only once; other actions
	 * are just cleared.
	 */
	protected void handleLastSelectedActionOnLogin() {
		switch(getLastLoginRequestedAction()) {		
		case ACTION_BROADCAST:
			startBroadcasterActivity();
			break;
		case ACTION_MYPROFILE:
			DallevioActivityManager.getInstance().startMyProfileActivity(DallevioBaseActivity.this);
			break;
		case ACTION_MYFRIENDS: 
			DallevioActivityManager.getInstance().startFriendsActivity(DallevioBaseActivity.this);
			break;
		default: break;
		}
		setLastLoginRequestedAction(LOGIN_REQUESTED_ACTION.ACTION_NONE);
	}
	
	protected int getRightScreenLayoutId() {
		return 0;
	}
	
	/**
	 * Goes to broadcasting when the user is logged in and online. If the headset is recording in
	 * device mode 2 or 1, the user must confirm stopping that recording first. Otherwise the
	 * login-needed flow is used and the broadcast request is remembered.
	 */
	public void setupStreamingMode() {
		if(theApp.isUserLoggedIn() && theApp.isNetworkAvailable()) {
			if(theApp.isBroadcasting()) {
				startBroadcasterActivity();
			} else {
				// device mode 2: camera mode, device mode 1: buffering
				if(theApp.isHeadsetConnected() && theApp.getDeviceMode() == 2
						&& theApp.isHeadsetRecordingInCamMode()) {
					AlertManager.show(this,
							getString(R.string.recording_stop_msg),
							getString(R.string.title_stop_recording),
							getString(R.string.No),
							getString(R.string.Yes),
							null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startBroadcasterActivity();
								}	
					});
				} else if(theApp.isHeadsetConnected() && theApp.getDeviceMode() == 1
						&& theApp.isHeadsetRecording()) { 
					AlertManager.show(this,
							getString(R.string.buffer_stop_msg_new),
							getString(R.string.title_stop_buffer_new),
							getString(R.string.cancel_btntxt),
							getString(R.string.OK),
							null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startBroadcasterActivity();
								}	
					});
				} else {
					startBroadcasterActivity();
				}
			}
		} else {
			handleLoginNeededForRequestedFeature(LOGIN_REQUESTED_ACTION.ACTION_BROADCAST);
		}
	}
	
	/**
	 * Offline users get the sign-in prompt, which remembers the broadcast request; other users
	 * open the broadcaster in mode 0, while P2P remote requests use mode 1.
	 */
	private void startBroadcasterActivity() {
		if(theApp.isUserOffline()) {
			signInNeededToProceed(LOGIN_REQUESTED_ACTION.ACTION_BROADCAST);
		} else {
			DallevioActivityManager.getInstance().startBroadcasterActivity(DallevioBaseActivity.this, 0);
		}
	}
	
	/**
	 * Sets the sign-in button text to match the login state, then refreshes the profile area; this
	 * needs the button to be in the layout.
	 */
	private void updateLoginState(){
		Button login_Control_btn = (Button)findViewById(R.id.navLogincontrol);
		if(theApp.isUserLoggedIn())
		{
			login_Control_btn.setText(R.string.label_sign_out);
		}
		else
		{
			login_Control_btn.setText(R.string.label_sign_in);
		}
		updateProfileInfo();
	}
	
	public void updateStreamTitle(String streamID, String title) {
    	
    }
    
    public void updateStreamMarkPrivate(String streamId) {
    	
    }
    
    public void updateStreamDelete(String streamId) {
    	
    }
	
	
	/**
	 * Saves the Facebook helper state only after it has been created in onLiveServiceConnected.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(uiHelper != null) {
        	uiHelper.onSaveInstanceState(outState);
        }
    }
	/**
	 * Acts only when the session is open: it marks that a Facebook login is wanted, stores the
	 * token and logs in through onFacebookAuthSucceeded, then asks for the user's profile. Closed
	 * or failed states are ignored here.
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
    	
        if (session != null && session.isOpened()) {
            shouldLoginFB = true;
        	onFacebookAuthSucceeded();
        	System.out.println("-----------------------------------facebooklogin:" + state);
        	
        	SidekickApp.mFacebookAPI.getMyProfileRequest(session);
        }
    }
}
