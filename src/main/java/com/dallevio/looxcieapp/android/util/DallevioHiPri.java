/*
 * Keeps chosen IPv4 hosts routed over the mobile high-priority network. Callers queue addresses,
 * then startHipriConnection requests the network feature and registers a connectivity receiver.
 * When a connected broadcast for that network arrives, or the network is already up,
 * onConnectedToHipri sets the state to CONNECTED, routes every queued address, clears the queue
 * and notifies the application. A handler on the given looper then repeats the feature request
 * every 15 seconds until stopUsingHiPri cancels it. Addresses added after connecting are routed at
 * once; earlier ones wait in the list, which for the list constructors is the caller's own list
 * object.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dallevio.looxcieapp.android.SidekickApp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class DallevioHiPri {
	/**
	 * Application context used for every system-service and receiver call here.
	 */
	private SidekickApp theApp = SidekickApp.getApplication();
	private String TAG = "DallevioHiPri";
	private static final String HI_PRI_FEATURE = "enableHIPRI";
	/**
	 * Delay in milliseconds before the first renewal; the runnable's own repost uses the same
	 * 15000 literal.
	 */
	private final int HI_PRI_REPEAT_DELAY = 15000;

	public enum HIPRI_STATE {
		HIPRI_STATE_CONNECTING, HIPRI_STATE_CONNECTED, HIPRI_STATE_DISCONNECTED
	}

	/**
	 * Looper that the renewal handler runs on; the list-only constructor uses the main looper.
	 */
	private Looper m_looper = null;

	private Handler hiPriHandler;
	// This receiver listens for connectivity changes and reacts once the HiPri network is connected
	private BroadcastReceiver HipriConnectionObserver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				NetworkInfo networkInfo = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

					// The receiver removes itself before running the connect path, so a later
					// connected broadcast cannot run onConnectedToHipri a second time.
					if (networkInfo.getType() == 5) {
						unregisterForHipriObserver();
						onConnectedToHipri();
					}
				}
			}
		}
	};
	
	/**
	 * Addresses waiting for the network. onConnectedToHipri routes them and then clears the list,
	 * so with the list constructors the caller's list is emptied too.
	 */
	private List<String> m_Hipri_requested_IPList = new ArrayList<String>();

	/**
	 * Renews the feature request and network preference, then reposts itself after 15000 ms. The
	 * loop ends only when its callbacks are removed or hiPriHandler is null.
	 */
	private final Runnable keepHiPriThread = new Runnable() {
		  public void run() { 
				ConnectivityManager connMan = (ConnectivityManager) theApp.getSystemService(Context.CONNECTIVITY_SERVICE);
				int res = 0;
				res = connMan.startUsingNetworkFeature(0, HI_PRI_FEATURE);
				connMan.setNetworkPreference(ConnectivityManager.TYPE_MOBILE_HIPRI);
				Log.d(TAG,"HiPri "+HI_PRI_FEATURE+" = "+res);
				
				if (hiPriHandler != null)
					hiPriHandler.postDelayed(this, 15000);
		  } 
	};
	
	/**
	 * Only startHipriConnection, onConnectedToHipri and stopUsingHiPri change this after
	 * construction.
	 */
	private HIPRI_STATE mHipriState = HIPRI_STATE.HIPRI_STATE_DISCONNECTED;

	public DallevioHiPri(String hipriRequestingIp, String parent_tag, Looper looper) {
		m_Hipri_requested_IPList.add(hipriRequestingIp);
		// Each instance built this way appends its suffix to its own tag.
		TAG = TAG + " : " + parent_tag;
		m_looper = looper;
		
		//Connect immediately.
		routeIPViaHiPri(hipriRequestingIp);
	}
	
	public DallevioHiPri(List<String> hipriRequestedIPList) {
		m_Hipri_requested_IPList = hipriRequestedIPList;
		m_looper = Looper.getMainLooper();
	}
	
	public DallevioHiPri(List<String> hipriRequestingIpList, String parent_tag, Looper looper) {
		m_Hipri_requested_IPList = hipriRequestingIpList; 
		TAG = TAG + " : " + parent_tag;
		m_looper = looper;
		
		//Not Connecting immediatedly
	}

	public boolean startHipriConnection() {
		Log.d(TAG,"startHipriConnection()");
		mHipriState = HIPRI_STATE.HIPRI_STATE_CONNECTING;
		enableHipriFeature();
		return true;
	}
	
	//this should only get called if we are already connected
	public void restartHiPri () {
		onConnectedToHipri();
	}

	public void stopUsingHiPri() {
		Log.d(TAG,"stopUsingHiPri()");
		unregisterForHipriObserver();
		if (hiPriHandler != null) {
			hiPriHandler.removeCallbacks(keepHiPriThread);
			Log.d(TAG,"removed all the callbacks for hiPriHandler");
			hiPriHandler = null;
		}
		mHipriState = HIPRI_STATE.HIPRI_STATE_DISCONNECTED;
	}
 	
	public HIPRI_STATE getHipriState () {
		return mHipriState;
	}

	
	public void addIPs(String hipriRequestingIp) {
		// While not connected, the address is only queued and is routed later by
		// onConnectedToHipri.
		if (getHipriState() == HIPRI_STATE.HIPRI_STATE_CONNECTED) {
			routeIPViaHiPri(hipriRequestingIp);
		}
		else {
			m_Hipri_requested_IPList.add(hipriRequestingIp);
		}
	}
	
	private void registerForHipriObserver() {
		Log.d(TAG,"registerForHipriObserver()");
		theApp.registerReceiver(HipriConnectionObserver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregisterForHipriObserver() {
		Log.d(TAG,"unregisterForHipriObserver()");
		// Removing a receiver that is not registered throws IllegalArgumentException. That happens
		// after the receiver has already removed itself, or when stopUsingHiPri runs before any
		// start; the exception is only logged.
		try {
			theApp.unregisterReceiver(HipriConnectionObserver);
		} catch (IllegalArgumentException ex) {
			Log.d(TAG,"????IllegalArgumentException() while  unregister HipriConnectionObserver");
			ex.printStackTrace();
		}
	}

	private boolean enableHipriFeature()
	{
		Log.d(TAG,"enableHipriFeature()");
		if (isHipriConnected() == false) { // only enableHipriFeature if it is not already enabled.
			// The receiver is registered before the feature request, so the connected broadcast
			// cannot arrive unobserved. When the network is already up, no broadcast is awaited
			// and the connect path runs directly.
			registerForHipriObserver();
			ConnectivityManager connMan = (ConnectivityManager) theApp.getSystemService(Context.CONNECTIVITY_SERVICE);
			int res = 0;
			res = connMan.startUsingNetworkFeature(0, HI_PRI_FEATURE);
			Log.d(TAG, "HiPri " + HI_PRI_FEATURE + " = " + res);
			connMan.setNetworkPreference(ConnectivityManager.TYPE_MOBILE_HIPRI);
		} else {
			onConnectedToHipri();
		}
		return true;
	}
	
	private void onConnectedToHipri() {
		Log.d(TAG,"onConnectedToHipri() ");
		mHipriState = HIPRI_STATE.HIPRI_STATE_CONNECTED;

		
		// Pending renewals on the old handler are cancelled first, so repeated connects such as
		// restartHiPri leave a single repeating loop.
		if (hiPriHandler != null)
			hiPriHandler.removeCallbacks(keepHiPriThread);
		hiPriHandler = new Handler(m_looper);
		hiPriHandler.postDelayed(keepHiPriThread, HI_PRI_REPEAT_DELAY);

		for (String hiPriRequestIP : m_Hipri_requested_IPList) {
			routeIPViaHiPri(hiPriRequestIP);
		}
		
		m_Hipri_requested_IPList.clear();
		theApp.onHipriConnected();
	}

	private void routeIPViaHiPri(final String hipriRequestedIP) {
		Log.d(TAG,"routeIPViaHiPri() ");
		String ipAddress = hipriRequestedIP;
		if (ipAddress == null) {
			Log.d(TAG, " HiPri Not forcing a mobile connection doesn't have valid ip");
			return;
		}

		ConnectivityManager connMan = (ConnectivityManager) theApp.getSystemService(Context.CONNECTIVITY_SERVICE);

		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			Log.d(TAG,"HiPri unknown host" + ipAddress);
			return;
		}

		int addr;
		byte[] addrBytes = inetAddress.getAddress();
		// The test reads the string, so a hostname that resolved above still takes the else
		// branch; only IPv4 literals reach requestRouteToHost.
		if (InetAddressUtils.isIPv4Address(ipAddress)) {
			addr = ((addrBytes[3] & 0xff) << 24) 
					| ((addrBytes[2] & 0xff) << 16)
					| ((addrBytes[1] & 0xff) << 8) 
					|  (addrBytes[0] & 0xff);
		}
		else {
			// requestRouteToHost takes an IPv4 address only, so no route is requested for IPv6.
			Log.d(TAG,"HiPri can't route IPv6 " + ipAddress);
			return;
		}

		Log.d(TAG, "requesting hipri route to the IP " + ipAddress);
		boolean reqRes = false;
		reqRes = connMan
				.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI,
						addr);
		Log.d(TAG,"HiPri Got Mobile HIPRI access to (" + addr + ") = "
				+ reqRes);

	}

	
	/**
	 * Queries the connectivity service directly and does not depend on any instance's mHipriState.
	 */
	public static boolean isHipriConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) SidekickApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo   = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
		return (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED); 
	}
}
