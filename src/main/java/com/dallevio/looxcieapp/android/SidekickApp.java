/*
 * Holds the app-wide state of the process: static singletons created once in onCreate, the link to
 * the headset camera through a Transport and a StreamingChannel, and the callback objects
 * registered with the live service. A headset connection runs from connectToHeadset, which builds
 * a HeadsetLink and its Transport, through HeadsetLink.connected, which creates and initialises
 * the channel on first use, down to releaseHeadset, disconnectFromHeadset and close. Every event,
 * whether from the transport, the live service, the system receivers or the channel's on* methods,
 * reaches the UI by wrapping a hook call in ToActivity, which posts it to the activity current at
 * that moment. The request* and status wrappers forward to mChannel and so need the channel to
 * exist first.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Surface;

import com.dallevio.looxcieapp.android.channel.ChannelAdapter;
import com.dallevio.looxcieapp.android.channel.ChannelException;
import com.dallevio.looxcieapp.android.channel.DallevioConnectionServiceManager;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.channel.PlaybackStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.DallevioAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.StreamingChannel;
import com.dallevio.looxcieapp.android.streaming.commands.HeadsetStatusCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSystemMessagesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.MobileTrackCommand;
import com.dallevio.looxcieapp.android.streaming.commands.NeonSupportCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ViewerTimerCommand;
import com.dallevio.looxcieapp.android.streaming.responses.GetInfoResponse;
import com.dallevio.looxcieapp.android.streaming.responses.GetUserProfileInfoResponse;
import com.dallevio.looxcieapp.android.streaming.responses.IsLinkedWithSNResponse;
import com.dallevio.looxcieapp.android.transport.Dallevio;
import com.dallevio.looxcieapp.android.transport.IDallevioConnectionCallback;
import com.dallevio.looxcieapp.android.transport.Transport;
import com.dallevio.looxcieapp.android.transport.bluetooth.Transport_bt;
import com.dallevio.looxcieapp.android.transport.wifi.Transport_wifi;
import com.dallevio.looxcieapp.android.util.DallevioFacebook;
import com.dallevio.looxcieapp.android.util.DallevioHiPri;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;
import com.dallevio.looxcieapp.android.util.DialogHandler;
import com.dallevio.looxcieapp.android.util.NotificationUtilities;
import com.dallevio.looxcieapp.android.util.StreamingQuality;
import com.dallevio.looxcieapp.android.dialog.DialogManager;
import com.dallevio.service.IDallevioService;
import com.dallevio.service.ServiceCallback;
import com.facebook.FacebookRequestError;
import com.facebook.android.Facebook;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The application: owns the singletons nothing else creates, the headset link (transport and
 * StreamingChannel) and the live-service callbacks, and routes every event to the current
 * activity's hooks on its UI thread.
 */
public class SidekickApp extends Application {

	/**
	 * Each camera source carries a display name; the callbacks from the service report cameras by
	 * this name.
	 */
	public enum CAMERA_TYPE {
		NONE("None"), HEADSET_CAMERA("Dallevio"), CAMERA_BACK("Back"), CAMERA_FRONT("Front");
		private final String camName;
		CAMERA_TYPE(String name) { camName = name; }
		public String getCamName() { return camName; }
		/**
		 * Maps a display name back to its constant, e.g. "Front" gives CAMERA_FRONT; an unknown
		 * name, or null, gives NONE.
		 */
		public static CAMERA_TYPE getCamera(String name) {
			for (CAMERA_TYPE t : values())
				if (t.camName.equals(name)) return t;
			return NONE;
		}
	}

	/**
	 * Chosen by getConnectionType from the stored device type: type 4 gives CONN_WIFI and every
	 * other value CONN_BT.
	 */
	public enum DALLEVIO_CONN_TYPE { CONN_BT, CONN_WIFI }

	public static final int LOGIN_MODE_NONE = 0;
	public static final int LOGIN_MODE_DALLEVIO = 1;
	public static final int LOGIN_MODE_FACEBOOK = 2;
	public static final int FRIENDS_CHANNEL = 0;
	public static final int PUBLIC_CHANNEL = 1;

	private static final String TAG = "SidekickApp";
	/**
	 * Milliseconds disconnectFromHeadset_Delayed waits before dropping the headset: 30000 ms is 30
	 * s.
	 */
	private static final int HD_DISCONNECT_DELAY = 30000;

	/**
	 * Set in onCreate; getApplication, getAppContext and isDallevioCameraAvailable all go through
	 * it and see null before then.
	 */
	private static SidekickApp theApp;

	/**
	 * These shared objects are created once in onCreate and reached by other classes through the
	 * static fields; they stay null until onCreate has run.
	 */
	public static DBAdapter mDb;
	public static ImageDownloader mImageDownloader;
	public static FacebookApi mFacebookAPI;
	public static Facebook mFacebook;
	public static Map<String, Integer> likeMap = new HashMap<String, Integer>();
	public static Map<String, Integer> commentMap = new HashMap<String, Integer>();
	public static boolean dontAskPostTimeLine, dontAskPublishLink;
	public static boolean WIFI_CONNECTION_TEST_MODE, WIFI_CONNECTION_TEST_CAMCODER;
	public static int WIFI_CONNECTION_COUNT;
	/**
	 * Set when the app itself asks the camera to start or stop recording;
	 * onDallevioRecordingStatusChanged reads and clears them to tell an app request from a press
	 * of the camera's own button.
	 */
	public static boolean isAppRequestedStartRecording, isApprequestedStopRecording;
	/**
	 * Found in onCreate by scanning /proc/cpuinfo, then sent to the channel with a
	 * NeonSupportCommand on each headset connection; false if the file could not be read.
	 */
	public static boolean neonSupported;
	public static String deviceID;
	/**
	 * Written by mLocationListener from the last known and later fixes; both stay 0 until the
	 * first fix arrives.
	 */
	public static double latitude, longitude;

	public boolean isDeviceCamRecording, viewerMuted, logginAsFB;
	public boolean askFBAuthOnLaunch = true;
	public int viewingMode, camera_ID;
	public String[] email_clipshare_addresses;
	public Surface previewHolder;
	public Camera deviceCameraSelected;
	public String m_Amazon_S3_IP;

	private LiveAppState mAppState;
	private DialogHandler mDialogHandler;
	private DallevioHiPri mHipri;
	/**
	 * Built once the live service is bound and kept across headset reconnects; only close() drops
	 * it, after which the next connection builds a new one.
	 */
	private StreamingChannel mChannel;
	/**
	 * Whether init has run on the current mChannel: later connections only swap the new transport
	 * in.
	 */
	private boolean mChannelInitialised;
	/**
	 * The current headset link, or null when there is none; each HeadsetLink compares its own
	 * transport with this field to ignore events from a link that was released or replaced.
	 */
	private Transport mTransport;
	/**
	 * Bound lazily on the first connectToHeadset; mConnServiceReady turns true only when the
	 * binding calls back, and from then on initializeConnection can be run directly.
	 */
	private DallevioConnectionServiceManager mConnServiceManager;
	private boolean mConnServiceReady;
	private MobileAppTracker mMobileAppTracker;
	/**
	 * Created without reference counting, so a single release frees it however many times acquire
	 * ran.
	 */
	private PowerManager.WakeLock mWakeLock;
	private BroadcastReceiver mNetworkMonitor, mScreenMonitor;
	private Handler mHandler;
	private int appMode;
	private String appVersionNum;
	/**
	 * NONE until cameraCallback reports a camera or setCameraType is called;
	 * onTransmissionQualityChanged checks it before retuning the stream.
	 */
	private CAMERA_TYPE mCameraType = CAMERA_TYPE.NONE;
	private boolean remoteBroadcasting, firmwareCheckNeeded = true, contactImported;
	/**
	 * mUserUUID is empty when no user is known; it is set from the login reply or the profile
	 * response and emptied again on logout.
	 */
	private String remoteUser, lastStreamListSearch, mUserUUID = "", mFBEmail;
	private boolean mFacebookLinked;

