/*
 * Converts headset and playback status reports into saved preference values and application
 * callbacks, and posts or clears the app's system notification. onNewGetStatus and
 * onPlayBackChange compare each incoming snapshot field by field with the last one kept in
 * OLD_STATUS or OLD_PLAYBACK_STATUS. They save changed values through DallevioPreferenceManager,
 * queue Runnables on the current activity's UI thread that call SidekickApp, and then store a
 * clone of the new snapshot. onNewSystemInfo reads OLD_STATUS but never sets it, so it depends on
 * onNewGetStatus keeping that snapshot current. The plain forwarders post a single callback, and
 * nearly every dispatcher does nothing when no current activity exists.
 */
package com.dallevio.looxcieapp.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.dallevio.looxcieapp.android.ClipPropertiesActivity;
import com.dallevio.looxcieapp.android.DallevioBaseActivity;
import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.channel.PlaybackStatus;

public class NotificationUtilities 
{
	private static String TAG = "Dallevio::NotificationUtilities";
	/**
	 * Last headset snapshot kept by onNewGetStatus, null until the first call made while an
	 * activity exists. While it is null, every "OLD_STATUS == null ||" check passes and every
	 * "OLD_STATUS != null &&" check fails. The first snapshot therefore saves all values and fires
	 * the cam-time, seconds-counter, clip-mins, video-quality and storage callbacks, but none of
	 * the transition events such as recording or battery.
	 */
	private static HeadsetStatus OLD_STATUS;
	/**
	 * Last playback snapshot; set back to null when onPlayBackChange receives null, so the next
	 * non-null status fires all three playback callbacks.
	 */
	private static PlaybackStatus OLD_PLAYBACK_STATUS;
	
	private static int SIDE_KICK_NOTIFICATION_OFFSET = 1000;
	
	/**
	 * Works out to 1000 + 1 = 1001; every notification from createSideKickNotifications uses this
	 * single ID, so each new one replaces the one before it.
	 */
	private static int SIDE_KICK_NOTIFICATION_GENERAL_ID = SIDE_KICK_NOTIFICATION_OFFSET+1;
	
	
	/**
	 * Last Wi-Fi state reported. It starts false, so a first report of false fires nothing and
	 * only a first true does.
	 */
	private static boolean m_IsWifiActive = false;
	
	// Main application Class - All notification are posted here
	SidekickApp theApp = SidekickApp.getApplication();

