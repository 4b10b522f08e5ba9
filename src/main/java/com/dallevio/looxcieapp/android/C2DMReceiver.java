/*
 * Turns C2DM push messages into status-bar notifications and keeps registration state in private
 * shared preferences. The base receiver calls onMessage, which picks a text from the collapse_key
 * extra and hands it to sendInviteNotification or sendBroadcastNotification. Both post under the
 * same notification id and open SplashActivity when tapped. onRegistered sends the registration id
 * to the server through SetClientInfoCommand when it differs from the stored one or when the
 * registered flag is false. The static helpers onAppInstall, updatePreference and
 * clearRegistration write flags that these callbacks read later. Every preference access uses the
 * one file named "com.google.android.c2dm".
 */
package com.dallevio.looxcieapp.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetClientInfoCommand;

import java.io.IOException;

/**
 * C2DM notification receiver
 */
public class C2DMReceiver extends C2DMBaseReceiver {
	public static final String C2DM_SENDER = "push.sender@mail.example";

	static final String TAG = "C2DMReceiver";

	public static final String C2DM_ACCOUNT_EXTRA = "account_name";
	// Key/value for push notifications
	public static final String PARAM_COLLAPSE_KEY = "collapse_key";
	public static final String PARAM_MSGID_KEY = "msgID";
	public static final String PARAM_USERNAME_KEY = "username"; //-- Broadcaster's USERNAME
	public static final String PARAM_TITLE_KEY = "title";
	public static final String PARAM_FULLNAME_KEY = "fullname"; //-- Fullname of the Broadcaster 
	public static final String EXTRA = "extra";
	public static final String PUSH_TYPE = "A";

	// Collapse keys of push messages
	public static final String MESSAGE_BROADCASTING = "BROADCAST";
	public static final String MESSAGE_INVITE = "INVITE";

	public static final String PREF_REGISTERED = "registered";
	public static final String PREF_SILENT = "silent";

	public static final String C2DM_MESSAGE_EXTRA = "message";
	public static final String C2DM_MESSAGE_SYNC = "sync";

	/**
	 * C2DM Constructor
	 */
	public C2DMReceiver() {
		// The sender passed to the base receiver is the same one register() hands to
		// C2DMessaging.register.
		super(C2DM_SENDER);
	}

	@Override
	public void onError(Context ctx, String errorId) {

	}

	/**
	 * When a C2DM notification is received.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The collapse key selects the notification type, matched case-insensitively. A null or
		// unknown key fails both equalsIgnoreCase tests and falls to the generic "You have a
		// message" branch.
		String collapse_key = intent.getExtras().getString(PARAM_COLLAPSE_KEY);

		String msg = "";
		String username = "";
		String message = "";
		if (MESSAGE_INVITE.equalsIgnoreCase(collapse_key)) {
			// For invites, the fullname extra fills the placeholder in push_label_invite.
			username = intent.getExtras().getString(PARAM_FULLNAME_KEY);

			// Creating the notification
			msg = String.format(
					context.getString(R.string.push_label_invite),
					username);
			sendInviteNotification(context, msg);
		} else if(MESSAGE_BROADCASTING.equalsIgnoreCase(collapse_key)) {
		    	
            username = intent.getExtras().getString(PARAM_FULLNAME_KEY);
            // The username extra is carried as "message" and put back into the tap intent under
            // the same username key, so the opened activity receives the broadcaster's username.
            message = intent.getExtras().getString(PARAM_USERNAME_KEY);
            String title = intent.getExtras().getString(PARAM_TITLE_KEY);
            
            Log.i("C2DM_RECEIVER", "^^^^^^^^^^^receiving broadcast message ^^^^^^^^^^^^^^^^");
 
            // Without a title extra, the shorter push_label_broadcast format is used with only the
            // fullname.
            if(title != null) {
                msg = String.format(context.getString(R.string.push_label_broadcast_title), username, title);
            }
            else
                msg = String.format(context.getString(R.string.push_label_broadcast), username);
 
            sendBroadcastNotification(context, msg, message);
		} else {
		    sendBroadcastNotification(context, "You have a message", "");
        }
	}

	public static void onAppInstall(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"com.google.android.c2dm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_SILENT, false);
		editor.commit();
	}

	/*
	 * Signal received. Post notification to Android system tray.
	 * 
	 * @param ctx
	 */
	public void sendBroadcastNotification(Context ctx, String msg, String message) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon_notify;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();
		// Context is only an alias of ctx, so both methods read preferences and build the
		// notification from the caller's context.
		Context context = ctx;
		CharSequence contentTitle = ctx.getString(R.string.push_label_title);
		CharSequence contentText = msg;
		// Starts activity if user clicks on notification
		Intent notificationIntent = new Intent(ctx, SplashActivity.class);