	/**
	 * Both accessors return the same instance, typed differently for callers that need the app or
	 * just a Context.
	 */
	public static SidekickApp getApplication() {
		return theApp;
	}

	public static Context getAppContext() {
		return theApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on the static accessors return this instance, before any of the shared objects
		// below are built.
		theApp = this;
		// Created in onCreate, which runs on the main thread, so runnables posted to it (the
		// headset callbacks and the delayed disconnection) also run on the main thread, one after
		// another.
		mHandler = new Handler();
		mAppState = new LiveAppState();
		mDb = new DBAdapter(this).open();
		mImageDownloader = new ImageDownloader(this);
		mFacebookAPI = new FacebookApi(this, facebookListener);
		mFacebook = new DallevioFacebook(getString(R.string.fb_app_id));
		mDialogHandler = new DialogHandler(this);
		DialogManager.getInstance().initialize(this);
		// Settings.Secure.ANDROID_ID identifies the device in the install record that
		// updateInstall sends.
		deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			Scanner cpuinfo = new Scanner(new File("/proc/cpuinfo"));
			// Searches the whole file (a horizon of 0 means no limit) for neon or asimd as whole
			// words; finding either one sets the flag.
			neonSupported = cpuinfo.findWithinHorizon("\\b(neon|asimd)\\b", 0) != null;
			cpuinfo.close();
		} catch (Exception e) {
			LOG.E("cpuinfo not readable: " + e.getMessage());
		}
	}

	/** Runs the hook on the current activity's UI thread; nothing happens without an activity. */
	private abstract class ToActivity implements Runnable {
		/**
		 * The activity is read when the runnable is created, not when it runs, so the hook goes to
		 * the screen that was current when the event came in. That screen must be a
		 * DallevioBaseActivity, or this cast fails.
		 */
		DallevioBaseActivity a = (DallevioBaseActivity) SidekickActivity.getCurrentActivity();
		void post() {
			// With no current activity the event is dropped, not queued for a later screen.
			if (a != null) a.runOnUiThread(this);
		}
	}

	/************************************************************************
	 * App state
	 ************************************************************************/
	public int getAppMode() { return appMode; }
	public void setAppMode(int mode) { appMode = mode; }
	public String getAppVersionNum() { return appVersionNum; }
	public void setAppVersionNum(String version) { appVersionNum = version; }
	/**
	 * The connection state lives in LiveAppState; releaseHeadset sets it to disconnected and
	 * requestConnection reads it to refuse a second attempt.
	 */
	public int getAppConnectionState() { return mAppState.getApp_Connection_State(); }
	public void setAppConnectionState(int state) { mAppState.setApp_Connection_State(state); }
	public DialogHandler getDialogHandler() { return mDialogHandler; }
	public StreamingChannel getChannel() { return mChannel; }
	public void setContactImported(boolean imported) { contactImported = imported; }
	public String getLastStreamlistSearchString() { return lastStreamListSearch; }
	public void updateLastStreamListSearchString(String search) { lastStreamListSearch = search; }
	public CAMERA_TYPE getCameraType() { return mCameraType; }
	public void setCameraType(CAMERA_TYPE type) { mCameraType = type; }
	public boolean isRemoteBroadcasting() { return remoteBroadcasting; }
	public void setRemoteBroadcasting(boolean b) { remoteBroadcasting = b; }
	public String getRemoteUser() { return remoteUser; }
	public void setRemoteUser(String user) { remoteUser = user; }
	public boolean isFirmwareVersionCheckNeeded() { return firmwareCheckNeeded; }
	public void setIsFirmwareCheckNeeded(boolean needed) { firmwareCheckNeeded = needed; }

	public boolean isAppRunningInBackground() {
		// Asks only for the topmost task.
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		// The app counts as in background when the top activity of that task belongs to another
		// package; an empty list counts as foreground.
		return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(getPackageName());
	}

	public void quitApp() {
		LOG.D("quitApp()");
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		// close drops the headset link and the channel before the service is stopped below.
		close();
		releaseKeepScreenOn();
		NotificationUtilities.cancelSideKickNotifications();
		DallevioActivityManager.getInstance().clearActivity();
		// Stopping the service comes last, after location updates, the headset, the wake lock,
		// notifications and activities have been released.
		DallevioServiceManager.stopService(this);
	}

	/************************************************************************
	 * Login state and credentials
	 ************************************************************************/
	private SharedPreferences prefs() {
		// Credentials and the default share address all live in the default shared preferences.
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Both default to an empty string, which isDallevioLoginCredentialsAvailable treats as
	 * missing.
	 */
	public String getUsername() { return prefs().getString("username", ""); }
	public String getPassword() { return prefs().getString("password", ""); }

	public String getDisplayName() {
		// Falls back to the stored username when no display name is set, and so to an empty string
		// when neither is.
		return prefs().getString("pref_user_display", getUsername());
	}

	public void saveUserAuthInfo(String email, String password) {
		// commit writes the preferences synchronously; the email is then also recorded in mDb.
		prefs().edit().putString("username", email).putString("password", password).commit();
		mDb.insert(email);
	}

	public void clearUserAuthInfo() {
		prefs().edit().remove("username").remove("password").commit();
	}

	public void clearFBUserAuthInfo() {
		// Only the stored token is removed; a live session held by mFacebookAPI is left as it is.
		DallevioPreferenceManager.setFacebookAccessToken(null);
	}

	public boolean isDallevioLoginCredentialsAvailable() {
		// Both parts must be non-empty: a saved username without a password counts as unavailable.
		return getUsername().length() > 0 && getPassword().length() > 0;
	}

	public boolean isFBLoggedIn() {
		// Either a live session in mFacebookAPI or a stored access token counts as logged in.
		return mFacebookAPI.isLoggedIn() || DallevioPreferenceManager.getFacebookAccessToken() != null;
	}

	public boolean isUserLogInCredentialsAvailable() {
		return isDallevioLoginCredentialsAvailable() || isFBLoggedIn();
	}

	/**
	 * True only when the current login went through Facebook and the service still reports a
	 * logged-in user.
	 */
	public boolean isFacebookUserLoggedin() { return logginAsFB && isUserLoggedIn(); }
	/**
	 * These three ask DallevioServiceConnection, so they give the service's view rather than
	 * anything stored in this class.
	 */
	public boolean isUserLoggedIn() { return DallevioServiceConnection.getInstance().isUserLoggedIn(); }
	public boolean isUserOffline() { return DallevioServiceConnection.getInstance().isUserOffline(); }
	public boolean isBroadcasting() { return DallevioServiceConnection.getInstance().isBroadcasting(); }
	/**
	 * The login mode is kept in preferences, so it survives a restart, unlike logginAsFB.
	 */
	public int getLoginMode() { return DallevioPreferenceManager.getUserLoginMode(); }
	public void setLoginMode(int mode) { DallevioPreferenceManager.setUserLoginMode(mode); }
	public String getCurrentUserUUID() { return mUserUUID; }

	/** While logged in, the viewer clock also runs while the screen is off. */
	public void registerForViewerTimeout() {
		// Registers once; a second call while the receiver is registered does nothing.
		if (mScreenMonitor != null) return;
		mScreenMonitor = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only an active viewer session is affected: screen off begins the viewer timer,
				// screen on cancels it.
				ViewerInfo info = DallevioServiceConnection.getInstance().getViewerInfo();
				if (info != null && info.isActive())
					new ViewerTimerCommand(DallevioServiceConnection.getInstance(),
							Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? StreamingChannel.DALLEVIO_STMEVT_BEGIN_VIEWER_TIMER
										: StreamingChannel.DALLEVIO_STMEVT_CANCEL_VIEWER_TIMER).execute();
			}
		};
		// The screen on and off broadcasts reach only receivers registered in code, hence
		// registerReceiver here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenMonitor, filter);
	}

	public void unregisterForViewerTimeout() {
		if (mScreenMonitor == null) return;
		// Unregistered before being nulled, so a later registerForViewerTimeout can register a
		// fresh receiver.
		unregisterReceiver(mScreenMonitor);
		mScreenMonitor = null;
	}

	/************************************************************************
	 * Network
	 ************************************************************************/
	public void registerNetworkMonitor() {
		// Registers once, like the viewer-timeout receiver.
		if (mNetworkMonitor != null) return;
		mNetworkMonitor = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a gain of connectivity is passed on; a loss, or Wi-Fi to the camera without
				// mobile data, sends no event.
				if (isNetworkAvailable()) {
					new ToActivity() { public void run() { a.onInternetConnected(); } }.post();
				}
			}
		};
		registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The camera's own access point gives no Internet: there the phone has it only over mobile data
	 * (HIPRI, as an HD broadcast uses it), so without mobile data the screens offer to leave it.
	 */
	public boolean isNetworkAvailable() {
		// getActiveNetworkInfo gives null when no network is active, which makes the result false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Example: active Wi-Fi on the camera's access point with mobile data unavailable gives
		// false; the same Wi-Fi with mobile data available, or any other connected network, gives
		// true.
		return info != null && info.isConnected()
				&& !(info.getType() == ConnectivityManager.TYPE_WIFI && DallevioWifiUtility.isConnectedToDallevioDevice()
						&& (mobile == null || !mobile.isAvailable()));
	}

	public boolean isControlServerConnected() {
		return DallevioServiceConnection.getInstance().isConnectedToCS();
	}

	public int getCurrentConnectedNetworkType() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// -1 when no network is active; getVideoQualityBasedOnNetworktype then treats it as not
		// Wi-Fi.
		return info == null ? -1 : info.getType();
	}

	/** Broadcast quality preference: 0 (or unset) auto by network, 1 low, 2 high. */
	public String getVideoQualityBasedOnNetworktype(int networkType) {
		int quality = DallevioPreferenceManager.getBroadcastQuality();
		// Example: quality 0 on TYPE_WIFI gives the Wi-Fi profile, quality 0 on mobile or with -1
		// gives the 3G profile, 1 always gives 3G and 2 always Wi-Fi; any other stored value
		// behaves like 0.
		if (quality == 2 || (quality != 1 && networkType == ConnectivityManager.TYPE_WIFI))
			return StreamingQuality.STREAMING_QUALITY_WiFi;
		return StreamingQuality.STREAMING_QUALITY_3G;
	}

	public void onTransmissionQualityChanged() {
		// Only a headset-camera broadcast is retuned; a phone-camera broadcast or no broadcast
		// leaves the quality alone.
		if (isBroadcasting() && mCameraType == CAMERA_TYPE.HEADSET_CAMERA)
			setStreamingQuality(getVideoQualityBasedOnNetworktype(getCurrentConnectedNetworkType()));
	}

	public DallevioHiPri getApplicationHipriInstance() {
		// Created on first use with an empty address list; doBackgroundHTTPTask adds the server's
		// address later.
		if (mHipri == null)
			mHipri = new DallevioHiPri(new ArrayList<String>(), TAG, getMainLooper());
		return mHipri;
	}

	/** On the HD camera's Wi-Fi, Internet traffic goes over mobile HIPRI. */
	public void startHipriConnectionIfNecessary() {
		// Starts HIPRI only when the device type is 4, the phone is on the camera's Wi-Fi and
		// HIPRI is disconnected, so a call while HIPRI is in any other state does nothing.
		if (DallevioPreferenceManager.getDallevioDeviceType() == 4 && DallevioWifiUtility.isConnectedToDallevioDevice()
				&& getApplicationHipriInstance().getHipriState() == DallevioHiPri.HIPRI_STATE.HIPRI_STATE_DISCONNECTED)
			mHipri.startHipriConnection();
	}

	public static String getURLBaseIPAddress(String uri) {
		try {
			// Resolves the URI's host with a blocking DNS lookup, which is why
			// doBackgroundHTTPTask calls it on its own thread.
			return InetAddress.getByName(Uri.parse(uri).getHost()).getHostAddress();
		} catch (Exception e) {
			LOG.E("getURLBaseIPAddress(" + uri + "): " + e.getMessage());
			// Any failure, including a URI with no host, is logged and gives null.
			return null;
		}
	}

	/** Resolves the control server's host, which serves the replays, so they can be routed over HIPRI by address. */
	public void doBackgroundHTTPTask() {
		// The lookup runs off the main thread; when it fails nothing is stored and no address is
		// routed.
		new Thread(new Runnable() {
			public void run() {
				String ip = getURLBaseIPAddress(DallevioPreferenceManager.getPreferedControlServerURL());
				if (ip != null) {
					m_Amazon_S3_IP = ip;
					getApplicationHipriInstance().addIPs(ip);
				}
			}
		}).start();
	}

	/************************************************************************
	 * Location
	 ************************************************************************/
	private final LocationListener mLocationListener = new LocationListener() {
		// Only the coordinates are kept; the status and provider callbacks below do nothing.
		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
	};

	public void initLocationManager() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each enabled provider first seeds the position with its last fix, so with several
		// providers the last one in the list that has a fix sets the starting position.
		for (String provider : lm.getProviders(true)) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) mLocationListener.onLocationChanged(last);
			// Updates come at most every 60000 ms (60 s) and only after 100 m of movement.
			lm.requestLocationUpdates(provider, 60000, 100, mLocationListener);
		}
	}

	/************************************************************************
	 * Headset connection
	 ************************************************************************/
	public static DALLEVIO_CONN_TYPE getConnectionType() {
		// Type 4 selects Wi-Fi; every other value, including an unset one, selects Bluetooth.
		return DallevioPreferenceManager.getDallevioDeviceType() == 4 ? DALLEVIO_CONN_TYPE.CONN_WIFI : DALLEVIO_CONN_TYPE.CONN_BT;
	}

	/** The channel forwards its events to the live service, so it is built once the service is bound. */
	public void initStreamingChannel() {
		IDallevioLiveService service = DallevioServiceConnection.getInstance().getDallevioService();
		// Does nothing when a channel already exists or the service is not bound yet;
		// HeadsetLink.connected calls this again on each connection.
		if (mChannel != null || service == null) return;
		try {
			mChannel = new StreamingChannel(service);
			mChannel.startXXX();
		} catch (Exception e) {
			// Failures are logged, not rethrown; connected() checks mChannel for null right after
			// calling this.
			LOG.E("initStreamingChannel failed: " + e.getMessage());
		}
	}

	/** One per transport, so late callbacks of a released transport are ignored. */
	private class HeadsetLink implements IDallevioConnectionCallback {
		/**
		 * Set in connectToHeadset right after the transport is built and before it starts
		 * connecting.
		 */
		Transport transport;

		public void connected(final String address) {
			// Posting to mHandler moves the work onto the main thread and keeps it in order with
			// disconnected(), whatever thread the transport calls back on.
			mHandler.post(new Runnable() {
				public void run() {
					// A callback from a transport that was cancelled or replaced since is ignored.
					if (transport != mTransport) return;
					DallevioPreferenceManager.setConnectedHeadset(address);
					new ToActivity() { public void run() { a.onConnected(); } }.post();
					// Tried again here because the service may have bound after the app started;
					// without a channel only the screen is told of the connection.
					initStreamingChannel();
					if (mChannel == null) return;
					try {
						// The first connection initialises the channel with the transport; later
						// ones only swap the transport in, since releaseHeadset cleared the
						// previous one.
						if (mChannelInitialised) {
							mChannel.setbtChannelTransport(transport);
						} else {
							mChannel.init(SidekickApp.this, transport);
							mChannelInitialised = true;
						}
						// On Wi-Fi the channel is told the phone's own IPv4 address, in the int
						// form WifiManager reports.
						if (getConnectionType() == DALLEVIO_CONN_TYPE.CONN_WIFI)
							mChannel.suggestSetWifiAddr(((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
						// Each new link tells the channel whether the CPU reported neon or asimd.
						new NeonSupportCommand(mChannel, neonSupported).execute();
					} catch (ChannelException e) {
						// Only logged; the screen has already been told onConnected at this point.
						LOG.E("Channel not opened: " + e.getMessage());
					}
				}
			});
		}

		public void disconnected() {
			mHandler.post(new Runnable() {
				public void run() {
					if (transport != mTransport) return;
					// Release first, so mTransport is null before the screens hear of the
					// disconnection.
					releaseHeadset();
					// The app leaves the camera Wi-Fi itself by removing its network
					// (DallevioWifiUtility.DisconnectDallevioWifidevice): no disconnection screen then,
					// as with disconnectFromHeadset(true). A lost link keeps the network.
					List<android.net.wifi.WifiConfiguration> saved = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
					// Example: a Wi-Fi headset named Cam1 whose saved network with SSID "Cam1"
					// (quotes included, as WifiConfiguration stores it) still exists gives false
					// and the disconnection screen shows; with no such network left it stays true.
					// A Bluetooth transport or no saved list always gives false.
					boolean networkRemoved = transport instanceof Transport_wifi && saved != null;
					if (networkRemoved)
						for (android.net.wifi.WifiConfiguration network : saved)
							if (("\"" + DallevioPreferenceManager.getConnectedHeadset() + "\"").equals(network.SSID)) networkRemoved = false;
					onHeadsetDisconnected(networkRemoved);
				}
			});
		}

		public void onConnectionError(final int errorCode, final String errorMessage) {
			// Error and progress callbacks are not posted to mHandler: the check runs on the
			// calling thread and ToActivity moves only the hook to the UI thread.
			if (transport == mTransport)
				new ToActivity() { public void run() { a.onConnectionError(errorCode, errorMessage); } }.post();
		}

		public void connectionProgress(final int percent) {
			if (transport == mTransport)
				new ToActivity() { public void run() { a.onConnectionProgress(percent); } }.post();
		}

		public void connectionProgress(final String progressMsg) {
			if (transport == mTransport)
				new ToActivity() { public void run() { a.onConnectionProgress(progressMsg); } }.post();
		}
	}

	/** Picks the last headset again, or opens the selector for the device type. */
	public void requestConnection(boolean isHelpMeMode) {
		// A connection already under way, in background or with UI, or still initialising, makes
		// the request a no-op.
		int state = getAppConnectionState();
		if (state == LiveAppState.APP_STATE_HS_CONNECTING_IN_BACKGND || state == LiveAppState.APP_STATE_HS_CONNECTING_UIENABLED
				|| state == LiveAppState.APP_STATE_HS_INTIALISING_IN_BACKGND || state == LiveAppState.APP_STATE_HS_INTIALISING_UIENABLED) return;
		SidekickActivity current = SidekickActivity.getCurrentActivity();
		String lastHeadset = DallevioPreferenceManager.getConnectedHeadset();
		// Wi-Fi always goes through the Wi-Fi selector; Bluetooth reconnects straight to the saved
		// headset unless in help mode or none is saved.
		if (getConnectionType() == DALLEVIO_CONN_TYPE.CONN_WIFI) {
			DallevioActivityManager.getInstance().startWiFiDeviceSelectorActivity(current, isHelpMeMode);
		} else if (lastHeadset != null && !isHelpMeMode) {
			DallevioActivityManager.getInstance().startConnectionActivity(current, lastHeadset,
					DallevioPreferenceManager.getConnectedHeadsetMac(), null, false);
		} else {
			DallevioActivityManager.getInstance().startDeviceSelectorActivity(current, isHelpMeMode);
		}
	}

	public void requestConnectionGettingStarted(boolean isHelpMeMode) {
		DallevioActivityManager.getInstance().startWiFiDeviceSelectorGettingStartedActivity(SidekickActivity.getCurrentActivity(), isHelpMeMode);
	}

	/** For Wi-Fi the address is the SSID, the mac the BSSID and the passcode the PIN. */
	public void connectToHeadset(String address, String macAddress, String passcode, boolean isGettingStartedFlow) {
		LOG.D("connectToHeadset(" + address + ")");
		// A pending delayed disconnection would otherwise drop this new link when its 30 s run
		// out.
		cancelDelayedDallevioDisconnection();
		// An earlier transport is cancelled first, so its late callbacks fail the transport ==
		// mTransport check.
		if (mTransport != null) cancelConnection();
		// The connection service shares the camera's Bluetooth link with the maker's other apps:
		// taking the link asks them to yield it.
		if (mConnServiceManager == null) {
			// The first call binds the connection service and runs initializeConnection once it is
			// connected; later calls run it at once if bound and do nothing while the binding is
			// still pending, as the pending callback will run it.
			mConnServiceManager = new DallevioConnectionServiceManager(new ServiceCallback() {
				public void onServiceConnected() {
					mConnServiceReady = true;
					mConnServiceManager.initializeConnection();
				}
			});
			// setPackage makes the intent explicit, which bindService requires on newer platform
			// versions.
			bindService(new Intent(IDallevioService.class.getName()).setPackage("com.dallevio.service"), mConnServiceManager, Context.BIND_AUTO_CREATE);
		} else if (mConnServiceReady) {
			mConnServiceManager.initializeConnection();
		}
		// The link gets its transport before connectToHeadset starts, so even its first callback
		// matches mTransport.
		HeadsetLink link = new HeadsetLink();
		mTransport = link.transport = getConnectionType() == DALLEVIO_CONN_TYPE.CONN_WIFI
				? new Transport_wifi(link, isGettingStartedFlow) : new Transport_bt(link);
		mTransport.connectToHeadset(address, macAddress, passcode, Dallevio.Connection.F_DEFAULT);
	}

	/** Drops the transport from the app and the channel; returns it, or null when there was none. */
	private synchronized Transport releaseHeadset() {
		// synchronized so that two callers never both get the same transport: the second one sees
		// null.
		Transport transport = mTransport;
		mTransport = null;
		// The channel stays alive; only its transport is cleared, so a later connection can reuse
		// it.
		if (transport != null && mChannel != null) mChannel.clearbtChannelTransport();
		setAppConnectionState(LiveAppState.APP_STATE_HS_DISCONNECTED);
		return transport;
	}

	private void onHeadsetDisconnected(final boolean inBackground) {
		// The service is told on the calling thread; the dialogs are removed and the hook is
		// called on the UI thread.
		DallevioServiceConnection.getInstance().onHeadsetDisconnected();
		new ToActivity() {
			public void run() {
				mDialogHandler.removeDialogsOnDisconnection();
				a.onDisconnected(inBackground);
			}
		}.post();
	}

	public void cancelConnection() {
		Transport transport = releaseHeadset();
		// Meant for a link that is still connecting; unlike disconnectFromHeadset it sends no
		// disconnection event.
		if (transport != null) transport.cancelConnection();
	}

	public void disconnectFromHeadset(boolean inBackground) {
		Transport transport = releaseHeadset();
		// Only an existing link is disconnected and reported, so a second call reports nothing.
		if (transport == null) return;
		transport.disconnectFromHeadset(0);
		onHeadsetDisconnected(inBackground);
	}

	private final Runnable delayedDisconnection = new Runnable() {
		public void run() {
			// Runs on the main thread through mHandler and reports with inBackground true.
			disconnectFromHeadset(true);
		}
	};

	public void disconnectFromHeadset_Delayed() {
		// Removing first restarts the 30 s wait on each call instead of queueing several
		// disconnections.
		mHandler.removeCallbacks(delayedDisconnection);
		mHandler.postDelayed(delayedDisconnection, HD_DISCONNECT_DELAY);
	}

	public void cancelDelayedDallevioDisconnection() {
		mHandler.removeCallbacks(delayedDisconnection);
	}

	/** Gives up the headset link and the channel, e.g. when another Dallevio app takes Bluetooth. */
	public void close() {
		// Unlike disconnectFromHeadset, this also closes and drops the channel and sends no
		// disconnection event.
		Transport transport = releaseHeadset();
		if (mChannel != null) mChannel.close();
		mChannel = null;
		mChannelInitialised = false;
		// Clearing mChannel and mChannelInitialised above makes the next connection build and
		// initialise a new channel.
		if (transport != null) transport.close(true);
	}

	public boolean isConnected() {
		// True while a link is connecting as well as when connected; isHeadsetConnected asks the
		// transport itself.
		return mTransport != null;
	}

	public boolean isHeadsetConnected() {
		// Read once into a local, so a release on another thread cannot null it between the check
		// and the call.
		Transport transport = mTransport;
		return transport != null && transport.isConnected();
	}

	public void InquireOnReconnect() {
		// Needs a channel to exist.
		mChannel.InquireOnReconnect();
	}

	public boolean isFirmWareUpdateAvailable() {
		String fw = DallevioPreferenceManager.getHSFWVersion();
		try {
			// Compares the first three characters of the stored version as a number: "1.52" reads
			// as 1.5, so with a latest version of 1.6 an update is offered. No stored version
			// gives false, and unparsable text is logged and gives false.
			return fw != null && Double.parseDouble(fw.substring(0, Math.min(3, fw.length())))
					< Double.parseDouble(getString(R.string.latest_firmware_version));
		} catch (NumberFormatException e) {
			LOG.E("Invalid firmware version " + fw);
			return false;
		}
	}

	public boolean isDallevioCameraTypeSelected() {
		int type = DallevioPreferenceManager.getDallevioDeviceType();
		// Any stored type other than 0 and -1 counts as selected.
		return type != 0 && type != -1;
	}

	public static boolean isDallevioCameraAvailable() {
		// Goes through theApp, so it needs onCreate to have run.
		return theApp.isDallevioCameraTypeSelected();
	}

	public String getDallevioDeviceName() {
		// Always the headset camera's display name, whatever device type is stored.
		return CAMERA_TYPE.HEADSET_CAMERA.getCamName();
	}

	/************************************************************************
	 * Headset status and requests
	 ************************************************************************/
	public HeadsetStatus getHeadsetStatus() { return HeadsetStatus.getInstance(); }
	/**
	 * Needs a channel, unlike the status getters that read the HeadsetStatus singleton.
	 */
	public PlaybackStatus getPlaybackStatus() { return mChannel.getPlaybackStatus(); }
	public void getStatus() { new HeadsetStatusCommand(mChannel).execute(); }
	public void requestUpdatedStatus() { mChannel.suggestGetStatus(); }

	/** A resumed screen gets fresh status events from the connected headset. */
	public void registerForStatusNotification() {
		// Only a connected and initialised headset is asked; in any other state nothing is sent.
		if (getAppConnectionState() == LiveAppState.APP_STATE_HS_CONNECTED_AND_INITIALISED) getStatus();
	}

	public boolean isHeadsetRecording() { return HeadsetStatus.getInstance().isRecording(); }
	public boolean isHeadsetPlaying() { return HeadsetStatus.getInstance().isPlaying(); }
	public boolean isHeadsetSavingClip() { return HeadsetStatus.getInstance().isSavingClip(); }
	public boolean isHeadsetRecordingInCamMode() { return isHeadsetRecording() && HeadsetStatus.getInstance().isCamcorderMode(); }
	public int getDeviceMode() { return HeadsetStatus.getInstance().getDeviceMode(); }
	public String getHeadsetSWVersion() { return HeadsetStatus.getInstance().getHeadsetSWVersion(); }
	public int getStatusCamOnTime() { return HeadsetStatus.getInstance().getCamOnTime(); }
	public int getStatusClipMinutesLeft() { return HeadsetStatus.getInstance().getClipMinsLeft(); }
	public int getStatusMaxClipTime() { return HeadsetStatus.getInstance().getmaxClipTime(); }
	public int getStatusNumSharableClips() { return HeadsetStatus.getInstance().getNumOfSharableClips(); }
	public int getStatusOldestTimestamp() { return HeadsetStatus.getInstance().getOldestTimestamp(); }
	public int getStatusSecondsCounter() { return HeadsetStatus.getInstance().getSecondsCounter(); }
	public ClipEntry findClipFromId(int clipId) { return HeadsetStatus.getInstance().findClipFromId(clipId); }

	public String getClipTitleByPosition(int position) {
		try {
			// Any failure, such as no clip at that position, is logged and gives an empty title.
			return HeadsetStatus.getInstance().findClipFromPos(position).getDescription();
		} catch (Exception e) {
			LOG.E(e.getMessage());
			return "";
		}
	}

	/**
	 * These wrappers forward straight to mChannel and need it to exist.
	 */
	public void requestRecord(boolean start) { mChannel.suggestRecord(start); }
	public void setMomentsMode() { mChannel.suggestSetMomentsMode(); }
	public void setCamcoderMode() { mChannel.suggestSetCamcorderMode(); }
	public void setRecordingQuality(String nameValue) { mChannel.suggestSetRecordingQuality(nameValue); }
	public void setStreamingQuality(String nameValue) { mChannel.suggestSetStreamingQuality(nameValue); }
	public void requestGetCamParams() { mChannel.suggestGetCamParams(); }
	public void playCB(boolean on) { mChannel.suggestPlayCB(on); }
	public void requestPlayCB(boolean play) { mChannel.suggestPlayCB(play); }
	public void requestPlayCBTimestamp(int timestamp) { mChannel.suggestPlayCBTimestamp(timestamp); }
	public void requestPlayFF(int speed) { mChannel.suggestPlayFF(speed); }
	public void requestPlayRewind(int speed) { mChannel.suggestPlayRewind(speed); }
	public void requestJumpOnCB(int offset) { mChannel.suggestJumpOnCB(offset); }
	public void requestGetFrameCB(int timestamp) { mChannel.suggestGetFrame(timestamp); }
	public void requestEraseCB() { mChannel.suggestEraseCB(); }
	public void requestPlayFile(int clipId, int offset) { mChannel.suggestPlayFile(clipId, offset); }
	public void requestGetFrameFile(int clipId, int offset) { mChannel.suggestGetFrameFile(clipId, offset); }
	public void requestGetFrameLargeThumbnail(int clipId, int offset) { mChannel.suggestGetFrameLargeThumbnail(clipId, offset); }
	public void requestGetFrameSmallThumbnail(int clipId) { mChannel.suggestGetFrameSmallThumbnail(clipId); }
	public void requestClipInfo(int clipId) { mChannel.suggestGetClipInfo(clipId); }
	public void requestCreateNewClip(int start, int end, String desc) { mChannel.suggestNewClip(start, end, desc); }
	public void requestAbortClipSave() { mChannel.suggestAbortClipSave(); }
	public void requestAbortClipDownload() { mChannel.suggestAbortClipDownload(); }
	public void requestRemoveLocalClip(String path) { mChannel.suggestRemoveLocalClip(path); }
	public void requestSetClipAttribute(int clipId, int attr) { mChannel.suggestSetClipAttr(clipId, attr); }
	public void requestShareThisClip(int clipId) { mChannel.suggestShareClip(clipId); }
	public void requestUpdateClipDescription(int clipId, String desc) { mChannel.suggestUpdateClipDescription(clipId, desc); }

	public void requestClipDownload(int clipId, boolean saveToSD, String pathPrefix, String desc) {
		mChannel.suggestClipDownloadTo(clipId, saveToSD, pathPrefix, desc);
	}

	public String HACK__requestClipDownload(int clipId, boolean saveToSD, String pathPrefix, String desc) {
		return mChannel.HACK__suggestDownloadClipName(clipId, saveToSD, pathPrefix, desc);
	}

	/** Asks before deleting; from the clip's own screen (finish) that screen closes afterwards. */
	public void DeleteClip_Alert(final int clipId, int titleResId, int bodyResId, final boolean finish) {
		// The activity is read now, so the Yes button finishes the screen that showed the dialog.
		final SidekickActivity activity = SidekickActivity.getCurrentActivity();
		new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(bodyResId)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mChannel.suggestDeleteClip(clipId);
						if (finish) activity.finish();
					}
				})
				.setNegativeButton(R.string.No, null).show();
	}

	/**
	 * Null until a default address has been saved.
	 */
	public String getDefaultShareAddress() { return prefs().getString("default_share_address", null); }
	public void saveDefaultShareAddress(String address) { prefs().edit().putString("default_share_address", address).commit(); }

	public int RenderGLImage(int renderer) { return mChannel.RenderGLImage(renderer); }
	public int getMyRenderer() { return mChannel.getMyRenderer(); }
	public int DestroyGLTextures(int renderer) { return mChannel.DestroyGLTextures(renderer); }

	/** Dialog 68: no Wi-Fi camera was found; scan again or get pairing help. */
	public void CreateDialog(final Activity activity, int dialogId) {
		// Any other id is ignored.
		if (dialogId != 68) return;
		new AlertDialog.Builder(activity).setTitle(R.string.label_info).setMessage(R.string.no_wifi_camera_found)
				.setPositiveButton(R.string.label_scan_again, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DallevioActivityManager.getInstance().startWiFiDeviceSelectorActivity(activity, false);
					}
				})
				.setNegativeButton(R.string.label_help_hd_reset, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DallevioActivityManager.getInstance().startWiFiHelpMePairActivity(activity);
					}
				}).show();
	}

	/************************************************************************
	 * Broadcasting with the phone camera
	 ************************************************************************/
	public void onDevicecamConnected() {
		// Camera changes reach cameraCallback only after this registration.
		DallevioServiceConnection.getInstance().registerCallback(cameraCallback);
	}

	public void setKeepScreenOn() {
		// Created once; without reference counting, one releaseKeepScreenOn frees it however often
		// this was called.
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	public void releaseKeepScreenOn() {
		if (mWakeLock != null) mWakeLock.release();
	}

	public static boolean isBackCameraAvailable() { return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK); }
	public static boolean isFrontCameraAvailable() { return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT); }

	private static boolean hasCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Checks every camera the platform reports; with none, both queries give false.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) return true;
		}
		return false;
	}

	/************************************************************************
	 * Facebook
	 ************************************************************************/
	private final FacebookApi.FacebookListener facebookListener = new FacebookApi.FacebookListener() {
		public void handleFacebookProfileUpdated() {
			new ToActivity() { public void run() { a.updateProfileInfo(); } }.post();
		}
		public void handleError(FacebookRequestError error) {
			// Errors are only logged; no screen is told.
			LOG.E("Facebook error: " + error.getErrorMessage());
		}
		public void sendTagNotificationCompleted(final int result) {
			new ToActivity() { public void run() { a.sendTagNotificationCompleted(result); } }.post();
		}
	};

	public boolean isAccountLinkedWithFacebook() { return mFacebookLinked; }
	public String getFBEmail() { return mFBEmail; }

	/** A stream link the server's page turns back into the stream ("data" = Base64 of streamid=...). */
	public String getFacebookServerURL() {
		// The %s is filled in by getFacebookAppURlFromStreamID.
		return DallevioPreferenceManager.getPreferedControlServerURL() + "?data=%s";
	}

	public String getFacebookAppURlFromStreamID(String streamId) {
		// Example: stream id 42 encodes the bytes of "streamid=42" in the default charset and puts
		// the result after ?data=.
		return String.format(getFacebookServerURL(), EncodeUtil.encode(("streamid=" + streamId).getBytes()));
	}

	/************************************************************************
	 * Tracking
	 ************************************************************************/
	public void setMobileAppTracker(MobileAppTracker tracker) { mMobileAppTracker = tracker; }

	public void trackEvent(String eventName) {
		// With no tracker set the event is dropped.
		if (mMobileAppTracker != null) mMobileAppTracker.trackAction(eventName);
	}

	public void onAppInstall() {
		// Push registration starts whether or not a tracker is set.
		C2DMReceiver.onAppInstall(this);
		if (mMobileAppTracker != null) mMobileAppTracker.trackInstall();
	}

	/** Sends the install record with the push registration. */
	public void updateInstall(String registrationId) {
		AppInfo info = new AppInfo();
		info.deviceId = deviceID;
		info.pushType = C2DMReceiver.PUSH_TYPE;
		info.pushToken = registrationId;
		try {
			// firstInstallTime is milliseconds as text; if the lookup fails the record goes out
			// without an install date.
			info.installDate = Long.toString(getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime);
		} catch (Exception e) {
			LOG.E(e.getMessage());
		}
		// Sent through the service connection, so the service must be bound for the record to go
		// out.
		new MobileTrackCommand(DallevioServiceConnection.getInstance(), info).execute();
	}

	/************************************************************************
	 * Live service callbacks, routed to the current activity's hooks
	 ************************************************************************/
	private final IDallevioLiveServiceCallback liveServiceCallback = new IDallevioLiveServiceCallback.Stub() {
		public void updateStatus(final int status, final int reason, final int timeoutValSeconds) {
			new ToActivity() {
				public void run() {
					// Retry, stream-count and server events get their own hooks; everything else
					// goes to handleResponseMessage as a Message with what set to the status, arg1
					// the reason and arg2 the timeout.
					switch (status) {
					case StreamingChannel.DALLEVIO_STMEVT_RETRYING:
						// Example: with 20 s left the text is the lost-connection message, then
						// "20 ", then the localized seconds word.
						a.updateRetryMessage(getString(R.string.data_conn_lost_msg) + timeoutValSeconds + " " + getString(R.string.seconds), reason);
						break;
					case StreamingChannel.DALLEVIO_STMEVT_RETRYING_DONE:
					case StreamingChannel.DALLEVIO_STMEVT_RETRYING_NOW:
					case StreamingChannel.DALLEVIO_STMEVT_RETRYING_CANCELLED:
						a.dismissRetryDialog();
						break;
					case StreamingChannel.DALLEVIO_EVT_VIEW_STREAM_COUNT_CHANGED:
						a.onViewStreamsCountChanged(reason);
						break;
					case StreamingChannel.DALLEVIO_STMEVT_OPEN:
						a.onControlServerConnected();
						break;
					case StreamingChannel.DALLEVIO_EVTERR_SERVER_DOWN:
						a.onControlServerDisconnected();
						break;
					default:
						a.handleResponseMessage(Message.obtain(null, status, reason, timeoutValSeconds));
						break;
					}
				}
			}.post();
		}

		public void updateDataConnectionStatus(final boolean connected) {
			new ToActivity() { public void run() { a.handleDataConnectionStatus(connected); } }.post();
		}

		public void updateBufferStatus(final int val, final String json) {
			// The UUID of a login reply is stored on the thread the service calls back on, before
			// the screen sees the event; an empty UUID keeps the previous one.
			if (val == StreamingChannel.DALLEVIO_STMEVT_USERLOGIN) {
				try {
					String uuid = JSONBuilder.getValue(new JSONObject(json), JSONBuilder.JsonKey.UUID.getKey());
					if (uuid.length() > 0) mUserUUID = uuid;
				} catch (Exception e) {
					LOG.E("Login reply: " + e.getMessage());
				}
			}
			new ToActivity() {
				public void run() {
					Message msg = Message.obtain(null, val, json);
					// JSESSION_ID events go only to onJsessionID.
					if (val == StreamingChannel.DALLEVIO_STMEVT_JSESSION_ID) {
						a.onJsessionID(msg);
						return;
					}
					// Status and camera-parameter replies reach both the headset-status hook and
					// the generic handler.
					if (val == ChannelAdapter.DALLEVIO_HS_GETSTATUS || val == ChannelAdapter.DALLEVIO_HS_GETCAMPARAMS) a.handleGenericHeadsetStatusResponse(msg);
					a.handleResponseMessage(msg);
				}
			}.post();
		}

		public void updateServiceResponse(final ServiceResponse r) {
			// The state is updated before the event is posted, so the hooks already see the new
			// link, email or UUID.
			if (r.result instanceof IsLinkedWithSNResponse) {
				mFacebookLinked = "y".equalsIgnoreCase(((IsLinkedWithSNResponse) r.result).facebookLinked);
				mFBEmail = ((IsLinkedWithSNResponse) r.result).fbEmail;
			} else if (r.result instanceof GetInfoResponse && ((GetInfoResponse) r.result).numSystemMsg > 0) {
				// The server has messages for the user: fetched, they show on the current screen (handleSystemMessages).
				new GetSystemMessagesCommand(DallevioServiceConnection.getInstance(), Locale.getDefault().toString(), null).execute();
			} else if (r.result instanceof GetUserProfileInfoResponse) {
				mUserUUID = ((GetUserProfileInfoResponse) r.result).uuid;
			} else if (r.eventID == StreamingChannel.DALLEVIO_STMEVT_USERLOGOUT) {
				mUserUUID = "";
				mFacebookLinked = false;
				mFBEmail = null;
			}
			new ToActivity() {
				public void run() {
					switch (r.eventID) {
					case StreamingChannel.DALLEVIO_STMEVT_LOGGED_IN: a.handleLoginSuccess(); break;
					case StreamingChannel.DALLEVIO_STMEVT_USER_LOGIN_ERROR: a.handleLoginError(r); break;
					case StreamingChannel.DALLEVIO_STMEVT_USER_NOT_VERIFIED: a.handleUserNotVerified(); break;
					case StreamingChannel.DALLEVIO_STMEVT_FB_USER_NOT_VERIFIED: a.handleEmailNotVerifiedByFBError(r); break;
					case StreamingChannel.DALLEVIO_STMEVT_NO_PASSWORD: a.handleResetPassword(); break;
					case StreamingChannel.DALLEVIO_STMEVT_CHANGE_PASSWORD: a.handleChangePassword(); break;
					case StreamingChannel.DALLEVIO_STMEVT_NOT_LOGGED_IN: a.handleUserNotLoggedIn(); break;
					case StreamingChannel.DALLEVIO_STMEVT_GET_SYSTEM_MESSAGES: a.handleSystemMessages(r); break;
					case StreamingChannel.DALLEVIO_STMEVT_GETLIVESTREAMLIST: a.onLivestreamListResponse(r); break;
					case StreamingChannel.DALLEVIO_STMEVT_USERLOGOUT: a.handleLogoutResponse(); break;
					case StreamingChannel.DALLEVIO_STMEVT_QUIT: a.handleQuitResponse(); break;
					case StreamingChannel.DALLEVIO_STMEVT_CLOSE: a.handleCloseResponse(); break;
					case StreamingChannel.DALLEVIO_STMEVT_LINK_WITH_SN: a.handleLinkWithSNResponse(r); break;
					case StreamingChannel.DALLEVIO_STMEVT_IS_LINKED_WITH_SN:
						// A Dallevio account without a Facebook link is offered the link once.
						if (r.isSuccess() && !mFacebookLinked && !logginAsFB) a.handleUserVerifiedButNotLinked();
					// The IS_LINKED_WITH_SN case above has no break and falls into here, so that
					// response also reaches handleResponseMessage or handleErrorResponse.
					default:
						// Completion code 0 goes to handleResponseMessage, any other code to
						// handleErrorResponse.
						if (r.isSuccess()) a.handleResponseMessage(r);
						else a.handleErrorResponse(r);
						break;
					}
				}
			}.post();
		}
	};

	private final IDallevioAsynMessageCallback asynMessageCallback = new IDallevioAsynMessageCallback.Stub() {
		public void consumeMessage(final List<DallevioAsynMessage> msgList) {
			// The value the screen returns from handleAyncMessage is passed straight to
			// acknowledge.
			new ToActivity() { public void run() { a.acknowledge(a.handleAyncMessage(msgList)); } }.post();
		}
	};

	/**
	 * Packs an event as a Message with what, arg1, arg2 of 0 and obj, for handleResponseMessage on
	 * the current screen.
	 */
	private void postMessage(final int what, final int arg1, final Object obj) {
		new ToActivity() { public void run() { a.handleResponseMessage(Message.obtain(null, what, arg1, 0, obj)); } }.post();
	}

	private final IDallevioThumbnailCallback thumbnailCallback = new IDallevioThumbnailCallback.Stub() {
		public void onThumbnails(List<DallevioThumbnail> list) {
			// Live thumbnails arrive as a list in obj.
			postMessage(StreamingChannel.DALLEVIO_STMEVT_THUMBNAIL, 0, list);
		}
	};

	private final IDallevioReplayThumbnailCallback replayThumbnailCallback = new IDallevioReplayThumbnailCallback.Stub() {
		public void onReplayThumbnails(List<DallevioThumbnail> list) {
			// Replay thumbnails are posted under the same THUMBNAIL event as live ones.
			postMessage(StreamingChannel.DALLEVIO_STMEVT_THUMBNAIL, 0, list);
		}
	};

	private final IDallevioSelfThumbnailCallback selfThumbnailCallback = new IDallevioSelfThumbnailCallback.Stub() {
		public void onSelfThumbnail(Bitmap bmp) {
			// The bitmap itself travels in obj.
			postMessage(StreamingChannel.DALLEVIO_STMEVT_SELFTHUMBNAIL, 0, bmp);
		}
	};

	private final IDallevioChatCallback chatCallback = new IDallevioChatCallback.Stub() {
		public void onChatMessage(int eventId, String text) {
			// The service's event id is passed through unchanged as what.
			postMessage(eventId, 0, text);
		}
	};

	private final BroadcastProgressCallback progressCallback = new BroadcastProgressCallback.Stub() {
		public void onProgress(int eventId, String text) {
			postMessage(eventId, 0, text);
		}
	};

	private final BroadcastTimeoutCallback timeoutCallback = new BroadcastTimeoutCallback.Stub() {
		public void onBroadcastTimeout(int state) {
			// The timeout state travels in arg1, with no object.
			postMessage(StreamingChannel.DALLEVIO_STMEVT_BROADCAST_TIMEDOUT, state, null);
		}
	};

	private final ICameraCallback cameraCallback = new ICameraCallback.Stub() {
		public void onCameraChanged(String camName) {
			// Unknown names map to NONE; the type is stored before the screen is told.
			setCameraType(CAMERA_TYPE.getCamera(camName));
			new ToActivity() { public void run() { a.onCameraChanged(); } }.post();
		}
		public void onCameraUnavailable(final String camName) {
			// Only the screen is told; the stored camera type is left unchanged.
			new ToActivity() { public void run() { a.onCameraUnAvailable(CAMERA_TYPE.getCamera(camName)); } }.post();
		}
	};

	/**
	 * Each pair adds or removes one callback object with the service connection; the matching
	 * events arrive only while it is registered.
	 */
	public void registerDallevioLiveServiceCallback() { DallevioServiceConnection.getInstance().registerCallback(liveServiceCallback); }
	public void unregisterDallevioLiveServiceCallback() { DallevioServiceConnection.getInstance().unregisterCallback(liveServiceCallback); }
	public void registerDallevioAsynMessageCallback() { DallevioServiceConnection.getInstance().registerCallback(asynMessageCallback); }
	public void unregisterDallevioAsynMessageCallback() { DallevioServiceConnection.getInstance().unregisterCallback(asynMessageCallback); }
	public void registerDallevioThumbnailCallback() { DallevioServiceConnection.getInstance().registerCallback(thumbnailCallback); }
	public void unregisterDallevioThumbnailCallback() { DallevioServiceConnection.getInstance().unregisterCallback(thumbnailCallback); }
	public void registerDallevioReplayThumbnailCallback() { DallevioServiceConnection.getInstance().registerCallback(replayThumbnailCallback); }
	public void unregisterDallevioReplayThumbnailCallback() { DallevioServiceConnection.getInstance().unregisterCallback(replayThumbnailCallback); }
	public void registerDallevioSelfThumbnailCallback() { DallevioServiceConnection.getInstance().registerCallback(selfThumbnailCallback); }
	public void unregisterDallevioSelfThumbnailCallback() { DallevioServiceConnection.getInstance().unregisterCallback(selfThumbnailCallback); }
	public void registerDallevioChatCallback() { DallevioServiceConnection.getInstance().registerCallback(chatCallback); }
	public void unregisterDallevioChatCallback() { DallevioServiceConnection.getInstance().unregisterCallback(chatCallback); }
	public void registerBroadcastProgressCallback() { DallevioServiceConnection.getInstance().registerCallback(progressCallback); }
	public void unregisterBroadcastProgressCallback() { DallevioServiceConnection.getInstance().unregisterCallback(progressCallback); }
	public void registerBroadcastTimeoutCallback() { DallevioServiceConnection.getInstance().registerCallback(timeoutCallback); }
	public void unregisterbroadcastTimeoutCallback() { DallevioServiceConnection.getInstance().unregisterCallback(timeoutCallback); }

	/************************************************************************
	 * Events from the channel, NotificationUtilities and others, to the current activity
	 ************************************************************************/
	public void onCamOnTimeChanged(final int camOnTime) { new ToActivity() { public void run() { a.onCamOnTimeChanged(camOnTime); } }.post(); }
	/**
	 * Each of these only moves the event to the current screen's hook on its UI thread; with no
	 * current screen the event is lost.
	 */
	public void onBatteryStatusChanged(final int level) { new ToActivity() { public void run() { a.onBatteryLevelChanged(level); } }.post(); }
	public void onLigtmodeChanged(final int lightMode) { new ToActivity() { public void run() { a.onLightModeChanged(lightMode); } }.post(); }
	public void onNoClipSpaceAvailable() { new ToActivity() { public void run() { a.onNoClipSpaceAvailable(); } }.post(); }
	public void onDallevioNumClipsAvailableChanged(final int n) { new ToActivity() { public void run() { a.onNumClipsAvailableChanged(n); } }.post(); }
	public void onDallevioClipMinsLeftChanged(final int mins) { new ToActivity() { public void run() { a.onClipMinsLeftChanged(mins); } }.post(); }
	public void onVideoQualityChanged(final int quality) { new ToActivity() { public void run() { a.onVideoQualityChanged(quality); } }.post(); }
	public void onClipSavingCompleted() { new ToActivity() { public void run() { a.onClipSavingCompleted(); } }.post(); }
	public void onHeadsetStorageUpdate(final int storage) { new ToActivity() { public void run() { a.onHeadsetStorageUpdate(storage); } }.post(); }
	public void onPlayDirectionChanged(final int direction) { new ToActivity() { public void run() { a.onPlayDirectionChanged(direction); } }.post(); }
	public void onPlaySpeedChanged(final int speed) { new ToActivity() { public void run() { a.onPlaySpeedChanged(speed); } }.post(); }
	public void onPlayLocationChnaged(final int location) { new ToActivity() { public void run() { a.onPlayLocationChanged(location); } }.post(); }
	public void onPlayStopRequested() { new ToActivity() { public void run() { a.onPlayStopRequested(); } }.post(); }
	public void onDallevioPlayEndNotification() { new ToActivity() { public void run() { a.onPlayEndNotification(); } }.post(); }
	public void onDallevioSharableClipNumChanged(final int n) { new ToActivity() { public void run() { a.onDallevioSharableClipNumChanged(n); } }.post(); }
	public void onDallevioClipUpdated(final int clipId) { new ToActivity() { public void run() { a.onDallevioClipUpdated(clipId); } }.post(); }
	public void onNewClipSaved(final int clipId) { new ToActivity() { public void run() { a.onNewClipSaved(clipId); } }.post(); }
	public void onHipriConnected() { new ToActivity() { public void run() { a.onHipriConnected(); } }.post(); }
	public void onStreamingServerConnected() { new ToActivity() { public void run() { a.onStreamingServerConnected(); } }.post(); }
	public void onStreamingserverDisconnected() { new ToActivity() { public void run() { a.onStreamingServerDisconnected(); } }.post(); }
	public void onCheckingForInterntFailed() { new ToActivity() { public void run() { a.onCheckingForInternetFailed(); } }.post(); }

	public void onDallevioVideoSecondsCounterChanged(final int secondsCounter, final int oldestTimestamp) {
		new ToActivity() { public void run() { a.onVideoSecondsCounterChanged(secondsCounter, oldestTimestamp); } }.post();
	}

	public void onDallevioNewVideoStatus(final int counter, final long tod, final int tz) {
		new ToActivity() { public void run() { a.onNewVideoStatus(counter, tod, tz); } }.post();
	}

	public void onDallevioPlayStatusChanged(final boolean playingLive) {
		new ToActivity() {
			public void run() {
				if (playingLive) a.onPlayStarted();
				else a.onPlayStopped();
			}
		}.post();
	}

	/** A change the app asked for (suggestRecord set the flag) or one from the camera's own button. */
	public void onDallevioRecordingStatusChanged(final boolean recording) {
		// Example: after the app asks to start, the flag is true, so the first recording event
		// calls onRecordingStarted and clears it; a later start from the camera's button finds it
		// false and calls onRecordingStarted_ButtonPressed.
		final boolean requested = recording ? isAppRequestedStartRecording : isApprequestedStopRecording;
		// Only the flag for the reported direction is cleared, on the calling thread, before the
		// hook is posted.
		if (recording) isAppRequestedStartRecording = false;
		else isApprequestedStopRecording = false;
		new ToActivity() {
			public void run() {
				if (recording && requested) a.onRecordingStarted();
				else if (recording) a.onRecordingStarted_ButtonPressed();
				else if (requested) a.onRecordingStopped();
				else a.onRecordingStopped_ButtonPressed();
			}
		}.post();
	}

	public void onDallevioMassStorageStatusChanged(final boolean connected) {
		new ToActivity() {
			public void run() {
				if (connected) a.onMassStorageConnected();
				else a.onMasstorageDisconnected();
			}
		}.post();
	}

	public void onDallevioHDConnectionActive() {
		// Only logged.
		LOG.D("Dallevio HD data connection active");
	}

	public void onDallevioHDConnectionInactive() {
		LOG.D("Dallevio HD data connection inactive");
		// Clears the disconnection dialogs but leaves the transport and the channel as they are.
		mDialogHandler.removeDialogsOnDisconnection();
	}
}