	/**
	 *  Stores the headset's system info (versions, serial number) when it changes.
	 * */
	public static void onNewSystemInfo(HeadsetStatus currentStatus)
	{
		/* Bluetooth firmware info*/
		if(OLD_STATUS == null ||
		   OLD_STATUS.getHeadsetBTVersion() != currentStatus.getHeadsetBTVersion())
		{
			// Each version and serial field is saved only when it differs from the snapshot, or
			// every time when no snapshot exists yet; nothing here checks for an activity or a
			// connection.
			DallevioPreferenceManager.setHSBTVersion(currentStatus.getHeadsetBTVersion());
		}
		
		/* Hardware Version */
		if(OLD_STATUS == null ||
		   OLD_STATUS.getHeadsetHWVersion()!= currentStatus.getHeadsetHWVersion())
		{
			DallevioPreferenceManager.setHSHWVersion(currentStatus.getHeadsetHWVersion());
		}
		
		/* Software Version */
		if(OLD_STATUS == null ||
		   OLD_STATUS.getHeadsetSWVersion()!= currentStatus.getHeadsetSWVersion())
		{
			DallevioPreferenceManager.setHSFWVersion(currentStatus.getHeadsetSWVersion());
		}
		
		/* Serial Number */
		if(OLD_STATUS == null ||
		   OLD_STATUS.getHeadsetSerialNum() != currentStatus.getHeadsetSerialNum())
		{
			DallevioPreferenceManager.setHSSerialNum(currentStatus.getHeadsetSerialNum());
		}
	}
	
	
	/**
	 * Compares a full headset status with the previous snapshot, saves the device fields, and,
	 * only while the headset is connected, dispatches change events to SidekickApp on the UI
	 * thread. Callbacks are queued in the order the checks appear, but they run later on the UI
	 * thread.
	 */
	public static void onNewGetStatus(final HeadsetStatus currentStatus)
	{
		Log.d(TAG, "onNewGetStatus");
		final SidekickApp theApp = SidekickApp.getApplication();
		DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		
		// With no current activity the whole method is skipped, including the snapshot update. The
		// next call is then compared with the older snapshot, so a change made in between is still
		// detected.
		if(currentActivity != null)
		{
			/* SDCard availability*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.hasSDCard() != currentStatus.hasSDCard())
			{
				// These preference writes run whether or not the headset is connected, so stored
				// SD-card, battery, temperature and clip-minute values follow every report.
				DallevioPreferenceManager.setIsSDCardAvailable(currentStatus.hasSDCard());
			}

			/* SDcard class*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.SDCardClass() != currentStatus.SDCardClass())
			{
				DallevioPreferenceManager.setSDCardClass(currentStatus.SDCardClass());
			}
			
			
			/* SDCard Size*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.getSDCardSize() != currentStatus.getSDCardSize())
			{
				DallevioPreferenceManager.setSDCardStorageCapacity(currentStatus.getSDCardSize());
			}
			
			/* Battery status */
			if(OLD_STATUS == null ||
			   OLD_STATUS.getBattery() != currentStatus.getBattery())
			{
				DallevioPreferenceManager.setHSBattery(currentStatus.getBattery());
			}
			
			/*Temp*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.getTemprature() != currentStatus.getTemprature())
			{
				DallevioPreferenceManager.setHSTemprature(currentStatus.getTemprature());
			}
			
			/* Clip Min left*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.getClipMinLeft() != currentStatus.getClipMinLeft())
			{
				DallevioPreferenceManager.setHSClipMinLeft(currentStatus.getClipMinLeft());
			}
			
			
			// When disconnected, the snapshot is still advanced but no UI events fire. After
			// reconnecting, events are measured against the last snapshot taken while
			// disconnected, so changes that happened during the disconnection are not reported.
			if(!theApp.isHeadsetConnected())
			{
				OLD_STATUS = (HeadsetStatus)currentStatus.clone();
				return;
			}

			/* HeadsetCamera TimeHas Changed*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.getCamOnTime() != currentStatus.getCamOnTime())
			{
				// The Runnable reads currentStatus when it runs on the UI thread, not when it is
				// posted. The recording, playing and mass-storage branches copy their flag into a
				// final local first, so those values are fixed at post time.
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onCamOnTimeChanged(currentStatus.getCamOnTime());		
					}
				});
				
			}
			
			/* Dallevio Playback status has Changed*/
			if(OLD_STATUS != null &&
			   OLD_STATUS.isPlayingLive() != currentStatus.isPlayingLive())
			{
				// Only a true-to-false or false-to-true change fires this event; the first
				// snapshot never does.
				final boolean playStatus = currentStatus.isPlayingLive();
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onDallevioPlayStatusChanged(playStatus);		
					}
				});
				
			}
			
			/* Dallevio Recording status has Changed*/
			if(OLD_STATUS != null &&
			   OLD_STATUS.isRecording() != currentStatus.isRecording())
			{
				final boolean recordingStatus = currentStatus.isRecording();
				Log.d(TAG, "Recording status cchnaged to  : - " + recordingStatus);
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onDallevioRecordingStatusChanged(recordingStatus);		
					}
				});
			}
			

			/* Dallevio Battery status has Changed*/
			if(OLD_STATUS != null &&
			   (OLD_STATUS.getBattery() != currentStatus.getBattery() || 
			    OLD_STATUS.isCharging() != currentStatus.isCharging()))
			{
			   	// Fires when either the battery level or the charging flag changes, but passes
			   	// only the level. A charger plugged in at an unchanged 80 still calls
			   	// onBatteryStatusChanged(80).
			   	currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onBatteryStatusChanged(currentStatus.getBattery());		
					}
				});
			}
			
			
			/* Dallevio LightMode  has Changed*/
			if(OLD_STATUS != null &&
			   OLD_STATUS.getLightMode() != currentStatus.getLightMode())
			{
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onLigtmodeChanged(currentStatus.getLightMode());		
					}
				});
			}
			
			/* Mass Storage Status Changed*/ 
			if(OLD_STATUS != null &&
			   OLD_STATUS.isMassStorageConnected() != currentStatus.isMassStorageConnected())
			{
				final boolean massStorageStatus = currentStatus.isMassStorageConnected();
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onDallevioMassStorageStatusChanged(massStorageStatus);		
					}
				});
				
			}
			
            /* Clip space available available*/  
            if(OLD_STATUS != null &&
              (OLD_STATUS.getClipMinLeft() != currentStatus.getClipMinLeft()) &&
              (currentStatus.getClipMinLeft() < 1))
			{
				/*Tell the user that there are no more clip available*/
				currentActivity.runOnUiThread(new Runnable() 
				{			
					// Fires only when the value changes and the new value is below 1. For example,
					// 2 to 0 fires; 0 staying 0 does not; 0 to 5 does not.
					@Override
					public void run() 
					{
						theApp.onNoClipSpaceAvailable();		
					}
				});
			}
			
			//Clip List  changed
			if(OLD_STATUS != null &&
			   OLD_STATUS.numClipsAvailable() != currentStatus.numClipsAvailable())
			{
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onDallevioNumClipsAvailableChanged( currentStatus.numClipsAvailable());		
					}
				});
			}

			//Video Seconds counter changed
			if(OLD_STATUS == null ||
			 ( OLD_STATUS.getSecondsCounter() != currentStatus.getSecondsCounter() ))
			{
				// Sends the oldest timestamp along with the counter, but only a change in the
				// counter triggers the call.
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onDallevioVideoSecondsCounterChanged(currentStatus.getSecondsCounter() , currentStatus.getOldestTimestamp());			
					}
				});
			}
			
			//Clip Mins left  changed
			if(OLD_STATUS == null ||
			   OLD_STATUS.getClipMinsLeft() != currentStatus.getClipMinsLeft())
			{
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onDallevioClipMinsLeftChanged( currentStatus.getClipMinsLeft());		
					}
				});
			}
			
			/* Video quality changed*/
			if(OLD_STATUS == null ||
			   OLD_STATUS.getVideoQuality() != currentStatus.getVideoQuality())
			{
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onVideoQualityChanged(currentStatus.getVideoQuality());		
					}
				});
			}
			
			/* Clip Saving completed*/
			if(OLD_STATUS != null &&
			   OLD_STATUS.isSavingClip() == true && 
			   currentStatus.isSavingClip() == false)
			{
				// Fires only on a true-to-false change of isSavingClip, meaning saving has just
				// ended.
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onClipSavingCompleted();		
					}
				});
			}
			// Notify DailogBox manager 
			if(OLD_STATUS == null ||
			   OLD_STATUS.isSavingClip() != currentStatus.isSavingClip())
			{
				// Notify the Clip save complete event to DialogBox manager 
				DialogHandler.setClipSavingStatus(!currentStatus.isSavingClip());
			}

			/* Headset storage Changed?*/
			Log.d(TAG, "onNewGetStatus- currentStatus.getStorage()" + currentStatus.getStorage());
			if(OLD_STATUS == null ||
			   OLD_STATUS.getStorage() != currentStatus.getStorage())
			{	
				/*Tell the user headset storage changed*/
				currentActivity.runOnUiThread(new Runnable() 
				{			
					@Override
					public void run() 
					{
						theApp.onHeadsetStorageUpdate(currentStatus.getStorage());		
					}
				});
			}

			
			// The clone becomes the reference for the next comparison, and it is stored only after
			// every check above has read the old value.
			OLD_STATUS = (HeadsetStatus)currentStatus.clone();
		}
	}
	
	
	/**
	 *  Forwards playback direction, speed and location changes to the application.
	 * */
	public static void onPlayBackChange(final PlaybackStatus currentPlayStatus)
	{
		// Compares playback direction, speed and location with the previous playback snapshot and
		// posts a UI-thread callback for each change.
		Log.d(TAG, "onPlayBackChange");
		final SidekickApp theApp = SidekickApp.getApplication();
		DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		
		// A null status resets the snapshot even when no activity exists, so the following report
		// counts as entirely new.
		if(currentPlayStatus == null)
		{
			OLD_PLAYBACK_STATUS = null;
			return;
		}
		// Without an activity, the method returns before the snapshot is updated, so the changes
		// are reported on a later call instead.
		if(currentActivity == null)
		{
			return;
		}
		/* playback direction has changed */
		if(OLD_PLAYBACK_STATUS == null ||
		   OLD_PLAYBACK_STATUS.getDirection() != currentPlayStatus.getDirection())
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					theApp.onPlayDirectionChanged(currentPlayStatus.getDirection());		
				}
			});
		}
		
		/* Playback Speed has changed */
		if(OLD_PLAYBACK_STATUS == null ||
		   OLD_PLAYBACK_STATUS.getSpeed() != currentPlayStatus.getSpeed() || 
		   OLD_PLAYBACK_STATUS.getDirection() != currentPlayStatus.getDirection())
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{	
					theApp.onPlaySpeedChanged(currentPlayStatus.getSpeed());
				}
			});	
		}


		/*Play location has changed */
		if(OLD_PLAYBACK_STATUS == null ||
		   OLD_PLAYBACK_STATUS.getLocation() != currentPlayStatus.getLocation())
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{	
					theApp.onPlayLocationChnaged(currentPlayStatus.getLocation());
				}
			});
		}
		
		// Stored last, after all three comparisons have read the previous value.
		OLD_PLAYBACK_STATUS = (PlaybackStatus)currentPlayStatus.clone();
	}

	
	/**
	 * Compares nothing and keeps no state, so every call posts onDallevioNewVideoStatus with the
	 * values it was given, unless no activity exists.
	 */
	public static void onNewVideoStatus(final int counter, final long tod,  final int tz)
	{
		final DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		final SidekickApp theApp = SidekickApp.getApplication();
		
		if(currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					theApp.onDallevioNewVideoStatus(counter,tod,tz);		
				}
			});
		}
	}
	
	
	/*
	 * Notifies the application that a playback stop was requested.
	 * */ 
	public static void sendPlaySStopRequestedEvent()
	{
		// Like the other forwarders, the event is dropped, not queued, when there is no current
		// activity.
		final DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		final SidekickApp theApp = SidekickApp.getApplication();
		if(currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					theApp.onPlayStopRequested();		
				}
			});
		}
	}
	
	public static void onPlayEndNotification()
	{
		final DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		final SidekickApp theApp = SidekickApp.getApplication();
		if(currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					theApp.onDallevioPlayEndNotification();		
				}
			});
		}
	}
	
	
	/**
	 * The clip count is captured as a final parameter, so the Runnable delivers the value passed
	 * at post time.
	 */
	public static void onDallevioSharableClipNumberChanged(final int numClips)
	{
		final DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		final SidekickApp theApp = SidekickApp.getApplication();
		if(currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					theApp.onDallevioSharableClipNumChanged(numClips);		
				}
			});
		}
	}
	
	
	public static void onDallevioClipUpadted(final int clipID)
	{
		final DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
		final SidekickApp theApp = SidekickApp.getApplication();
		if(currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					theApp.onDallevioClipUpdated(clipID);		
				}
			});
		}
	}
	
	
	
	/* Call activies / application when Dallevio HD connection - WiFi connection  is active 
	 * */
	public static void onDallevioHDConnectionStatusChanged(boolean isWifiActive)
	{
		// The stored flag is updated even when no activity exists to receive the event. That
		// transition is then lost, because a repeat of the same value is ignored.
		if(m_IsWifiActive != isWifiActive)
		{
			m_IsWifiActive = isWifiActive;
			final SidekickApp theApp = SidekickApp.getApplication();
			DallevioBaseActivity currentActivity = (DallevioBaseActivity)DallevioBaseActivity.getCurrentActivity();
			if(currentActivity != null)
			{
				if(m_IsWifiActive)
				{
					currentActivity.runOnUiThread(new Runnable() 
					{			
						@Override
						public void run() 
						{
							theApp.onDallevioHDConnectionActive();		
						}
					});				
				}
				else
				{
					currentActivity.runOnUiThread(new Runnable() 
					{			
						@Override
						public void run() 
						{
							theApp.onDallevioHDConnectionInactive();	
						}
					});	
				}
			}
		}	
	}
	
	/**
	 * Builds a notification that cancels itself when tapped and opens ClipPropertiesActivity with
	 * clip_id in the extra "p1".
	 */
	public static void createSideKickNotifications(String notificationTitle, String notificationMessage, int clip_id)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager sideKickNotificationManager = (NotificationManager)SidekickApp.getApplication().getSystemService(ns);
		int icon = R.drawable.notification_icon;
		CharSequence tickerText = SidekickApp.getApplication().getString(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification notification= new Notification(icon, tickerText, when);
		
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		Context context = SidekickApp.getApplication();
		CharSequence contentTitle = notificationTitle;
		CharSequence contentText = notificationMessage;
		Bundle b = new Bundle();
		b.putInt("p1", clip_id);
		Intent notificationIntent = new Intent(SidekickApp.getApplication(), ClipPropertiesActivity.class);
		notificationIntent.putExtras(b);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping always opens the clip ID from the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(SidekickApp.getApplication(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Posting under the fixed general ID replaces any earlier notification from this method
		// instead of adding another one.
		sideKickNotificationManager.notify(SIDE_KICK_NOTIFICATION_GENERAL_ID, notification);
	}

	
	public static void cancelSideKickNotifications()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager sideKickNotificationManager = (NotificationManager)SidekickApp.getApplication().getSystemService(ns);
		// cancelAll removes every notification this app has posted, not only the general ID.
		sideKickNotificationManager.cancelAll();
	}
	
	
	/*Vibrate the device briefly*/
	public static void createDallevioVibraNotification(Context context)
	{
		Vibrator vibraObj = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 milliseconds through the system Vibrator obtained from the given
		// context.
		vibraObj.vibrate(300);
	}
}
