/*
 * Launches the app's screens and keeps a list of live activities. One shared instance, returned by
 * getInstance, holds that list; activities register through add and remove, and clearActivity and
 * finishTopActivity finish the registered ones. Each start method builds an explicit Intent for
 * one target screen, usually with FLAG_ACTIVITY_CLEAR_TOP, attaches extras under string keys, and
 * starts it either plainly or for a result with one of the request-code constants, which the
 * caller's onActivityResult receives back. Some methods take the launching activity from
 * SidekickActivity.getCurrentActivity() instead of a parameter, and some hand the caller to the
 * target through a static field on the target class before starting it. Some wrap the launch in a
 * try block that logs and swallows failures, while others let exceptions reach the caller.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.dallevio.looxcieapp.android.dialog.MassStorageActivity;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.InviteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.SystemMsg;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.util.ArrayList;

/**
 * Holds one activity list that every caller of getInstance shares. The list is a plain ArrayList
 * with no locking.
 */
public class DallevioActivityManager{
	
	//All the request code starts with the REQUEST_CODE_VIERWER
	public final static int REQUEST_CODE_VIERWER = 1;
	/**
	 * Public request codes run from 10 (LIVE_CONTROL_ACTIVITY_CODE = 1 + 9) to 22
	 * (CONNECTION_HELP_ACTIVITY = 1 + 21). Each is the value a caller's onActivityResult receives
	 * when the matching screen was started for a result.
	 */
	public final static int LIVE_CONTROL_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 9;
	public final static int LIVE_VIEFFINDER_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 10;
	public final static int LIVE_BROADCASTERLIST_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 11;
	public final static int LIVE_MASS_STORAGE_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 12;
	public static final int IMPORT_CONTACT_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 13;
	public static final int ADD_EMAIL_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 14;
	public static final int VIEWER_LIST_ACTIVITY = REQUEST_CODE_VIERWER + 15;
	public static final int CHANNEL_STREAM_LIST_ACTIVITY = REQUEST_CODE_VIERWER + 16;
	public static final int CHOOSE_VIEWER_ACTIVITY = REQUEST_CODE_VIERWER + 17;
	public static final int BROADCASTCONFIGURATIONDIALOG_ACTIVITY = REQUEST_CODE_VIERWER + 18;
	public static final int BROADCASTER_STATISTICS_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 19;
	public static final int CLIPPLAY_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 20;	
	public static final int CONNECTION_HELP_ACTIVITY = REQUEST_CODE_VIERWER + 21;	

	
	/**
	 * Protected codes use offsets 101 to 111, giving 102 to 112, for example
	 * CONNECTION_ACTIVITY_CODE = 1 + 101 = 102, so they sit well above the public block; they are
	 * listed out of numeric order.
	 */
	protected static final int BT_ENABLE_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 103;
	protected static final int CHOOSE_LOGIN_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 108;
	protected static final int CONNECTION_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 101;
	protected static final int DEVICE_SELECTOR_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 102;
	protected static final int GETTING_STARTED_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 106;
	protected static final int CHOOSE_DEVICE_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 105;
	protected static final int WIFI_HELP_ME_PAIR_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 104;
	protected static final int DEVICE_SELECTOR_GETTING_STARTED_ACTIVITY_CODE = REQUEST_CODE_VIERWER +107;
	protected static final int CHANGE_PASSWORD_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 109;
	protected static final int EXPLORE_ACTIVITY_CODE = REQUEST_CODE_VIERWER + 110;
	protected static final int HD_DISCONNECT_FOR_INTERNET_ACTIVITY = REQUEST_CODE_VIERWER + 111;

	private static String TAG = "DallevioActivityManager";
	/**
	 * Created eagerly when the class is initialized, so getInstance returns this object without
	 * building a new one.
	 */
	private static DallevioActivityManager _oneManager = new DallevioActivityManager();
	
	/**
	 * Registration order stands in for stack order: finishTopActivity treats the last entry added
	 * as the top activity. add accepts duplicates and nulls.
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Private, so the only instance comes from the static field and getInstance.
	 */
	private DallevioActivityManager() {

	}

	/**
	 * Returns the shared manager. The null branch builds a new one only if the static field is
	 * null, which the eager initializer above prevents, because the field is private and is
	 * assigned nowhere else.
	 */
	public static DallevioActivityManager getInstance() {
		if (_oneManager == null)
			_oneManager = new DallevioActivityManager();
		return _oneManager;
	}

	/**
	 * Calls finish() on every non-null registered activity but leaves the list untouched, so
	 * getActiveActivitiesCount keeps counting those entries until each is passed to remove.
	 */
	public void clearActivity(){
		for (Activity a : activityList) {
			if (a != null) {
				a.finish();
			}
		}
	}

	/**
	 * Appends without checking for duplicates, so an activity added twice needs two remove calls
	 * to leave the list.
	 */
	public void add(Activity obj){
		activityList.add(obj);
	}

