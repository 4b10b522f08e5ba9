/*
 * Joins the phone to a named Wi‑Fi access point through WifiManager and reports progress, codes
 * and errors to the Transport base class as the network state changes. open creates a
 * WifiConnectionHandler, which scans, registers a receiver for network state broadcasts, and then
 * either treats an existing matching connection as done or finds or adds a saved configuration and
 * enables it. The receiver filters broadcasts to the target BSSID or SSID and maps each
 * DetailedState to progress messages, codes, connection state or errors, counting OBTAINING_IPADDR
 * events in discoveryPacketCount. close disables the current network and re-enables the one
 * recorded before the first connect attempt; getInputStream and getOutputStream return null.
 */
package com.dallevio.looxcieapp.android.transport.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickActivity;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.transport.IDallevioConnectionCallback;
import com.dallevio.looxcieapp.android.transport.Transport;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Transport_wifi extends Transport
{
	public static final String	CLASSTAG = "Dallevio::Transport_wifi";
	private WifiConnectionHandler mWifiConnHandler = null;



	/**
	 * Network id the phone was on before the first connect attempt, or -1 if none was recorded; it
	 * is set only while still -1, so repeated attempts keep the first value for close to restore.
	 */
	private int lastConnectedNetworkID = -1;
	/**
	 * Counts OBTAINING_IPADDR broadcasts in the current attempt; it is reset to 0 on register,
	 * unregister, connect and disconnect, and set to -1 after one IDLE retry.
	 */
	private int discoveryPacketCount = 0;

	/**
	 * With a limit of 3, the first and second OBTAINING_IPADDR events report 201 and the third
	 * reports 204 and unregisters the receiver.
	 */
	private final int OBTAINING_IP_ATTEMPT_LIMIT = 3;

	private boolean isGettingStartedFlow;

	public Transport_wifi(IDallevioConnectionCallback callback, boolean isGettingStartedFlow) throws NullPointerException
	{
		super(callback);

		this.isGettingStartedFlow = isGettingStartedFlow;
	}

	@Override
	public int cancelConnection()
	{
		Log.d(CLASSTAG,"::cancelConnection()");

		// Only state 103, which onAPConnected sets, is put back to 100; any other state is left as
		// it is.
		if(getConnectionState() == 103)
		{
			setConnectionState(100);
		}

		// The handler is still null if open was never called.
		if(mWifiConnHandler != null)
			mWifiConnHandler.unregisterForWifiConnectionEvents();

		// The forced flag is only logged by close.
		int retVal =  close(true);
		return retVal;
	}

	@Override
	public int close(boolean forced)
	{
		Log.d(CLASSTAG,"::close(" + Boolean.toString(forced) + ")");
		WifiManager wifi = (WifiManager)SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);

		// Disables whichever network is current, which may be the target access point or another
		// one.
		int currentNetID = wifi.getConnectionInfo().getNetworkId();
		Log.d(CLASSTAG,"Disabling network on close NetID is  "+ currentNetID);
		wifi.disableNetwork(currentNetID);
		// Re-enables the earlier network if one was recorded, even if it is the one just
		// disabled; passing false leaves other networks enabled.
		if(lastConnectedNetworkID != -1 )
		{
			wifi.enableNetwork(lastConnectedNetworkID, false);
		}
		return 0;
	}

	@Override
	public int open(String apName, String macAddr, String passCode, int flags)
	{
		Log.d(CLASSTAG,"::open() apName =" + apName + "Mac address = "+macAddr+" passcode = ");

		mWifiConnHandler = new WifiConnectionHandler();

		// The result is only logged and open always returns 0; the outcome arrives later through
		// the receiver's progress and error reports.
		boolean startWifiConnRes = mWifiConnHandler.startWificonnection(apName,macAddr, passCode);
		Log.d(CLASSTAG,"startWificonnection () returned  "+ startWifiConnRes);
		// When the phone is already on the target network, onAPConnected runs inside
		// startWificonnection, so its messages are reported before this one.
		this.reportProgress("Connecting to " + apName);

		return 0;
	}

	@Override
	protected InputStream getInputStream() throws IOException
	{
		Log.d(CLASSTAG,"::getInputStream()");
		return null;
	}

	@Override
	protected OutputStream getOutputStream() throws IOException
	{
		Log.d(CLASSTAG,"::getOutputStream()");
		return null;
	}


	@Override
	public String getConnectionAddress() {

		// The value comes from getCurrentAccessPointSSID, whatever the local's name.
		String bssid =  DallevioWifiUtility.getCurrentAccessPointSSID();

		return bssid;
	}


	/**
	 * Resolves a string resource through the application, so the inner receiver can fetch messages
	 * without a Context of its own.
	 */
	private String getString(int res_id)
	{
		return SidekickApp.getApplication().getString(res_id);
	}

	private void onAPConnected(String APSSID)
	{

		Log.d(CLASSTAG, "onAPConnected() "+ APSSID);

		if(isGettingStartedFlow)
		{
			Log.d(CLASSTAG, "Getting Started Flow");
			// Stores the address from getConnectionAddress, i.e. the current access point SSID,
			// then hands control to the current activity instead of setting state 103.
			DallevioPreferenceManager.setConnectedHeadset(this.getConnectionAddress());
			SidekickActivity.getCurrentActivity().onAPConnectedForGettingStarted();
		}
		else
		{
			this.setConnectionState(103);
			this.reportProgress(String.format(this.getString(R.string.ap_connected),APSSID));
			this.reportProgress(String.format(this.getString(R.string.initialising_msg), APSSID));
			this.reportProgress(203);
			// Resetting the counter means OBTAINING_IPADDR events after a connect are counted from
			// zero again.
			discoveryPacketCount = 0;
		}
	}

	//Do an active scan before registering for connection events; fall back to a passive scan.
	private void startActiveScan()
	{
		WifiManager wifi_Manager = (WifiManager) SidekickApp.getApplication().getSystemService(Context.WIFI_SERVICE);

		Method m;
		try 
		{
			// startScanActive is looked up by reflection; if any of the four caught exceptions
			// occurs, control falls through to the passive startScan below.
			m = wifi_Manager.getClass().getMethod("startScanActive");
			m.invoke(wifi_Manager);
			Log.d(CLASSTAG,"Starting an Active scan");
			return;

		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();

		} catch (IllegalArgumentException e) 
		{
			e.printStackTrace();

		} catch (IllegalAccessException e)
		{
			e.printStackTrace();

		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		Log.d(CLASSTAG,"Starting a passive scan");
		wifi_Manager.startScan();
		return;
	}

	private class WifiConnectionHandler {
		/**
		 * Target SSID and BSSID, kept for the receiver's filter and for retryConnection.
		 */
		private String thisSSID, thisMacAddr;
		private wifiStateObserver wifi_StateObserver = null;

		private boolean startWificonnection(String apname, String macAddr,
				String passcode) {

			boolean retVal = false;

			Log.d(CLASSTAG, "startWificonnection() to  " + apname);
			thisSSID = apname;
			thisMacAddr = macAddr;
			// Scanning and registering come before the connected check, so the receiver is
			// listening even when the phone is already on the target network.
			startActiveScan();				

			registerForWifiConnectionEvents();

			String ssidForCurrentConnectedAp = DallevioWifiUtility.getCurrentConnectionSSID();

			// check if the phone is connected to Lxc headset's wifi
			if (ssidForCurrentConnectedAp != null
					&& ssidForCurrentConnectedAp.equals(apname)) {

				Log.d(CLASSTAG, "Already connected to " + apname
						+ " initialising ");

				onAPConnected(apname);
				retVal = true;

			} else {

				WifiManager wifi_Manager = (WifiManager) SidekickApp
						.getApplication().getSystemService(
								Context.WIFI_SERVICE);

				WifiConfiguration wifiConf = DallevioWifiUtility
						.createNewWifiConfiguration(apname,
								passcode);

				// Records the previous network only on the first attempt, so a retry does not
				// overwrite it with the target's id.
				if (lastConnectedNetworkID == -1)
					lastConnectedNetworkID = wifi_Manager.getConnectionInfo()
							.getNetworkId();

				int netID = -1;
				final List<WifiConfiguration> configuredNW = wifi_Manager
						.getConfiguredNetworks();
				if (configuredNW != null && configuredNW.size() > 0) {
					for (WifiConfiguration config : configuredNW) {
						// Saved SSIDs are stored in double quotes, so apname MyAP matches
						// config.SSID "\"MyAP\""; the first match is reused instead of adding a
						// duplicate.
						if (config != null && config.SSID != null
								&& config.SSID.equals("\"" + apname + "\"")) {
							netID = config.networkId;
							break;
						}
					}
				}

				if (netID == -1) 
				{
					Log.d(CLASSTAG, "netID = -1 ,So adding the wifi configutation");
					netID = wifi_Manager.addNetwork(wifiConf);
					Log.d(CLASSTAG, "NetID on adding network " + netID);
					// Persists the newly added configuration.
					wifi_Manager.saveConfiguration();
				}
				// Passing true disables the other configured networks, so the device attaches to
				// this one.
				retVal = wifi_Manager.enableNetwork(netID, true);
			}
			return retVal;

		}

		// Register for wifi connection notifications.
		private void registerForWifiConnectionEvents() {
			discoveryPacketCount = 0;
			// Dropping the old receiver first keeps a second attempt from receiving every
			// broadcast twice.
			if (wifi_StateObserver != null)
				unregisterForWifiConnectionEvents();
			IntentFilter intentFilter = new IntentFilter();
			// This action is WifiManager.NETWORK_STATE_CHANGED_ACTION, whose bssid and networkInfo
			// extras the receiver reads.
			intentFilter.addAction("android.net.wifi.STATE_CHANGE");
			wifi_StateObserver = new wifiStateObserver();
			SidekickApp.getAppContext().registerReceiver(wifi_StateObserver,
					intentFilter);
		}

		private void unregisterForWifiConnectionEvents() 
		{
			discoveryPacketCount = 0;
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// e.g. on a second call, since the field keeps the old receiver; it is caught and
			// logged.
			try 	{
				if (wifi_StateObserver != null)
					SidekickApp.getAppContext().unregisterReceiver(
							wifi_StateObserver);
			} catch (IllegalArgumentException e) 
			{
				Log.d(CLASSTAG,"Ilelgal argument exception whiel unregistering wifi_StateObserver ");
				e.printStackTrace();
			}

		}

		/*
		 ********************************* wifi connection state receiver **********************************************
		 */
		private class wifiStateObserver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {

				//get the bssid
				String bssid = intent.getStringExtra("bssid");

				NetworkInfo netInfo = (NetworkInfo) intent
						.getParcelableExtra("networkInfo");
				DetailedState conn_Sate = netInfo.getDetailedState();

				Log.d(CLASSTAG, "Connection State Changed : - " + conn_Sate.name()+ " Bssid :"+ bssid);

				/*
				 * BSSID can be null and Null condition wont become true. If
				 * BSSID is null, we need to check whether device is connected
				 * or not using any other way 
				 */

				if (thisMacAddr != null && thisMacAddr.equalsIgnoreCase(bssid)) {
					//BSSID is matching 
				} else {
					if (conn_Sate.compareTo(DetailedState.CONNECTED) == 0
							&& thisSSID
							.equalsIgnoreCase(DallevioWifiUtility
									.getCurrentAccessPointSSID())) {

						Log.d(CLASSTAG,
								"Connected to the ssid even bssid is  null.Expected ssid is "
										+ thisSSID + " expected bssid is "
										+ thisMacAddr);
						Log.d(CLASSTAG,
								"received ssid is  "
										+ DallevioWifiUtility
										.getCurrentAccessPointSSID()
										+ " received bssid is "
										+ bssid);


					} else {
						Log.d(CLASSTAG,
								"BSSID not matching :Network change is not for the connecting network .expected BSSID is "
										+ thisMacAddr);
						return;
					}

				}

				// States are tested in this order and only the first matching branch runs.
				if (conn_Sate.compareTo(DetailedState.OBTAINING_IPADDR) == 0)
				{
					reportProgress(String.format(getString(R.string.obtaining_ip_Addr), thisSSID));
					discoveryPacketCount ++ ;
					Log.d(CLASSTAG,"obtaining ip attempt :"+ discoveryPacketCount);
					if(discoveryPacketCount >= OBTAINING_IP_ATTEMPT_LIMIT)
					{

						Log.d(CLASSTAG,"Connection error due to " + discoveryPacketCount + " unsuccess discovery attempt");
						reportProgress(204);
						unregisterForWifiConnectionEvents();
					}
					else
						reportProgress(201);
				} 
				else if (conn_Sate.compareTo(DetailedState.AUTHENTICATING) == 0)
				{
					reportProgress(String.format(getString(R.string.authenticating), thisSSID));
					reportProgress(201);
				}
				else if (conn_Sate.compareTo(DetailedState.CONNECTING) == 0) 
				{
					reportProgress(getString(R.string.connection_title));
					reportProgress(201);
				}
				else if (conn_Sate.compareTo(DetailedState.DISCONNECTING) == 0) 
				{
					reportProgress(getString(R.string.disconnecting));
				} 
				else if (conn_Sate.compareTo(DetailedState.CONNECTED) == 0) 
				{
					Log.d(CLASSTAG, "new BSSID is  " + bssid);
					// Reports the stored target SSID rather than anything from the broadcast.
					onAPConnected(thisSSID);
				}
				else if (conn_Sate.compareTo(DetailedState.SUSPENDED) == 0)
				{

					Log.d(CLASSTAG, "Suspended Resetting bssid  " + bssid);

					// SUSPENDED and FAILED both reset the state to 100 and report the same
					// message, with error codes 4 and 6 respectively.
					setConnectionState(100);
					reportError(4,getString(R.string.connection_err));
				}


				else if (conn_Sate.compareTo(DetailedState.FAILED) == 0)
				{
					Log.d(CLASSTAG, "Failed Resetting bssid  " + bssid);
					setConnectionState(100);
					reportError(6,getString(R.string.connection_err));

				} 
				else if (conn_Sate.compareTo(DetailedState.DISCONNECTED) == 0 || conn_Sate.compareTo(DetailedState.DISCONNECTING) == 0)
				{
					// Acts only after a connect set state 103; the receiver stays registered when
					// the login mode is LOGIN_MODE_NONE.
					if(getConnectionState() == 103)
					{
						Log.d(CLASSTAG, "Disconneced from  " + bssid);
						setConnectionState(100);
						if (SidekickApp.getApplication().getLoginMode() != SidekickApp.LOGIN_MODE_NONE)
							unregisterForWifiConnectionEvents();
						discoveryPacketCount = 0;

					}

				} 
				else if (conn_Sate.compareTo(DetailedState.SCANNING) == 0)
				{
					reportProgress("Looking for device ");
					reportProgress(200);
				} 
				else if (conn_Sate.compareTo(DetailedState.IDLE) == 0)
				{
					// Retry the connection once when the network falls back to idle
					if(discoveryPacketCount == 0)
					{
						retryConnection();
						discoveryPacketCount = -1;

					}
				} 
				else 
				{
					reportProgress(getString(R.string.unkown_wifi_state));
					Log.d(CLASSTAG, "Unknown connection State !!");
				}

			}

			private void retryConnection() 
			{
				// The retry passes an empty passcode, so it succeeds through a saved configuration
				// found by SSID, or adds a new one without a passcode.
				if (thisSSID != null && thisMacAddr != null) 
				{
					Log.d(CLASSTAG, "retryConnection for " + thisSSID + " with mac " + thisMacAddr);
					startWificonnection(thisSSID, thisMacAddr,"");

				}
			}
		}
	}

}
