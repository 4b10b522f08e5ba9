/*
 * Static helpers that present the app's alerts and progress spinners. Many helpers first check
 * that the given activity has an active window and, when it does not, fall back to a toast posted
 * through ToastHandler; others build the dialog directly with no check. One show variant instead
 * queues a DefaultDialog with DialogManager. A single static progress dialog, started by
 * startCheckingConnectionDialog and torn down by stopCheckingConnectionDialog, runs a per-second
 * countdown on a Handler and reports failure to the application when the countdown reaches zero.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.dallevio.looxcieapp.android.dialog.DefaultDialog;
import com.dallevio.looxcieapp.android.dialog.DialogManager;
import com.dallevio.looxcieapp.android.streaming.ToastHandler;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetClientInfoCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SwitchOffCameraCommand;

public class AlertManager {
	private static final String TAG = "Dallevio:AlertManager";
	/**
	 * The one connection-check spinner shared by startCheckingConnectionDialog and
	 * stopCheckingConnectionDialog; when it is null or not showing, a new one may be started.
	 */
	private static ProgressDialog checkigConnDlg=null;
	private AlertManager(){

	}
	
	/**
	 * Shows nothing itself: the dialog, with a single centre OK button and priority 3, is handed
	 * to DialogManager, which decides when it appears. No window check is made here, and the
	 * activity is only used to read the OK label.
	 */
	public static void show(Activity activity, String message, String title){
		DefaultDialog dialog = new DefaultDialog();
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.setCenterButtonText(activity.getString(R.string.OK));
		dialog.setPriority(3);	
		DialogManager.getInstance().register(dialog);
	}
	
	/**
	 * 
	 * @param activity
	 * @return true if the activity is not finishing and has an active window
	 */
	private static  boolean isValidWindow(Activity activity){
		// Null is tested first so the later calls cannot throw, and a missing window is tested
		// before isActive for the same reason.
		if (activity==null ||activity.isFinishing()||activity.getWindow()==null||!activity.getWindow().isActive())
			return false;
		return true;
	}
	/**
	 * Shows the disconnect message for the HD headset; falls back to a toast
	 * when the activity has no usable window.
	 * @param thisActivity
	 * @param okClickListner
	 */
	public static void showDisconnectFromLXHDMessage(Activity thisActivity, OnClickListener okClickListner){
		show(thisActivity, thisActivity.getString(R.string.disconnect_lxhd_msg), thisActivity.getString(R.string.disconnect_lxhd_title), okClickListner, null);
	}
	
	/**
	 * The positive button is always labelled OK and the negative one Cancel. Because the dialog is
	 * cancelable, a back press closes it without calling either listener. In the toast fallback
	 * only the message survives: the title is dropped and neither listener ever runs, so callers
	 * cannot rely on a listener to continue a flow.
	 */
	public static void show(Activity activity, String message, String title, OnClickListener listener, OnClickListener cancelClickListener){
		if (isValidWindow(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setTitle(title);
			builder.setPositiveButton(activity.getString(R.string.OK), listener);
			builder.setNegativeButton(activity.getString(R.string.cancelBtnText), cancelClickListener);
			builder.create().show();
		} else
			
			ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0,message));
		
	}	
	
	/**
	 * Same as the variant above but with caller-chosen labels. Several helpers below pass null as
	 * the negative label, and the platform builder omits a button whose label is null, which
	 * leaves a single button.
	 */
	public static void show(Activity activity, String message, String title, String positiveButtonString, String negativeButtonString, OnClickListener positivelistener, OnClickListener negativeListener){

		if (isValidWindow(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setTitle(title);
			builder.setPositiveButton(positiveButtonString, positivelistener);
			builder.setNegativeButton(negativeButtonString, negativeListener);
			builder.create().show();
		} else
			ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0,message));
	}	
	
	public static void showError(Activity activity, String message, String title){
		if (isValidWindow(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// A null, empty or whitespace-only message is replaced by the generic
			// unable_to_process text so the dialog never appears blank; the toast fallback below
			// sends the message as given, without this substitution.
			if (message != null && message.trim().length() != 0) {
				builder.setMessage(message);
			} else
				builder.setMessage(activity.getString(R.string.unable_to_process));
			builder.setCancelable(true);
			builder.setTitle(title);
			builder.setPositiveButton(activity.getString(R.string.OK), null);
			builder.create().show();
		} else
			ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0,message));
		
	}	
	
	public static void showNetworkDialog(Activity context) {
		if (isValidWindow(context)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.no_internet_connection));
			builder.setCancelable(true);
			builder.setTitle(context.getString(R.string.label_info));
			builder.setPositiveButton(context.getString(R.string.OK), null);
			builder.create().show();

		} else {
			// When the given activity cannot host the dialog, the current activity is checked
			// instead; the toast is sent only if that one is unusable too, so with a valid current
			// activity this call produces neither a dialog nor a toast.
			Activity activity=DallevioBaseActivity.getCurrentActivity();
			if (!AlertManager.isValidWindow(activity))
				ToastHandler.getHandler().sendMessage(ToastHandler.getHandler().obtainMessage(0,SidekickApp.getApplication().getString(R.string.no_internet_connection)));
		}
		
	
	}
	
	public static void showNoSDCardAlert(Activity context)
	{
		// OK disconnects from the headset. The dialog is cancelable, so a back press closes it
		// without disconnecting, and in the toast fallback no disconnect happens at all.
		AlertManager.show(context, SidekickApp.getApplication().getString(R.string.no_sd_card_found),SidekickApp.getApplication().getString(R.string.sd_card_status),
				SidekickApp.getApplication().getString(R.string.OK),
				null,new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    SidekickApp.getApplication().disconnectFromHeadset(true);

                    }
				},null);
	}
	public static void showNoNetworkAlert(Activity context)
	{
		// A single button labelled continue_without_internet with no listener, so choosing it only
		// closes the dialog.
		AlertManager.show(context, SidekickApp.getApplication().getString(R.string.no_network_msg),SidekickApp.getApplication().getString(R.string.no_network_title),
				SidekickApp.getApplication().getString(R.string.continue_without_internet),
				null,null,null);
	}
	/**
	 * Dialog to show no network while navigating away from ondevice tab
	 * @param thisActivity
	 */
	public static void showNoNetworkOnDeviceTab(Activity thisActivity, OnClickListener listener_ok, OnClickListener listener_cancel){
		// No window check is made: the builder is used directly on the activity. Being
		// non-cancelable, the dialog can only be closed through one of its two buttons.
		AlertDialog.Builder errDialog = new AlertDialog.Builder(thisActivity);
		errDialog.setTitle(thisActivity.getString(R.string.no_network_title));			
		errDialog.setMessage(thisActivity.getString(R.string.no_network_ondevice_tab_msg));
		errDialog.setCancelable(false);
		errDialog.setPositiveButton(thisActivity.getString(R.string.OK), listener_ok);
		errDialog.setNegativeButton(thisActivity.getString(R.string.cancel_btntxt), listener_cancel);
		errDialog.create().show();
	}
	/**
	 * Dialog to show app is in offline mode
	 * @param thisActivity
	 */
	public static void showOfflineAlertDlg(Activity thisActivity, OnClickListener listener_signin, OnClickListener listener_offline){
		AlertDialog.Builder errDialog = new AlertDialog.Builder(thisActivity);
		errDialog.setTitle(thisActivity.getString(R.string.app_offline_heading));			
		errDialog.setMessage(thisActivity.getString(R.string.app_offline_msg));
		// Also non-cancelable, which forces a choice between signing in and staying offline.
		errDialog.setCancelable(false);
		errDialog.setPositiveButton(thisActivity.getString(R.string.sign_in), listener_signin);
		errDialog.setNegativeButton(thisActivity.getString(R.string.stay_offline), listener_offline);
		errDialog.create().show();
	}
	/**
	 * Dialog to show facebook promotion message
	 * @param thisActivity
	 */
	public static void showFacebookAlertDlg(Activity thisActivity, OnClickListener listener_nothanks, OnClickListener listener_facebook){
		AlertDialog.Builder errDialog = new AlertDialog.Builder(thisActivity);
		errDialog.setMessage(thisActivity.getString(R.string.facebook_promote));
		errDialog.setCancelable(true);
		// The decline button is the positive one and the Facebook setup button the negative one,
		// so listener_nothanks is wired to BUTTON_POSITIVE and listener_facebook to
		// BUTTON_NEGATIVE.
		errDialog.setPositiveButton(thisActivity.getString(R.string.no_thanks), listener_nothanks);
		errDialog.setNegativeButton(thisActivity.getString(R.string.setup_facebook), listener_facebook);
		errDialog.create().show();
	}
	
	public static void showSDCardClassLowAlert(Activity context)
	{
		// Same flow as showNoSDCardAlert with a different message: OK disconnects from the headset
		// and a back press does not.
		AlertManager.show(context, SidekickApp.getApplication().getString(R.string.low_sd_card_found),
				SidekickApp.getApplication().getString(R.string.sd_card_status),
				SidekickApp.getApplication().getString(R.string.OK), null,
				new OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which)
            		{
            			SidekickApp.getApplication().disconnectFromHeadset(true);
            		}
				},null);
	}
	
	public static void showNoClipSaveInHDAlert(Activity context, String shortMessage)
	{
		// shortMessage is substituted into the no_clip_save_hd template with String.format, so the
		// template's placeholder decides where it appears.
		String message = String.format(SidekickApp.getApplication().getString(R.string.no_clip_save_hd), shortMessage);
		String title = SidekickApp.getApplication().getString(R.string.clip_save_hdr);
		String okBtn = SidekickApp.getApplication().getString(R.string.OK);
		AlertManager.show(context, message, title, okBtn, null,
				new OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which)
            		{
            			dialog.dismiss();	            				
            		}
				},null);
	
	}
	
	public static void showHDClipPlayFailAlert(Activity context)
	{
		AlertManager.show(context, SidekickApp.getApplication().getString(R.string.hd_clip_playback_error),
				SidekickApp.getApplication().getString(R.string.hd_clip_playback_error_hdr),
				SidekickApp.getApplication().getString(R.string.OK), null,
				new OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which)
            		{
            			dialog.dismiss();
            		}
				},null);
	}
	
	public static void showHDNoAllVideoAlert(Activity context)
	{
		AlertManager.show(context, SidekickApp.getApplication().getString(R.string.hd_all_video_error),
				SidekickApp.getApplication().getString(R.string.hd_all_video_error_hdr),
				SidekickApp.getApplication().getString(R.string.OK), null,
				new OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which)
            		{
            			dialog.dismiss();
            		}
				},null);
	}
	public static void showChangePswdDialog(final Activity activity, String message,String title){		
		// No window check and not cancelable, so the only way out is OK, which runs the sign-off
		// sequence below.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (message != null && message.trim().length() != 0) {
			builder.setMessage(message);
		} else
			builder.setMessage(activity.getString(R.string.unable_to_process));
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Order on OK: end the broadcast on the service connection, switch the camera off,
				// clear every notification of the app, then finish the current activity with
				// RESULT_OK and the value 165.
				DallevioServiceConnection.getInstance().endBroadcast();
				SidekickApp app=SidekickApp.getApplication();
				// The switch-off command is built on the headset channel, so it is skipped when no
				// headset is connected.
				if (app.isHeadsetConnected()) {
					DallevioCommand command = new SwitchOffCameraCommand(
							app.getChannel());
					command.execute();
				}
				//to cancel all notifications
				NotificationManager nm = (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
				nm.cancelAll();
				((DallevioBaseActivity) ChangePasswordActivity.getCurrentActivity()).finishThisActivity(Activity.RESULT_OK, 165);
			}
		});
		builder.create().show();
	}
	
	public static void showSocketRestAlert(final Activity activity) {
		Resources res=activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(res.getString(R.string.socket_reset_message));
		builder.setCancelable(true);
		builder.setTitle(res.getString(R.string.label_info));
		builder.setPositiveButton(res.getString(R.string.label_retry), new OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
            	Intent intent = activity.getIntent();
            	// setFlags replaces whatever flags the activity's original intent carried with
            	// FLAG_ACTIVITY_CLEAR_TOP, so relaunching that intent closes any activities above
            	// the existing instance in the task instead of stacking another copy.
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            	activity.startActivity(intent);
            }
        });
		builder.create().show();
	}
	
	public static void showNoSpaceAvailabledialog(Activity activity) {
		Resources res=activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(res.getString(R.string.no_clipspace_title));
		builder.setMessage(res.getString(R.string.no_clipspace_message));
		builder.setCancelable(true);
		builder.setPositiveButton(res.getString(R.string.dismiss), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int arg1)
            {
            		// Finishes whichever activity is current at click time, which need not be the
            		// one passed in.
            		DallevioBaseActivity.getCurrentActivity().finish();
            }
            });
		builder.create().show();
	}
	/**
	 * Returns the shown spinner; the caller owns it and must dismiss it, since no reference is
	 * kept here.
	 */
	public static ProgressDialog showWaitingForDataConndialog(Activity activity)
	{
		Resources res=activity.getResources();
		ProgressDialog dlg=new ProgressDialog(activity);
		dlg.setCancelable(true);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setMessage(res.getString(R.string.please_wait_on_data_connect));
		dlg.show();
		return dlg;
	}
	public static void startCheckingConnectionDialog(final Activity context,
			int delayTime,final boolean showNetworkErrorDialog,boolean cancelable) {
		// Only one connection-check spinner exists at a time: a call while it is showing does
		// nothing, and the running countdown is not restarted.
		if(checkigConnDlg==null||!checkigConnDlg.isShowing()){
			checkigConnDlg = new ProgressDialog(context,
					R.style.dallevio_wait_spinner_style);
			String msg = context.getString(R.string.data_conn_lost_msg);
			// The Handler binds to the calling thread's Looper, so this must run on a thread that
			// has one, normally the UI thread; the countdown ticks run on that same thread.
			Handler timer = new Handler();
			// counts down once per second, appending the remaining seconds to the message
			final Runnable timerThread=new Runnable() {
				// Worked example: with delayTime 5 the first tick, posted at once, shows the
				// message followed by 4, then 3, 2 and 1 one second apart, and at 0, about four
				// seconds in, the failure path runs. A delayTime of 1 or less fails on the very
				// first tick.
				int cnt = delayTime ;
				@Override
				public void run() {
					--cnt;
					if(checkigConnDlg!=null)
						checkigConnDlg
							.setMessage(new StringBuilder(msg).append(cnt).toString());
					// On timeout the spinner is dismissed first, which also removes pending ticks,
					// then the optional network dialog is shown and finally the application's
					// failure callback runs.
					if (cnt < 1) {
						stopCheckingConnectionDialog();
						if (showNetworkErrorDialog)
							AlertManager.showNetworkDialog(context);
						SidekickApp.getApplication()
								.onCheckingForInterntFailed();
					} else
						timer.postDelayed(this, 1000);
				}
			};
			// post only queues the first tick, and it runs on this same thread, so setMessage
			// below shows the plain message before the first countdown text replaces it.
			timer.post(timerThread);
			checkigConnDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			checkigConnDlg.setMessage(msg);
			checkigConnDlg.setCancelable(cancelable);
			checkigConnDlg.setOwnerActivity(context);
	        if (cancelable)
	        	checkigConnDlg.setButton(ProgressDialog.BUTTON_POSITIVE, context.getString(android.R.string.cancel), new OnClickListener() {
	            // Cancel always shows the network dialog, whatever showNetworkErrorDialog says,
	            // and skips the application's failure callback. The static field is not cleared
	            // here, but since the dialog is no longer showing, the guard above lets the next
	            // call start a new one.
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            	dialog.dismiss();
	            	AlertManager.showNetworkDialog(context);
	                if(timer!=null&&timerThread!=null)
	                    timer.removeCallbacks(timerThread);
	            	
	            }
	        });
	        
			checkigConnDlg.show();
			// Any dismissal, whether by timeout, the cancel button, a back press or
			// stopCheckingConnectionDialog, removes the pending tick so the countdown cannot keep
			// updating the text or reach the failure path afterwards.
			checkigConnDlg.setOnDismissListener(new OnDismissListener() {
			
				@Override
				public void onDismiss(DialogInterface arg0) {
					timer.removeCallbacks(timerThread);
				}
			});
		}
	}

	public static void stopCheckingConnectionDialog() {
		if (checkigConnDlg != null) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached; the exception is logged and otherwise ignored.
			try {
				checkigConnDlg.dismiss();
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Window leak while dismisisng checkigConnDlg ");
				e.printStackTrace();
			}
		}
		// Cleared in every case, so a later startCheckingConnectionDialog always builds a new
		// dialog.
		checkigConnDlg = null;
	}
	
	/**
	 * Show Clips not supported message
	 * @param thisActivity
	 */
	public static void showClipsNotSupportedMessage(Activity thisActivity, OnClickListener listener){
		AlertDialog.Builder errDialog = new AlertDialog.Builder(thisActivity);
		errDialog.setTitle(thisActivity.getString(R.string.dallevio_err_clips_not_supported_title));
		errDialog.setMessage(thisActivity.getString(R.string.dallevio_err_clips_not_supported_msg));
		// Non-cancelable, so OK, with its listener, is the only way the dialog closes.
		errDialog.setCancelable(false);
		errDialog.setPositiveButton(thisActivity.getString(R.string.OK), listener);
		errDialog.create().show();
	}
	
	/**
	 * Show Progress dialog for Clip saving
	 */
	public static ProgressDialog showClipSavingDialog(Context context){
		// Indeterminate and cancelable; the caller receives the dialog and must dismiss it when
		// saving finishes.
		ProgressDialog clipsavingDlg = new ProgressDialog(context);
		clipsavingDlg.setMessage(context.getString(R.string.clip_saving_progress_msg));
		clipsavingDlg.setIndeterminate(true);
		clipsavingDlg.setCancelable(true);
		clipsavingDlg.show();

		return clipsavingDlg;
	}
	
	
	public static void showSignoutDialog(final DallevioBaseActivity activity){
		AlertDialog.Builder ad=new AlertDialog.Builder(activity);
		ad.setTitle(activity.getResources().getString(R.string.label_logout));
		ad.setInverseBackgroundForced(true);
		ad.setMessage(activity.getResources().getString(
				R.string.logout_msg));
		ad.setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// If sending the client info throws, the error is logged and the logout still runs.
				try {
					DallevioCommand command = new SetClientInfoCommand(
							DallevioServiceConnection.getInstance(), "", "-", SidekickApp.getApplication().getAppVersionNum());
					command.execute();
				} catch (Exception e) {
					Log.w(TAG, "Sending client info on sign-out failed", e);
				}
				activity.doLogout();
			}
		});
		ad.setNegativeButton(activity.getString(R.string.No), null);
		// The builder's show creates and displays the dialog in one step.
		ad.show();
	}
}