	/**
	 * ArrayList.remove(Object) drops only the first entry that matches by equals, and does nothing
	 * if the activity was never added.
	 */
	public void remove(Activity obj){
		activityList.remove(obj);
	}

	/**
	 * Finishes the most recently added entry without removing it from the list; an empty list
	 * makes this a no-op.
	 */
	public void finishTopActivity(){
		if(activityList.size()>0){
			Activity currentActyvity = activityList.get(activityList.size() - 1);
			currentActyvity.finish();
		}
	}

	/**
	 * Counts registered entries, including any that have been finished but not yet removed.
	 */
	public int getActiveActivitiesCount(){
		return activityList.size();
	}

	/**
	 * Starts for a result with the literal request code 21, the same number as
	 * CLIPPLAY_ACTIVITY_CODE (1 + 20). Any exception thrown while building or starting the Intent
	 * is logged and swallowed, so the caller gets no failure signal.
	 */
	public void startLoginActivity(Activity activity){
		try{
			Intent i = new Intent(activity, LoginActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
			// activities above it are finished, and no second copy is stacked on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(i, 21);
		}catch (Exception e) {
			LOG.E("Failed to launch Login Activity: " + e.getMessage());
		}
	}
	
	/**
	 * A plain start, so nothing comes back to the caller's onActivityResult.
	 */
	public void startLoggingInActivity(Activity activity){
		try{
			Intent i = new Intent(activity, LoginProgressDialogAcitvity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Login Activity: " + e.getMessage());
		}
	}
	
	/**
	 * The result arrives under CHOOSE_LOGIN_ACTIVITY_CODE, which is 1 + 108 = 109.
	 */
	public void startChooseLoginModeActivity(Activity activity){
		try{
			Log.d(TAG, "launching  ChooseLoginModeActivity: ");
			Intent i = new Intent(activity, ChooseLoginModeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(i, CHOOSE_LOGIN_ACTIVITY_CODE);
		}catch (Exception e) {
			LOG.E("Failed to launch ChooseLoginModeActivity: " + e.getMessage());
		}
	}
	
	/**
	 * The boolean goes under EXTRA_START_CONN_ON_DEV_CHANGE, and the reply comes back under
	 * CHOOSE_DEVICE_ACTIVITY_CODE (1 + 105 = 106).
	 */
	public void startChooseDeviceType(Activity activity, boolean startConnectionOnDeviceChange){
		try{
			Intent i = new Intent(activity, ChooseDeviceTypeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("EXTRA_START_CONN_ON_DEV_CHANGE", startConnectionOnDeviceChange);
			activity.startActivityForResult(i, CHOOSE_DEVICE_ACTIVITY_CODE);
		}catch (Exception e) {
			LOG.E("Failed to launch startChooseDeviceType: " + e.getMessage());
		}
	}
	
	/**
	 * Same extra key as startChooseDeviceType; the result comes back under
	 * GETTING_STARTED_ACTIVITY_CODE (1 + 106 = 107).
	 */
	public void startGettingStartedActivity(Activity activity, boolean startConnectionOnDeviceChange){
		try{
			Intent i = new Intent(activity, GettingStartedActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("EXTRA_START_CONN_ON_DEV_CHANGE", startConnectionOnDeviceChange);
			activity.startActivityForResult(i, GETTING_STARTED_ACTIVITY_CODE);
		}catch (Exception e) {
			LOG.E("Failed to launch startChooseDeviceType: " + e.getMessage());
		}
	}
	
	/**
	 * Uses the same extra key and the same request code (107) as startGettingStartedActivity, so
	 * results from both screens reach onActivityResult under one code.
	 */
	public void startHelpMeConnectActivity(Activity activity, boolean startConnectionOnDeviceChange){
		try{
			Intent i = new Intent(activity, HelpMeConnectActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("EXTRA_START_CONN_ON_DEV_CHANGE", startConnectionOnDeviceChange);
			activity.startActivityForResult(i, GETTING_STARTED_ACTIVITY_CODE);
		}catch (Exception e) {
			LOG.E("Failed to launch startChooseDeviceType: " + e.getMessage());
		}
	}
	
	public void startSignupActivity(Activity activity){
		try{
			Intent i = new Intent(activity, SignupActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Preference Activity: " + e.getMessage());
			
		}
	}
	
	/**
	 * The result returns under IMPORT_CONTACT_ACTIVITY_CODE (1 + 13 = 14).
	 */
	public void startImportContactActivity(Activity activity){
		try{
			Intent i = new Intent(activity, ImportContactActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(i, IMPORT_CONTACT_ACTIVITY_CODE);
		}catch (Exception e) {
			LOG.E("Failed to launch ManageContact Activity: " + e.getMessage());
		}
	}
	
	/**
	 * Launches from whatever SidekickActivity.getCurrentActivity() returns rather than from a
	 * caller-supplied activity, so it takes no arguments. If that lookup or the start throws, the
	 * catch logs the exception and swallows it.
	 */
	public void startFacebookActivity(){
		try{
			final SidekickActivity activity = SidekickActivity.getCurrentActivity();
			Intent i = new Intent(activity, FacebookActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Facebook Activity: " + e.getMessage());
		}
	}
	/**
	 * Same current-activity pattern as startFacebookActivity, targeting TwitterActivity.
	 */
	public void startTwitterActivity(){
		try{
			final SidekickActivity activity = SidekickActivity.getCurrentActivity();
			Intent i = new Intent(activity, TwitterActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Twitter Activity: " + e.getMessage());
		}
	}
	public void startLiveSettingsActivity(Activity activity){
		try{
			Intent i = new Intent(activity, LiveSettingsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Twitter Activity: " + e.getMessage());
		}
	}
	
	/**
	 * The old password goes as a plain String extra under ChangePasswordActivity.EXTRA and the
	 * mode under EXTRA1. The result comes back under CHANGE_PASSWORD_ACTIVITY_CODE (1 + 109 =
	 * 110).
	 */
	public void startChangePasswordActivity(Activity activity, String oldPasswd, int mode){
		try{
			Intent i = new Intent(activity, ChangePasswordActivity.class);
			i.putExtra(ChangePasswordActivity.EXTRA, oldPasswd);
		    // setFlags replaces all flags, but no flags were set before it, so its place among the
		    // putExtra calls does not matter.
		    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra(ChangePasswordActivity.EXTRA1, mode);
			activity.startActivityForResult(i, CHANGE_PASSWORD_ACTIVITY_CODE);
		}catch (Exception e) {
			LOG.E("Failed to launch Twitter Activity: " + e.getMessage());
		}
	}
	
	public void startInviteFriendActivity(Activity activity){
		try{
			Intent i = new Intent(activity, InviteFriendActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch InviteFriend Activity: " + e.getMessage());
		}
	}
	
	public void startFindFriendActivity(Activity activity){
		try{
			Intent i = new Intent(activity, FindFriendActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch FindFriend Activity: " + e.getMessage());
		}
	}
	
	public void startAccountStatusActivity(Activity activity){
		try{
			Intent i = new Intent(activity, AccountStatusActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Twitter Activity: " + e.getMessage());
		}
	}
	
	/**
	 * Uses the same current-activity pattern as startFacebookActivity, so this launcher also needs
	 * no caller context.
	 */
	public void startPhoneBookImportActivity(){
		try{
			final SidekickActivity activity = SidekickActivity.getCurrentActivity();
			Intent i = new Intent(activity, PhoneBookImportActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch PhoneBookImport Activity: " + e.getMessage());
		}
	}

	public void startPrefPacketDropActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, PacketDropSettnigActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to Pref Packet Drop Activity: " + e.getMessage());
		}
	}
	
	public void startDebugConnectionSettingsActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, DebugConnSettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to launch DebugConnSettingsActivit: " + e.getMessage());
		}
	}
	
	public void startDebugSetttingActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, DebugSettings.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to strat Advanced Debug Activity: " + e.getMessage());
		}
	}
	
	/**
	 * isDiagMode goes under diag_mode; otherwise this is the same plain CLEAR_TOP start as the
	 * other settings screens.
	 */
	public void startAboutActivity(Activity activity, boolean isDiagMode){
		try{
			Intent intent = new Intent(activity, AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("diag_mode", isDiagMode);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to stratAbout Activity: " + e.getMessage());
		}
	}
	
	
	public void startMyAccountActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, MyAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to strat MyProfile Activity: " + e.getMessage());
		}

	}
	
	public void startMyInformationActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, MyInformationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to strat MyProfile Activity: " + e.getMessage());
		}

	}
	
	public void startMyProfileActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, MyProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to strat MyProfile Activity: " + e.getMessage());
		}

	}
	
	public void startAdvancedSettings(Activity activity){
		try{
			Intent i = new Intent(activity, AdvancedSettings.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Twitter Activity: " + e.getMessage());
		}
	}

	public void startHelpMePairActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, HelpMePairSelectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to launch Help Me Pair Select Activity: " + e.getMessage());
		}		
	}

	/**
	 * Opens the learn-more URL, read from string resources, in an external viewer through
	 * ACTION_VIEW. There is no try block, so if no app can handle the URL, Android's
	 * ActivityNotFoundException reaches the caller.
	 */
	public void startLearnMoreWebsite(){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SidekickApp.getApplication().getString(R.string.android_learn_more_url)));
		// FLAG_ACTIVITY_NEW_TASK puts the viewer in its own task instead of on top of the app's
		// activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SidekickActivity.getCurrentActivity().startActivity(intent);
	}
	
	public void startInvitationHandlerActivity(Activity activity, InviteAsynMessage inviteAsynMessage){
		try{
			Intent i = new Intent(activity, InvitationHandlerActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The cast selects the putExtra(String, Parcelable) overload. It is checked at run
			// time, so an object that is not Parcelable fails with ClassCastException, which the
			// catch below logs.
			i.putExtra("extra", (Parcelable) inviteAsynMessage);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch Preference Activity: " + e.getMessage());
		}
	}
	
	public void startVerificationActivity(Activity activity){
		try{
			Intent i = new Intent(activity, VerificationActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}catch (Exception e) {
			LOG.E("Failed to launch  Activity: " + e.getMessage());
		}
	}
	
	public void startLoggedoutActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, LoggedoutActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to launch Loggedout Activity: " + e.getMessage());
		}
	}
	
	public void startSessionTimedActivity(Activity activity){
		try{
			Intent intent = new Intent(activity, SessionTimedActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}catch (Exception e) {
			LOG.E("Failed to launch Loggedout Activity: " + e.getMessage());
		}
	}
	
	/**
	 * Unlike most launchers above, this has no try block, so a failure propagates to the caller.
	 * The result returns under LIVE_MASS_STORAGE_ACTIVITY_CODE (1 + 12 = 13).
	 */
	public void startMassStorageActivity(Activity activity){
		Intent intent = new Intent(activity, MassStorageActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, LIVE_MASS_STORAGE_ACTIVITY_CODE);
	}
	
	/**
	 * This thumbnail variant sets no CLEAR_TOP flag and stores its object under EXTRA. The
	 * ChannelStream overload below uses STREAM_EXTRA, so the two launches arrive under different
	 * keys.
	 */
	public void startViewerActivity(Activity activity, DallevioThumbnail thumb){
		Intent intent = new Intent(activity, ViewerActivity.class);
		intent.putExtra("EXTRA", (Parcelable) thumb);
		activity.startActivity(intent);
	}
	
	public void startViewerActivity(Activity activity, ChannelStream cStream){
		Intent intent = new Intent(activity, ViewerActivity.class);
	    // addFlags keeps existing flags while most methods here use setFlags; on a freshly built
	    // Intent both give the same result.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("STREAM_EXTRA", (Parcelable) cStream);
		activity.startActivity(intent);
	}
	/**
	 * Delegates with a null remote action and a null username. putExtra stores those nulls, so the
	 * keys exist but hold null.
	 */
	public void startBroadcasterActivity(Activity activity, int mode){
		startBroadcasterActivity(activity, mode, null, null);
	}
	/**
	 * Sets no flags, so no CLEAR_TOP handling is applied to this launch.
	 */
	public void startBroadcasterActivity(Activity activity, int mode, String remoteAction, String remoteUsername){
		Intent intent = new Intent(activity, BroadcasterActivity.class);
		intent.putExtra("broadcast_mode", mode);
		intent.putExtra("remote_action", remoteAction);
		intent.putExtra("remote_username", remoteUsername);
		activity.startActivity(intent);
	}
	public void startHomeScreenActivity(Activity activity, boolean isServiceConnected)
	{
		Intent intent;
	    intent = new Intent(activity, HomeScreenActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // Passes the caller's service-connection state under is_service_connected.
	    intent.putExtra("is_service_connected", isServiceConnected);
	    activity.startActivity(intent);
	}
	
	/**
	 * Sends the same is_service_connected key as the home screen, plus the filter and its display
	 * name under separate keys.
	 */
	public void startChannelFilterActivity(Activity activity, boolean isServiceConnected, String channelFilter, String channelFilterDisplayName){
		
		Intent intent = new Intent(activity, ChannelFilterActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("is_service_connected", isServiceConnected);
	    intent.putExtra("channel_filter", channelFilter);
	    intent.putExtra("channel_filter_disp_name", channelFilterDisplayName);
	    activity.startActivity(intent);
	}
	
	/**
	 * Reuses ConnectionActivity with connection_mode_val 0, where startConnectionActivity sends 1
	 * or 3. Both return under CONNECTION_ACTIVITY_CODE (102).
	 */
	public void startDisconnectionActivity(Activity activity){
			Intent i = new Intent(activity, ConnectionActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("connection_mode_val", 0);
			activity.startActivityForResult(i, CONNECTION_ACTIVITY_CODE);
			Log.d(TAG, "Started disconnection activity");
	}
	
	public void startQuitActivity(Activity activity){
		Intent i = new Intent(activity, QuitActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		activity.startActivity(i);
		Log.d(TAG, "Started QuitActivity activity");
	}

	/**
	 * This public entry always passes isDiaganosticMode as false;
	 * startConnectionActivityInDiagnosticMode is the only shown path that passes true.
	 */
	public void startConnectionActivity(Activity activity, String HSAddress, String macAddress, String password, boolean isGettingStarted){
		startConnectionActivity(activity, HSAddress, macAddress, password, false, isGettingStarted);
	}
	
	private void startConnectionActivity(Activity activity, String HSAddress, String macAddress, String password, boolean isDiaganosticMode, boolean isGettingStarted){
		int connProgressMode;
			// The app-wide connection state is read on each call, so the mode reflects the state
			// at launch time: state 2010 gives mode 3, and any other value, such as 2008, gives
			// mode 1.
			int appConnState = SidekickApp.getApplication().getAppConnectionState();
			
			// Application states 2009 and 2010 use the reconnection progress mode
			if ((appConnState == 2009) 
					|| (appConnState == 2010)) {
				connProgressMode = 3;
					
			} else {
				connProgressMode = 1;			
			}

			// The address, MAC address and passcode travel as plain String extras next to the mode
			// and both flags, and the result comes back under 102.
			Intent i = new Intent(activity, ConnectionActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("connection_mode_val", connProgressMode);
			i.putExtra("connection_hs_address", HSAddress);
			i.putExtra("connection_hs_mac_address", macAddress);
			i.putExtra("connection_hs_passcode", password);
			i.putExtra("connection_hs_diagnostic_mode", isDiaganosticMode);
			i.putExtra("is_getting_started", isGettingStarted);			
			activity.startActivityForResult(i, CONNECTION_ACTIVITY_CODE);
			Log.d(TAG, "Started connection activity");
	}
	
	/**
	 * Passes diagnostic mode true and isGettingStarted false; the progress mode still comes from
	 * the app connection state.
	 */
	public void startConnectionActivityInDiagnosticMode(Activity activity, String HSAddress, String macAddress, String password){
		startConnectionActivity(activity, HSAddress, macAddress, password, true, false);
	}
	
	/**
	 * Sets no CLEAR_TOP flag. HELP_MODE carries the boolean, and the result returns under
	 * DEVICE_SELECTOR_ACTIVITY_CODE (1 + 102 = 103).
	 */
	public void startDeviceSelectorActivity(Activity activity, boolean isHelpMeMode){
		Intent i = new Intent(activity, DeviceSelectorDialogActivity.class);
		i.putExtra(DeviceSelectorDialogActivity.HELP_MODE, isHelpMeMode);
		activity.startActivityForResult(i, DEVICE_SELECTOR_ACTIVITY_CODE);
		Log.d(TAG, "Started DeviceSelector activity");
	}

	/**
	 * Uses the same request code, 103, as startDeviceSelectorActivity, so the results of both
	 * selectors arrive under one code.
	 */
	public void startWiFiDeviceSelectorActivity(Activity activity, boolean isHelpMeMode){	
		Intent i = new Intent(activity, WIFIDeviceSelectorDialogActivity.class);
		i.putExtra(WIFIDeviceSelectorDialogActivity.HELP_MODE, isHelpMeMode);
		activity.startActivityForResult(i, DEVICE_SELECTOR_ACTIVITY_CODE);
		Log.d(TAG, "Started wifi DeviceSelector activity");
}
	
	/**
	 * Differs from startWiFiDeviceSelectorActivity only in its request code,
	 * DEVICE_SELECTOR_GETTING_STARTED_ACTIVITY_CODE (1 + 107 = 108). That separate code lets the
	 * caller tell a getting-started reply apart.
	 */
	public void startWiFiDeviceSelectorGettingStartedActivity(Activity activity, boolean isHelpMeMode){	
		Intent i = new Intent(activity, WIFIDeviceSelectorDialogActivity.class);
		i.putExtra(WIFIDeviceSelectorDialogActivity.HELP_MODE, isHelpMeMode);
		activity.startActivityForResult(i, DEVICE_SELECTOR_GETTING_STARTED_ACTIVITY_CODE);
		Log.d(TAG, "Started wifi DeviceSelector activity for getting started");
}

	/**
	 * Sets only DIAGNOSTIC_MODE and leaves HELP_MODE unset; the result returns under 103.
	 */
	public void startWiFiDeviceSelectorActivityInDiagnosticMode(Activity activity){	
		Intent i = new Intent(activity, WIFIDeviceSelectorDialogActivity.class);
		i.putExtra(WIFIDeviceSelectorDialogActivity.DIAGNOSTIC_MODE, true);
		activity.startActivityForResult(i, DEVICE_SELECTOR_ACTIVITY_CODE);
		Log.d(TAG, "Started wifi DeviceSelector activity");
	}
	
	public void startWiFiHelpMePairActivity(Activity activity){
		// The stored connected headset is cleared before the launch, so the preference is already
		// empty when the pairing screen opens. The result returns under
		// WIFI_HELP_ME_PAIR_ACTIVITY_CODE (1 + 104 = 105).
		DallevioPreferenceManager.removeConnectedHeadset();
		Intent i = new Intent(activity, WifiHelpMePairActivity.class);
		activity.startActivityForResult(i, WIFI_HELP_ME_PAIR_ACTIVITY_CODE);
		Log.d(TAG, "Started wifi help me pair activity");
	}

	public void startFriendsActivity(Activity activity) {
		Intent intent = new Intent(activity, FriendsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public void startPingActivity(Activity activity) {
		Intent intent = new Intent(activity, PingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * mode serves both as the EXTRA value and as the request code, so the result returns under
	 * whatever number the caller passed.
	 */
	public void startBroadcasterStatisticActivity(Activity activity, int mode) {
		Intent intent = new Intent(activity, BroadcasterStatisticsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA", mode);
		activity.startActivityForResult(intent, mode);
	}
	
	/**
	 * command is both the "EXTRA" value and the request code. The cast below throws
	 * ClassCastException for any Activity that is not a DallevioBaseActivity, and with no try block
	 * that exception reaches the caller.
	 */
	public void startBroadcasterStatisticActivity_CameraChange(Activity activity, String campos, boolean finishParentOnOk, int command){
		// Hands the caller to BroadcasterStatisticsActivity through a static field before the
		// Intent is sent. Every launcher in this group overwrites that same field.
		BroadcasterStatisticsActivity.callingActivty = (DallevioBaseActivity) activity;
		Intent intent = new Intent(activity, BroadcasterStatisticsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("EXTRA", command);
		intent.putExtra("EXTRA_CAMSELECTED", campos);
		intent.putExtra("FINISH_PARENT", finishParentOnOk);
		
		activity.startActivityForResult(intent, command);
	}
	
	/**
	 * Fixed command 6 serves as both EXTRA and request code, with FINISH_PARENT always true and no
	 * camera extra. It uses the same cast and static-field handoff as the camera-change launcher.
	 */
	public void startBroadcasterStatisticActivity_onLeavingScreen(Activity activity){
		BroadcasterStatisticsActivity.callingActivty = (DallevioBaseActivity) activity;
		Intent intent = new Intent(activity, BroadcasterStatisticsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("EXTRA", 6);
		intent.putExtra("FINISH_PARENT", true);
		
		activity.startActivityForResult(intent, 6);
	}
	
	/**
	 * Fixed command 4 serves as both EXTRA and request code. Otherwise this sends the same extras
	 * and makes the same static handoff as startBroadcasterStatisticActivity_CameraChange.
	 */
	public void startBroadcastSummaryActivity(Activity activity, String campos, boolean finishParentOnOk){
		BroadcasterStatisticsActivity.callingActivty = (DallevioBaseActivity) activity;
		Intent intent = new Intent(activity, BroadcasterStatisticsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("EXTRA", 4);
		intent.putExtra("EXTRA_CAMSELECTED", campos);
		intent.putExtra("FINISH_PARENT", finishParentOnOk);
		
		activity.startActivityForResult(intent, 4);
	}
	
	
	/**
	 * Takes a DallevioBaseActivity, so no cast is needed. The caller is stored in the static
	 * ViewerContactManagerActivity.mParentActivity before starting, and this overload puts no
	 * EXTRA_CAHNNEL_MODE extra.
	 */
	public void startViewerContactManagerActivityForConfiguration(DallevioBaseActivity activity) {
		
		ViewerContactManagerActivity.mParentActivity = activity;
		
		Intent i = new Intent(activity, ViewerContactManagerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		Log.d(TAG, "Started ViewerContactManager Activity for configuration");
	}
	
	/**
	 * Same static handoff as the overload above, plus channelMode under EXTRA_CAHNNEL_MODE.
	 */
	public void startViewerContactManagerActivityForConfiguration(DallevioBaseActivity activity, int channelMode) {
		
		ViewerContactManagerActivity.mParentActivity = activity;
		
		Intent i = new Intent(activity, ViewerContactManagerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("EXTRA_CAHNNEL_MODE", channelMode);
		activity.startActivity(i);
		Log.d(TAG, "Started ViewerContactManager Activity for configuration for cahnnel mode " + channelMode);
	}
	/**
	 * The result returns under ADD_EMAIL_ACTIVITY_CODE (1 + 14 = 15).
	 */
	public void startAddEmailActivity(Activity activity) {
		Intent i = new Intent(activity,AddEmailActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(i, ADD_EMAIL_ACTIVITY_CODE);
		Log.d(TAG, "Started AddEmail Activity");
	}
	
	/**
	 * title, mode, email and doUpdate go under EditTitleActivity's EXTRA, EXTRA1, EXTRA2 and
	 * EXTRA_DO_UPDATE keys, and the caller is also stored in the static callingActivty field.
	 */
	public void startEditTitleActivity(Activity activity, String title, int mode, String email,boolean doUpdate) {
		EditTitleActivity.callingActivty = (DallevioBaseActivity) activity;
		Intent i = new Intent(activity, EditTitleActivity.class);
		i.putExtra(EditTitleActivity.EXTRA, title);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(EditTitleActivity.EXTRA1, mode);
		i.putExtra(EditTitleActivity.EXTRA2, email);
		i.putExtra(EditTitleActivity.EXTRA_DO_UPDATE, doUpdate);
		// Shares ADD_EMAIL_ACTIVITY_CODE (15) with startAddEmailActivity. The cast above throws
		// ClassCastException for any Activity that is not a DallevioBaseActivity.
		activity.startActivityForResult(i, ADD_EMAIL_ACTIVITY_CODE);
		Log.d(TAG, "Started EditTitle Activity");
	}
	
	public void startReplayPageListActivity(Activity activity, int mode)
	{
		
		Intent i = new Intent(activity, ReplayPageListActivity.class);
		// mode goes under ReplayPageListActivity.LAUNCHMODE; this is a plain start with no result.
		i.putExtra(ReplayPageListActivity.LAUNCHMODE, mode);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}
	
	public void startRecordActivity(Activity activity){
		Intent intent = new Intent(activity, RecordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		// The result returns under CONNECTION_HELP_ACTIVITY (22), the same code
		// startConnectionHelpActivity uses.
		activity.startActivityForResult(intent, CONNECTION_HELP_ACTIVITY );
	}

	public void startBufferVideoActivity(Activity activity){
		Intent intent = new Intent(activity, BufferVideoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public void startBufferVideoDeleteActivity(Activity activity){
		Intent intent = new Intent(activity, BufferVideoDeleteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The result returns under CHOOSE_VIEWER_ACTIVITY (1 + 17 = 18).
		activity.startActivityForResult(intent, CHOOSE_VIEWER_ACTIVITY);
	}
	
	/**
	 * Parameter names differ from the keys they fill: killProgressFlag goes under
	 * INTIAL_PLAYHEAD_OFFSET, newClipDuration under TIMEBAR_LENGTH and viewerFlag under
	 * ALL_VIDEO_PROGRESS. Only startOffset matches its key, and activity comes last.
	 */
	public void startNewClipActivity(int startOffset,  int killProgressFlag , int newClipDuration, int viewerFlag, Activity activity){
		Intent intent = new Intent(activity, NewClipActivity.class);
		intent.putExtra(NewClipActivity.START_OFFSET, startOffset);
		intent.putExtra(NewClipActivity.INTIAL_PLAYHEAD_OFFSET, killProgressFlag);
		intent.putExtra(NewClipActivity.TIMEBAR_LENGTH, newClipDuration);
		intent.putExtra(NewClipActivity.ALL_VIDEO_PROGRESS, viewerFlag);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public void startBufferActivity(Activity activity){
		Intent intent = new Intent(activity, BufferActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
public void startReplayActivity(DallevioBaseActivity activity, ChannelStream entry, boolean isPrivateVideo) {
		
	        // The caller is stored in the static ReplayActivity.mParentActivity, and the stream is
	        // cast to Parcelable under entry. The result comes back under
	        // LIVE_BROADCASTERLIST_ACTIVITY_CODE (1 + 11 = 12).
	        ReplayActivity.mParentActivity = activity;
	        Intent i = new Intent(activity, ReplayActivity.class);
	        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("entry", (Parcelable) entry);        
	    	i.putExtra("is_private_replay", isPrivateVideo);
			activity.startActivityForResult(i, LIVE_BROADCASTERLIST_ACTIVITY_CODE);
			Log.d(TAG, "Started Replay Activity");		
	}
	
	public void startLogActivity(Activity activity){
		Intent intent = new Intent(activity, ServerLogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
		/**
		 * Seven values go as separate extras, with actionID under mode. The request code
		 * REQUEST_CODE_VIERWER + 13 equals 14, the value of IMPORT_CONTACT_ACTIVITY_CODE.
		 */
		public void startEditClipPropertiesActivity(Activity activity, String status, String title, String convertedtime,String videourl,String displayname,String streamid, int actionID){
		
			Intent intent = new Intent(activity, EditClipPropertiesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("status",status);
			intent.putExtra("title", title);
			intent.putExtra("convertedtime", convertedtime);
			intent.putExtra("videourl", videourl);
			intent.putExtra("displayname", displayname);
			intent.putExtra("streamid", streamid);
			intent.putExtra("mode", actionID);
			activity.startActivityForResult(intent, REQUEST_CODE_VIERWER+13);
		}
	
	public void startReportAbuseActivity(Activity activity, String streamId){
		Intent intent = new Intent(activity, ReportAbuseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("streamid", streamId);
		activity.startActivity(intent);
	}
	
	/**
	 * The stream is cast to Parcelable under extra, and origactivity goes under ORIGINATOR; this
	 * is a plain start.
	 */
	public void startAddRemoveViewersActivity(Activity activity, ChannelStream entry, int origactivity){
		Intent intent = new Intent(activity, AddRemoveViewersActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra", (Parcelable) entry);
		intent.putExtra("ORIGINATOR", origactivity);
		activity.startActivity(intent);
	}
	
	/**
	 * Unlike most launchers here, this sets no CLEAR_TOP flag; taskID travels under mode.
	 */
	public void startFriendsNotificationActivity(Activity activity, int taskID){
		Intent intent = new Intent(activity, FriendsNotificationActivity.class);
		intent.putExtra("mode", taskID);
		activity.startActivity(intent);
	}
	
	public void startDisplaySystemMsgActivity(Activity activity, ArrayList<SystemMsg> arrSystemMsg){
		Intent intent = new Intent(activity, DisplaySystemMsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// No putExtra overload takes an ArrayList, so the list goes through the Serializable
		// overload, and each SystemMsg must itself be serializable when the Intent is delivered.
		intent.putExtra("EXTRA", arrSystemMsg);
		activity.startActivity(intent);
	}
	
	public void startThumbListActivity(Activity activity, int mode){
		Intent i = new Intent(activity, ThumbListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("EXTRA", mode);
		// The result returns under VIEWER_LIST_ACTIVITY (1 + 15 = 16), and mode goes under EXTRA.
		activity.startActivityForResult(i, VIEWER_LIST_ACTIVITY);
	}
	
 /**
  * Uses the current SidekickActivity as the context and puts clipID under p1. Failures are logged
  * and swallowed.
  */
 public void startClipEditActivity(int clipID) 
 {
	 LOG.D("Launching ClipEdit Activity");
		try{
	    	  final Activity activity = SidekickActivity.getCurrentActivity();
	    	  Intent i = new Intent(activity, ClipEditActivity.class);
	    	  i.putExtra("p1", clipID);
	    	  activity.startActivity(i);
	      }catch (Exception e) {
	    	  LOG.E("Failed to launch Edit Activity: " + e.getMessage());
	      }
 }
 
 /**
  * Uses the same p1 key and current-activity lookup as startClipEditActivity. The result returns
  * under BROADCASTCONFIGURATIONDIALOG_ACTIVITY (1 + 18 = 19).
  */
 public void startClipViewPropertiesActivity(int clipID) 
 {		
	         try{
	         SidekickActivity activity = SidekickActivity.getCurrentActivity();
		 	 Intent i = new Intent(activity, ClipPropertiesActivity.class);
		 	 i.putExtra("p1", clipID);	
		 	 activity.startActivityForResult(i, BROADCASTCONFIGURATIONDIALOG_ACTIVITY);
	     }catch (Exception e) {
	    	  LOG.E("Failed to launch ClipProperties Activity: " + e.getMessage());
	    	  				}
	     }		

 /**
  * The channel, stream count and mode go under ChannelStreamListActivity's EXTRA, STREAMCOUNT and
  * MODE keys. The result returns under CHANNEL_STREAM_LIST_ACTIVITY (1 + 16 = 17).
  */
 public void startChannelStreamListActivity(Activity activity, String channel, int streamcount , int mode) {
		
		Intent i = new Intent(activity, ChannelStreamListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(ChannelStreamListActivity.EXTRA, channel);
		i.putExtra(ChannelStreamListActivity.STREAMCOUNT, streamcount);
		i.putExtra(ChannelStreamListActivity.MODE, mode);
		activity.startActivityForResult(i, CHANNEL_STREAM_LIST_ACTIVITY);
	}
 	
 public void startLoginConnectionActivity(Activity activity){
		Intent i = new Intent(activity, LoginConnectionActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		Log.d(TAG, "Started disconnection activity");
 }
 
 /**
  * The caller chooses the request code, so its own onActivityResult must check for that value.
  * isSharePick goes under SHARE_PICK_MODE, and no flags are set.
  */
 public void startShortcutActivity(Activity activity, int requestCode, boolean isSharePick) {

		Intent i = new Intent(activity, ShortcutSetupActivity.class);
		i.putExtra("SHARE_PICK_MODE", isSharePick);
		activity.startActivityForResult(i, requestCode);
 }
 
 /**
  * The result returns under CONNECTION_HELP_ACTIVITY (22).
  */
 public void startConnectionHelpActivity(SidekickActivity activity)
 {
		Intent intent = new Intent(activity, ConnectionHelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		activity.startActivityForResult(intent, CONNECTION_HELP_ACTIVITY );
 }
 
 /**
  * The result returns under HD_DISCONNECT_FOR_INTERNET_ACTIVITY (1 + 111 = 112).
  */
 public void startDisconnectHDForInternetActivity(SidekickActivity activity)
 {
		Intent intent = new Intent(activity, HDDisconnectForInternetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		activity.startActivityForResult(intent, HD_DISCONNECT_FOR_INTERNET_ACTIVITY );
 }
 
 /**
  * The result returns under EXPLORE_ACTIVITY_CODE (1 + 110 = 111).
  */
 public void startExploreActivity(SidekickActivity activity)
 {
		Intent intent = new Intent(activity, ExploreActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		activity.startActivityForResult(intent, EXPLORE_ACTIVITY_CODE );
 }
 
 /**
  * Opens the help URL from string resources in its own task through ACTION_VIEW. With no try
  * block, a missing handler app throws back to the caller.
  */
 public void startDallevioHelpActivity(SidekickActivity activity)
 {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.android_help_url)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
 }
 
 /**
  * Same external-URL pattern as the help launcher, using the buy_dallevio_url string resource.
  */
 public void startBuyDallevioActivity(SidekickActivity activity)
 {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.buy_dallevio_url)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
}

}
