/*
 * Keeps the app's settings and cached headset state in one private SharedPreferences file, behind
 * typed static getters and setters. Every setter goes through updatePreferenceItem and every
 * getter through getPreferenceItem, and a PREFERENCE_TYPE tag picks which typed put or get call is
 * used. On read, that tag also fixes the default for a missing key: false, -1, null, 0, or true
 * for PREFERENCE_TYPE_BOOL_TRUE. Some keys are per user: the current username is prefixed to a
 * suffix constant, so each login keeps its own Facebook values. A few getters replace the default
 * with a fallback from resources or a constant, and that fallback is not written back.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickApp;

public class DallevioPreferenceManager
{
	/**
	 * Name of the single shared-preferences file that every read and write in this class opens.
	 */
	private static final String MYPREFS = "DallevioPreferences";
	public static final String DALLEVIO_DEVICE_TYPE = "dallevio_device_type";
	
	public static final String CONNECTED_HS = "CONNECTED_HS";
	public static final String CONNECTED_HS_MAC = "CONNECTED_HS_MAC";
	
	/**
	 * Sentinel returned for an int key that was never written; resetDeviceType and getChannelMode
	 * also compare against it.
	 */
	private static final int INTEGER_DEFAULT_VAL = -1;
	
	public static final String PREF_FB_SETUP = "pref_fb_setup";
	public static final String PREF_LINK_FB_DLG_SHOWN = "pref_fb_dig_shown";
	public static final String PREF_URI = "pref_uri";
	public static final String PREF_GET_STARTED = "pref_get_started";
	
	public static final String PREF_HS_BT_VERSION = "HeadsetBTVer";
	public static final String PREF_HS_HW_VERSION = "HeadsetHWVer";
	public static final String PREF_HS_FW_VERSION = "HeadsetFWVer";
	
	public static final String PREF_HS_SERIAL_NUM = "HSSerialNum";
	public static final String PREF_HS_BATTERY = "pref_hs_battery";
	public static final String PREF_HS_TEMPRATURE = "pref_hs_temprature";
	public static final String PREF_HS_CLIPMINLEFT = "pref_hs_clipminleft";
	
	public static final String PREF_HS_SDCARD_AVAILABLE = "SDCardAvailable";
	public static final String PREF_HS_SDCARD_CLASS = "SDCardClass";
	public static final String PREF_HS_SDCARD_STORAGE_CAPACITY = "SDCardStorageCapacity";
	
	public static final String BROADCAST_QUALITY = "broadcastQuality";
	public static final String BROADCAST_TIMEOUT = "pref_max_btime";
	/**
	 * Fallback, in the same unit as the stored broadcast timeout, that getBroadcastTime turns into
	 * a string when nothing is stored.
	 */
	private static int defaultBroadacastTime = 20;
	
	public static final String PREF_CHANNEL_SETTINGS = "pref_channel_setting";
	public static final String PREF_SELECTED_CHANNEL = "pref_selected_channel";
	
	public static final String PREF_USER_HS_MODE = "pref_user_hs_mode";
	public static final String PREF_USER_LOGIN_MODE = "pref_user_login_mode";
	
	public static final String PREF_FB_ACCESSTOKEN = "_fb_authtoken";

	/**
	 * Type tags for the two private helpers; each one picks the SharedPreferences method to call.
	 */
	public static final int PREFERENCE_TYPE_BOOL = 0;
	public static final int PREFERENCE_TYPE_INT = 1;
	public static final int PREFERENCE_TYPE_STRING = 2;
	public static final int PREFERENCE_TYPE_FLOAT = 3;
	public static final int PREFERENCE_TYPE_LONG = 4;
	/**
	 * Stored the same way as PREFERENCE_TYPE_BOOL, but a missing key reads as true instead of
	 * false.
	 */
	public static final int PREFERENCE_TYPE_BOOL_TRUE = 5;
	
	public static final String PREF_POST_WATCHING_REPLAY_FB = "pref_post_watching_replay_fb";
	public static final String PREF_POST_WATCHING_LIVE_FB = "pref_post_watching_live_fb";
	
	/**
	 * Casts itemVal to the wrapper type the tag names, so an Integer passed with
	 * PREFERENCE_TYPE_STRING throws ClassCastException. Returns false only when no preferences
	 * object is obtained, and the setters ignore that result.
	 */
	private static boolean updatePreferenceItem(String itemName, Object itemVal, int preferenceType)
	{
		SharedPreferences settings = SidekickApp.getApplication().getApplicationContext().getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			switch(preferenceType)
			{
				case PREFERENCE_TYPE_BOOL:
				// Both boolean tags store the same way; they differ only when read back.
				case PREFERENCE_TYPE_BOOL_TRUE:
					editor.putBoolean(itemName, (Boolean)itemVal);
					break;

				case PREFERENCE_TYPE_INT:
					editor.putInt(itemName, (Integer)itemVal);
					break;

				case PREFERENCE_TYPE_STRING:
					editor.putString(itemName, (String)itemVal);
					break;

				case PREFERENCE_TYPE_FLOAT:
					editor.putFloat(itemName, (Float)itemVal);
					break;

				case PREFERENCE_TYPE_LONG:
					editor.putLong(itemName, (Long)itemVal);
					break;

				// Any tag not listed above is handled as a string.
				default:
					editor.putString(itemName, (String)itemVal);
					break;
			}
			// commit() writes to disk synchronously before returning, so the caller blocks until
			// the value is persisted.
			editor.commit();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a boxed value, or the type's default when the key is absent. The public getters
	 * unbox it straight into a primitive. Reading a key with a different type than the one it was
	 * stored as makes SharedPreferences throw ClassCastException.
	 */
	private static Object getPreferenceItem(String itemName, int preferenceType)
	{
		Object retVal = null;
		SharedPreferences settings = SidekickApp.getApplication().getApplicationContext().getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);

		if (settings != null)
		{
			switch(preferenceType)
			{
				case PREFERENCE_TYPE_BOOL:
					retVal = settings.getBoolean(itemName, false);
					break;

				case PREFERENCE_TYPE_INT:
					retVal = settings.getInt(itemName, INTEGER_DEFAULT_VAL);
					break;

				case PREFERENCE_TYPE_STRING:
					retVal = settings.getString(itemName, null);
					break;

				case PREFERENCE_TYPE_FLOAT:
					retVal = settings.getFloat(itemName, 0);
					break;

				case PREFERENCE_TYPE_LONG:
					retVal = settings.getLong(itemName, 0);
					break;

				case PREFERENCE_TYPE_BOOL_TRUE:
					retVal = settings.getBoolean(itemName, true);
					break;

				default:
					retVal = settings.getString(itemName, null);
					break;
			}
		}
		return retVal;
	}
	
	/**
	 * The device type must be set before this call, or the access point BSSID is not recorded. Any
	 * MAC stored earlier is left in place when the type is not 4.
	 */
	public static void setConnectedHeadset(String connectedHS)
	{
		DallevioPreferenceManager.updatePreferenceItem(CONNECTED_HS, connectedHS, PREFERENCE_TYPE_STRING);
		// Device type 4 is a Wi-Fi headset; remember the access point's BSSID as well
		if(DallevioPreferenceManager.getDallevioDeviceType() == 4)
		{
			DallevioPreferenceManager.updatePreferenceItem(CONNECTED_HS_MAC, DallevioWifiUtility.getCurrentConnectionBSSID(), PREFERENCE_TYPE_STRING);
		}
	}

	public static String getConnectedHeadset()
	{
		return (String) DallevioPreferenceManager.getPreferenceItem(CONNECTED_HS, PREFERENCE_TYPE_STRING);
	}
	
	public static String getConnectedHeadsetMac()
	{
		return (String) DallevioPreferenceManager.getPreferenceItem(CONNECTED_HS_MAC, PREFERENCE_TYPE_STRING);
	}

	/**
	 * Writing a null string through putString removes the key, so both headset getters return null
	 * afterwards. Also flags the app to run a firmware check again.
	 */
	public static void removeConnectedHeadset()
	{
		SidekickApp.getApplication().setIsFirmwareCheckNeeded(true);
		DallevioPreferenceManager.updatePreferenceItem(CONNECTED_HS, null, PREFERENCE_TYPE_STRING);
		DallevioPreferenceManager.updatePreferenceItem(CONNECTED_HS_MAC, null, PREFERENCE_TYPE_STRING);
	}

	public static void setDallevioDeviceType(int DallevioDevicetype)
	{
		DallevioPreferenceManager.updatePreferenceItem(DALLEVIO_DEVICE_TYPE, DallevioDevicetype, PREFERENCE_TYPE_INT);
	}

	/**
	 * Returns -1 when no type was ever stored or after resetDeviceType, and the two cases cannot
	 * be told apart.
	 */
	public static int getDallevioDeviceType()
	{
		return (Integer) DallevioPreferenceManager.getPreferenceItem(DALLEVIO_DEVICE_TYPE, PREFERENCE_TYPE_INT);
	}

	public static void resetDeviceType()
	{
		DallevioPreferenceManager.updatePreferenceItem(DALLEVIO_DEVICE_TYPE, INTEGER_DEFAULT_VAL, PREFERENCE_TYPE_INT);
	}

	public static void setPreferedControlServerURL(String csURL)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_URI, csURL, PREFERENCE_TYPE_STRING);
	}
	
	/**
	 * A stored URL takes priority. With none stored, the default_uri resource string is returned
	 * and nothing is saved.
	 */
	public static String getPreferedControlServerURL()
	{
		String preferedControlServerURL = (String)DallevioPreferenceManager.getPreferenceItem(PREF_URI, PREFERENCE_TYPE_STRING);
		if(preferedControlServerURL == null)
		{
			preferedControlServerURL = SidekickApp.getApplication().getString(R.string.default_uri);
		}
		return preferedControlServerURL;
	}
	
	/**
	 * The key is the current username followed by the suffix, e.g. "alice_fb_authtoken", so each
	 * login keeps its own token. An empty username gives the bare suffix as the key.
	 */
	public static void setFacebookAccessToken(String fbAccessToken)
	{
		DallevioPreferenceManager.updatePreferenceItem(SidekickApp.getApplication().getUsername() + PREF_FB_ACCESSTOKEN, fbAccessToken, PREFERENCE_TYPE_STRING);
	}
	
	public static String getFacebookAccessToken()
	{
		String fbAccessToken = (String) DallevioPreferenceManager.getPreferenceItem(SidekickApp.getApplication().getUsername() + PREF_FB_ACCESSTOKEN, PREFERENCE_TYPE_STRING);
		return fbAccessToken;
	}

	public static void setIsGetStartedCompleted(boolean getStartedStatus)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_GET_STARTED, getStartedStatus, PREFERENCE_TYPE_BOOL);
	}

	/**
	 * False until setIsGetStartedCompleted(true) has been called.
	 */
	public static boolean getIsGetStartedCompleted()
	{
		boolean isGetStartedCompleted = (Boolean)DallevioPreferenceManager.getPreferenceItem(PREF_GET_STARTED, PREFERENCE_TYPE_BOOL);
		return isGetStartedCompleted;
	}
	
	public static void setHSHWVersion(String HSHWVersion)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_HW_VERSION, HSHWVersion, PREFERENCE_TYPE_STRING);
	}

	public static String getHSHWVersion()
	{
		String HSHWVersion = (String) DallevioPreferenceManager.getPreferenceItem(PREF_HS_HW_VERSION, PREFERENCE_TYPE_STRING);
		return HSHWVersion;
	}
	
	public static void setHSFWVersion(String HSFWVersion)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_FW_VERSION, HSFWVersion, PREFERENCE_TYPE_STRING);
	}

	public static String getHSFWVersion()
	{
		String HSFWVersion = (String) DallevioPreferenceManager.getPreferenceItem(PREF_HS_FW_VERSION, PREFERENCE_TYPE_STRING);
		return HSFWVersion;
	}
	
	public static void setHSBTVersion(String HSBTVersion)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_BT_VERSION, HSBTVersion, PREFERENCE_TYPE_STRING);
	}

	public static String getHSBTVersion()
	{
		String HSBTVersion = (String) DallevioPreferenceManager.getPreferenceItem(PREF_HS_BT_VERSION, PREFERENCE_TYPE_STRING);
		return HSBTVersion;
	}
	
	public static void setHSSerialNum(String HSSerialNum)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_SERIAL_NUM, HSSerialNum, PREFERENCE_TYPE_STRING);
	}

	public static String getHSSerialNum()
	{
		String HSSerialNum = (String) DallevioPreferenceManager.getPreferenceItem(PREF_HS_SERIAL_NUM, PREFERENCE_TYPE_STRING);
		return HSSerialNum;
	}
	
	public static void setIsSDCardAvailable(boolean isAvailable)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_SDCARD_AVAILABLE, isAvailable, PREFERENCE_TYPE_BOOL);
	}
	
	public static boolean getIsSDCardAvailable()
	{
		boolean isAvailable = (Boolean)DallevioPreferenceManager.getPreferenceItem(PREF_HS_SDCARD_AVAILABLE, PREFERENCE_TYPE_BOOL);
		return isAvailable;
	}
	
	public static void setSDCardClass(int SDCardClass)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_SDCARD_CLASS, SDCardClass, PREFERENCE_TYPE_INT);
	}
	
	public static int getSDCardClass()
	{
		int SDCardClass = (Integer)DallevioPreferenceManager.getPreferenceItem(PREF_HS_SDCARD_CLASS, PREFERENCE_TYPE_INT);
		return SDCardClass;
	}
	
	public static void setSDCardStorageCapacity(int SDCardStorageCapacity)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_SDCARD_STORAGE_CAPACITY, SDCardStorageCapacity, PREFERENCE_TYPE_INT);
	}

	public static int getSDCardStorageCapacity()
	{
		int SDCardStorageCapacity = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_HS_SDCARD_STORAGE_CAPACITY, PREFERENCE_TYPE_INT);
		return SDCardStorageCapacity;
	}
	
	public static void setHSBattery(int batterylevel)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_BATTERY, batterylevel, PREFERENCE_TYPE_INT);
	}

	/**
	 * The battery, temperature, clip-minutes, SD card class and capacity getters all return -1
	 * when their value was never stored.
	 */
	public static int getHSBattery()
	{
		int batteryLevel = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_HS_BATTERY, PREFERENCE_TYPE_INT);
		return batteryLevel;
	}
	
	public static void setHSTemprature(int temprature)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_TEMPRATURE, temprature, PREFERENCE_TYPE_INT);
	}

	public static int getHSTemprature()
	{
		int temprature = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_HS_TEMPRATURE, PREFERENCE_TYPE_INT);
		return temprature;
	}
	
	public static void setHSClipMinLeft(int clipMinLeft)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_HS_CLIPMINLEFT, clipMinLeft, PREFERENCE_TYPE_INT);
	}

	public static int getHSClipMinLeft()
	{
		int clipMinLeft = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_HS_CLIPMINLEFT, PREFERENCE_TYPE_INT);
		return clipMinLeft;
	}
	
	/**
	 * With no app username and a Facebook object present, the linked Facebook email is used as the
	 * key prefix. getIsFBSetupSwitchON picks the prefix the same way, so both methods resolve to
	 * the same key.
	 */
	public static void setIsFBSetupSwitchON(boolean FBSetupSwitch)
	{
		String userName;
		if(SidekickApp.getApplication().getUsername().isEmpty() && SidekickApp.mFacebook != null)
		{
			userName = ((DallevioFacebook)SidekickApp.mFacebook).getLinkenFBEmail();
		}
		else
		{
			userName =  SidekickApp.getApplication().getUsername(); 
		}
		String key = userName + PREF_FB_SETUP;
		DallevioPreferenceManager.updatePreferenceItem(key, FBSetupSwitch, PREFERENCE_TYPE_BOOL);
	}

	public static boolean getIsFBSetupSwitchON()
	{
		String userName;
		if(SidekickApp.getApplication().getUsername().isEmpty() && SidekickApp.mFacebook != null)
		{
			userName = ((DallevioFacebook)SidekickApp.mFacebook).getLinkenFBEmail();
		}
		else
		{
			userName =  SidekickApp.getApplication().getUsername(); 
		}
		// Read with the true default, so the switch counts as on until it is explicitly turned
		// off.
		boolean isFBSetupSwitchON = (Boolean) DallevioPreferenceManager.getPreferenceItem(userName + PREF_FB_SETUP, PREFERENCE_TYPE_BOOL_TRUE);
		return isFBSetupSwitchON;
	}

	public static void setIsLinkToFBDlgShown(boolean linkToFBDlgShown)
	{
		String key = SidekickApp.getApplication().getUsername() + PREF_LINK_FB_DLG_SHOWN;
		DallevioPreferenceManager.updatePreferenceItem(key, linkToFBDlgShown, PREFERENCE_TYPE_BOOL);
	}

	/**
	 * Defaults to false, so the dialog counts as not shown for a user with no stored value.
	 */
	public static boolean getIsLinkToFBDlgShown()
	{
		boolean linkToFBDlgShown = (Boolean) DallevioPreferenceManager.getPreferenceItem(SidekickApp.getApplication().getUsername() + PREF_LINK_FB_DLG_SHOWN, PREFERENCE_TYPE_BOOL);
		return linkToFBDlgShown;
	}
	
	public static void setBroadcastQuality(int broadcastQuality)
	{
		DallevioPreferenceManager.updatePreferenceItem(BROADCAST_QUALITY, broadcastQuality, PREFERENCE_TYPE_INT);
	}
	
	public static int getBroadcastQuality()
	{
		int broadcastQuality = (Integer) DallevioPreferenceManager.getPreferenceItem(BROADCAST_QUALITY, PREFERENCE_TYPE_INT);
		return broadcastQuality;
	}
	
	/**
	 * The timeout is stored as a string, unlike the int-typed settings around it.
	 */
	public static void setBroadcastTime(String broadcastTimeOut)
	{
		DallevioPreferenceManager.updatePreferenceItem(BROADCAST_TIMEOUT, broadcastTimeOut, PREFERENCE_TYPE_STRING);
	}
	
	public static String getBroadcastTime()
	{
		String broadcastTime = (String) DallevioPreferenceManager.getPreferenceItem(BROADCAST_TIMEOUT, PREFERENCE_TYPE_STRING);
		// With nothing stored, this returns "20" from defaultBroadacastTime.
		if (broadcastTime == null)
		{
			broadcastTime = Integer.toString(defaultBroadacastTime);
		}
		return broadcastTime;
	}
	
	public static void setChannelMode(int mode)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_CHANNEL_SETTINGS, mode, PREFERENCE_TYPE_INT);
	}
	
	public static int getChannelMode()
	{
		int channelMode = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_CHANNEL_SETTINGS, PREFERENCE_TYPE_INT);
		// Both a missing key and an explicitly stored -1 map to the public channel.
		if (channelMode == INTEGER_DEFAULT_VAL)
		{
			channelMode = SidekickApp.PUBLIC_CHANNEL; //public mode
		}
		return channelMode;
	}
	
	public static void setSelectedChannel(String channel)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_SELECTED_CHANNEL, channel, PREFERENCE_TYPE_STRING);
	}
	
	/**
	 * Falls back to the people_blog resource string when no channel was selected; the local name
	 * holds the channel itself, not a mode.
	 */
	public static String getSelectedChannel()
	{
		String channelMode = (String) DallevioPreferenceManager.getPreferenceItem(PREF_SELECTED_CHANNEL, PREFERENCE_TYPE_STRING);
		if (channelMode == null)
		{
			channelMode = SidekickApp.getAppContext().getString(R.string.people_blog);
		}
		return channelMode;
	}
	
	public static void setUserHSMode(int hsMode)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_USER_HS_MODE, hsMode, PREFERENCE_TYPE_INT);
	}
	
	public static int getUserHSMode()
	{
		int hsMode = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_USER_HS_MODE, PREFERENCE_TYPE_INT);
		return hsMode;
	}
	
	public static void setUserLoginMode(int loginMode)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_USER_LOGIN_MODE, loginMode, PREFERENCE_TYPE_INT);
	}
	
	public static int getUserLoginMode()
	{
		int loginMode = (Integer) DallevioPreferenceManager.getPreferenceItem(PREF_USER_LOGIN_MODE, PREFERENCE_TYPE_INT);
		return loginMode;
	}
	
	/**
	 * Default-true tag, so replay posting counts as enabled until it is turned off; the live
	 * variant below works the same way.
	 */
	public static void setPostWatchingReplayonFBEnabled(Boolean isEnabled)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_POST_WATCHING_REPLAY_FB, isEnabled, PREFERENCE_TYPE_BOOL_TRUE);
	}
	
	public static boolean isPostWatchingReplayonFBEnabled()
	{
		return(Boolean) DallevioPreferenceManager.getPreferenceItem(PREF_POST_WATCHING_REPLAY_FB, PREFERENCE_TYPE_BOOL_TRUE);
	}
	
	public static void setPostWatchingLiveonFBEnabled(Boolean isEnabled)
	{
		DallevioPreferenceManager.updatePreferenceItem(PREF_POST_WATCHING_LIVE_FB, isEnabled, PREFERENCE_TYPE_BOOL_TRUE);
	}
	
	public static boolean isPostWatchingLiveonFBEnabled()
	{
		return (Boolean) DallevioPreferenceManager.getPreferenceItem(PREF_POST_WATCHING_LIVE_FB, PREFERENCE_TYPE_BOOL_TRUE);
	}
}
