// Stand-in for the Dallevio connection service (another app) that shares the camera's Bluetooth link among the maker's apps.
package com.dallevio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public class DallevioConnectionService extends Service {

	private static final String TAG = "DallevioConnectionService";

	private final RemoteCallbackList<IDallevioServiceCallback> mCallbacks = new RemoteCallbackList<IDallevioServiceCallback>();
	// The app each callback belongs to: the one holding the link when it registered (apps register right after initializeConnection).
	private final HashMap<IBinder, String> mAppNames = new HashMap<IBinder, String>();
	private String mOwnerName;

	public synchronized String getOwnerName() {
		return mOwnerName;
	}

	private final IDallevioService.Stub mBinder = new IDallevioService.Stub() {

		// Every registered app is asked to give the link to the requester (an app ignores its own name); then the requester holds it.
		public int initializeConnection(int appPriority, String appName) throws RemoteException {
			Log.d(TAG, "initializeConnection " + appName + " priority " + appPriority);
			synchronized (DallevioConnectionService.this) {
				int n = mCallbacks.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacks.getBroadcastItem(i).yieldBTConnection(appPriority, appName);
					} catch (RemoteException e) {
						Log.e(TAG, "yieldBTConnection failed", e);
					}
				}
				mCallbacks.finishBroadcast();
				mOwnerName = appName;
			}
			return 1;
		}

		public void registerCallback(IDallevioServiceCallback cb) throws RemoteException {
			synchronized (DallevioConnectionService.this) {
				mAppNames.put(cb.asBinder(), mOwnerName);
				mCallbacks.register(cb);
			}
		}

		// The holder's unregistering releases the link.
		public void unregisterCallback(IDallevioServiceCallback cb) throws RemoteException {
			synchronized (DallevioConnectionService.this) {
				String name = mAppNames.remove(cb.asBinder());
				if (name != null && name.equals(mOwnerName))
					mOwnerName = null;
				mCallbacks.unregister(cb);
			}
		}

		public int getActiveAppsCount() throws RemoteException {
			return mCallbacks.getRegisteredCallbackCount();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mCallbacks.kill();
		super.onDestroy();
	}
}