		// Set extra parameter for the activity to know which event needs to be
		// opened
		// when user clicks on the notification
		notificationIntent.putExtra(PARAM_COLLAPSE_KEY, MESSAGE_BROADCASTING);
		notificationIntent.putExtra(PARAM_USERNAME_KEY, message);

		// Request code 0 and FLAG_UPDATE_CURRENT mean this and the invite PendingIntent match as
		// one PendingIntent, because intent equality ignores extras. The most recent
		// notification's extras replace those of any earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		SharedPreferences sp = context.getSharedPreferences(
				"com.google.android.c2dm", Context.MODE_PRIVATE);
		// The default of true keeps notifications silent unless PREF_SILENT was explicitly stored
		// as false, for example by onAppInstall.
		boolean silent = sp.getBoolean(PREF_SILENT, true);

		if (!silent) {
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}

		// Both notification methods post under id 1, so a new invite or broadcast replaces
		// whatever notification this receiver showed before.
		final int HELLO_ID = 1;

		mNotificationManager.notify(HELLO_ID, notification);

		return;
	}

	/*
	 * Signal received. Post notification to Android system tray.
	 * 
	 * @param ctx
	 */
	public void sendInviteNotification(Context ctx, String msg) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon_notify;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();
		Context context = ctx;
		CharSequence contentTitle = ctx.getString(R.string.push_label_title);
		CharSequence contentText = msg;
		// Starts activity if user clicks on notification
		Intent notificationIntent = new Intent(ctx, SplashActivity.class);

		// Set extra parameter for the activity to know which event needs to be
		// opened
		// when user clicks on the notification
		notificationIntent.putExtra(PARAM_COLLAPSE_KEY, MESSAGE_INVITE);

		// Like the broadcast case, this uses request code 0 with FLAG_UPDATE_CURRENT. Only the
		// collapse key extra differs, and that key is overwritten in the shared PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		SharedPreferences sp = context.getSharedPreferences(
				"com.google.android.c2dm", Context.MODE_PRIVATE);
		boolean silent = sp.getBoolean(PREF_SILENT, true);

		if (!silent) {
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}

		final int HELLO_ID = 1;

		mNotificationManager.notify(HELLO_ID, notification);
		return;
	}

	/**
	 * Registers the device with C2DM.
	 * 
	 * @param context
	 */
	public static void register(final Context context) {
		C2DMessaging.register(context, C2DM_SENDER);
	}

	@Override
	public void onRegistered(Context ctx, String registrationId) throws IOException {
		// Check/updates registration ID. If needed - update with the server.
		final Context context = ctx;
		SharedPreferences sp = context.getSharedPreferences(
				"com.google.android.c2dm", Context.MODE_PRIVATE);
		// An empty string default means a first registration always differs. Example: stored ""
		// versus a new id "X" makes the check below true and sends client info.
		String oldRegId = sp.getString("dm_registration", "");
		
		// The install record is updated with the id on every callback, even when the id is
		// unchanged.
		SidekickApp.getApplication().updateInstall(registrationId);

		boolean isRegistered = sp.getBoolean(PREF_REGISTERED, false);
		// Client info is re-sent if the id changed or if the registered flag is false.
		// clearRegistration sets that flag to false, which forces a resend on the next
		// registration.
		if (!registrationId.equals(oldRegId) || !isRegistered) {
			try {
				DallevioCommand command = new SetClientInfoCommand(
						DallevioServiceConnection.getInstance(), registrationId, PUSH_TYPE, SidekickApp.getApplication().getAppVersionNum());
				command.execute();
			} catch (Exception e) {
				// A failure is only logged. The exception does not propagate out of onRegistered.
				Log.e(TAG, "Failed to send client info after registration", e);
			}
		}
	}

	public static void updatePreference(String lastUser, Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.google.android.c2dm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores the last user under "last_user" in the same preference file as the push flags.
		editor.putString("last_user", lastUser);
		editor.commit();
	}

	public static void clearRegistration(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.google.android.c2dm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_REGISTERED, false);
		editor.commit();
	}

}
