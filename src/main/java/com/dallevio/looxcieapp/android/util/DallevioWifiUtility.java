package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dallevio.looxcieapp.android.SidekickApp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DallevioWifiUtility {
	public static String TAG = "DallevioWifiUtil";

	/**
	 * Create a WifiConfiguration object
	 * 
	 * @param SSID
	 *            - SSID of the network
	 * @param password
	 *            - password of the network
	 * @return WifiConfiguration object
	 */
	public static WifiConfiguration createNewWifiConfiguration(String SSID, String password) {
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		// WifiConfiguration expects an ASCII SSID wrapped in double quotes.
		wifiConfiguration.SSID = '"' + SSID + '"';

		// Hidden lets the network be probed by name even when it does not broadcast its SSID.
		wifiConfiguration.hiddenSSID = true;
		wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		// KeyMgmt NONE marks an open network with no key.
		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		return wifiConfiguration;
	}

	/**
	 * get BSSID of current connection
	 * 
	 * @return BSSID of the access point currently connected to
	 * 
	 */
	public static String getCurrentConnectionBSSID() {

		WifiManager wifi_Manager = (WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);
		return wifi_Manager.getConnectionInfo().getBSSID();
	}

	/**
	 * get SSID of current connection
	 * 
	 * @return SSID currently connected to, null if wifi is not connected
	 * 
	 *         TODO not sure what happens if mobile data are used, and it returns values, may have to check if internet
	 *         is possible. Not even sure how to check.
	 */
	public static String getCurrentConnectionSSID() {

		String ssid = null;
		ConnectivityManager connManager = (ConnectivityManager) SidekickApp.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Only the wifi network is checked, so mobile data never yields an SSID here.
		if (!mWifi.isConnected()) {
			return ssid;
		} else {
			return getCurrentAccessPointSSID();
		}
	}

	/**
	 * get IP of current access point
	 * 
	 * @return IP Address of current connection as a decimal integer string
	 */
	public static String getCurrentAccessPointIP() {

		WifiManager wifi_Manager = (WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);
		int IP = wifi_Manager.getConnectionInfo().getIpAddress();
		return Integer.toString(IP);
	}

	/**
	 * get SSID of current access point
	 * 
	 * @return SSID
	 */
	public static String getCurrentAccessPointSSID() {

		WifiManager wifi_Manager = (WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Android 4.2 and later quote an SSID that decodes as UTF-8; scan results carry it bare.
		return wifi_Manager.getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");
	}

	/**
	 * Gets Local connection IP address
	 * 
	 * @return local address, null if it could not be resolved
	 */
	public static InetAddress getLocalInet() {

		WifiManager wifi_Manager = (WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);
		int IP = wifi_Manager.getConnectionInfo().getIpAddress();
		// the address is stored with the first octet in the lowest byte
		String ipString = String.format("%d.%d.%d.%d", (IP & 0xff), (IP >> 8 & 0xff), (IP >> 16 & 0xff),
				(IP >> 24 & 0xff));
		InetAddress inet = null;
		try {
			// A dotted numeric string is parsed directly without a name lookup.
			inet = InetAddress.getByName(ipString);
		} catch (UnknownHostException e) {
			Log.d(TAG, "Unknown host exception while creating local inet");
			e.printStackTrace();
		}
		return inet;
	}

	/**
	 * Returns true if the Device supports Wifi
	 * 
	 * @return true if supported, false if not
	 */
	public static boolean isWifiSupported() {
		boolean ret;
		WifiManager wifi_Manager = (WifiManager) SidekickApp.getAppContext().getSystemService(
				SidekickApp.getAppContext().WIFI_SERVICE);
		// No wifi service means the device has no wifi hardware.
		ret = (wifi_Manager != null);
		return ret;
	}

	/**
	 * turns on Wifi if it is not already on.
	 */
	public static void EnableWifi() {

		WifiManager wifi_Manager = (WifiManager) SidekickApp.getAppContext().getSystemService(
				SidekickApp.getAppContext().WIFI_SERVICE);
		if (!wifi_Manager.isWifiEnabled()) {
			// Only requests the change; wifi may not be on yet when this returns.
			wifi_Manager.setWifiEnabled(true);
		}

	}

	/**
	 * Disconnect Dallevio Wifi device if connected
	 * 
	 * @return true if disconnected , false if it was not
	 */
	public static boolean DisconnectDallevioWifidevice() {
		boolean ret = false;
		WifiManager wifi_Manager = (WifiManager) SidekickApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
		// it is not being disconnected bcoz network id is not valid
		if (wifi_Manager.isWifiEnabled() && isDallevioWifiDevice(getCurrentAccessPointSSID())) {
			// The current network is disabled and then removed from the saved configurations.
			int netId = wifi_Manager.getConnectionInfo().getNetworkId();
			wifi_Manager.disableNetwork(netId);
			wifi_Manager.removeNetwork(netId);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns true if the SSID belongs to a Dallevio Wifi device
	 * 
	 * @return true if it is a Dallevio device, false if not
	 */
	public static boolean isDallevioWifiDevice(String SSID) {
		// Case-sensitive prefix match; null counts as not a Dallevio device.
		return (SSID != null) ? SSID.startsWith("Dallevio_") : false;
	}

	/**
	 * Returns true if the device is currently connected over wifi to a Dallevio Wifi device
	 * 
	 * @return true if connected , false if not
	 */
	public static boolean isConnectedToDallevioDevice() {
		// Null means wifi is not connected, so that is checked before the prefix test.
		return (DallevioWifiUtility.getCurrentConnectionSSID() != null && isDallevioWifiDevice(getCurrentConnectionSSID()));
	}

	/**
	 * return true if dallevio live application is connected to Internet
	 * 
	 * @return true if connected false otherwise
	 */
	public static boolean isConnectedToInternet() {
		// Reports the control server link, not general network access.
		return SidekickApp.getApplication().isControlServerConnected();
	}
}
