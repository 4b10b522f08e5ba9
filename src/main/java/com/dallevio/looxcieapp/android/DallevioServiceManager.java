/*
 * Static helpers start, bind and stop one background service through an intent whose action is the
 * IDallevioLiveService class name, restricted to the app's own package. Before binding, the
 * running-service list is checked and the service is started if no match is found. A service
 * started this way keeps running after the client unbinds, until stopService is called. The
 * private constructor prevents instances.
 */
package com.dallevio.looxcieapp.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.List;

public class DallevioServiceManager {
	
	private DallevioServiceManager()
	{
		
	}
	
	/**
	 * Scans every running service and returns true only when both the package name and the full
	 * class name equal the hard-coded strings. An empty list returns false.
	 */
	private static boolean isServiceRunning(Context mContext) {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		
		for (int i = 0; i < services.size(); i++) {
			if ("com.dallevio.looxcieapp.android".equals(services.get(i).service.getPackageName()) 
					&& "com.dallevio.looxcieapp.android.DallevioService".equals(services.get(i).service.getClassName())) {
				return true;
			}
		}
		
		return false;
	}
	
	public static void startService(Context mContext)
	{
		mContext.startService(new Intent(IDallevioLiveService.class.getName()).setPackage(mContext.getPackageName()));
	}
	
	public static boolean bindService(Context mContext, ServiceConnection mConnection)
	{
		if (!isServiceRunning(mContext)) {
			startService(mContext);
		}
		
		// BIND_AUTO_CREATE lets the bind itself create the service if needed. The returned boolean
		// is only whether the bind request was accepted.
		return mContext.bindService(new Intent(IDallevioLiveService.class.getName()).setPackage(mContext.getPackageName()), mConnection, 
			Context.BIND_AUTO_CREATE);
	}
	
	public static void stopService(Context mContext)
	{
		mContext.stopService(new Intent(IDallevioLiveService.class.getName()).setPackage(mContext.getPackageName()));
	}


}
