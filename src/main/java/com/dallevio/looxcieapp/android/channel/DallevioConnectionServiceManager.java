/*
 * Links this app to a remote connection service and tears the app down when that service asks it
 * to give up the Bluetooth connection. Once onServiceConnected stores the service interface,
 * initializeConnection registers the app as "Live" with priority 1 and attaches the yield
 * callback. The callback then closes the camera, the app and the session, and attaches a second
 * listener. That listener stops the service when a specific buffer-status value arrives. The
 * service interface is held in a static field, so onServiceConnected must run before any method
 * that calls the service.
 */
package com.dallevio.looxcieapp.android.channel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dallevio.looxcieapp.android.IDallevioLiveServiceCallback;
import com.dallevio.looxcieapp.android.DallevioActivityManager;
import com.dallevio.looxcieapp.android.DallevioServiceConnection;
import com.dallevio.looxcieapp.android.DallevioServiceManager;
import com.dallevio.looxcieapp.android.ServiceResponse;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.streaming.commands.LogoutCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SwitchOffCameraCommand;
import com.dallevio.service.IDallevioService;
import com.dallevio.service.IDallevioServiceCallback;
import com.dallevio.service.ServiceCallback;

public class DallevioConnectionServiceManager implements ServiceConnection {

	private final String TAG = "ConnServiceMgr";
	private ServiceCallback serviceCallback = null;
	/**
	 * Static, so every instance of this class shares it. It stays null until an onServiceConnected
	 * call, yet initializeConnection, getActiveAppsCount and releaseCallbacks all dereference it.
	 */
	private static IDallevioService mDallevioConnMgrService = null;

	/**
	 * Sent together with appName in initializeConnection to identify and rank this app at the
	 * remote service.
	 */
	private static final int appPriority = 1;
	private static final String appName = "Live";

	public DallevioConnectionServiceManager(ServiceCallback callback) {
		serviceCallback = callback;
	}

	public void onServiceConnected(ComponentName name, IBinder boundService) {
		Log.e(TAG, "Inside onServiceConnected Command");
		mDallevioConnMgrService = IDallevioService.Stub.asInterface((IBinder) boundService);
		Log.e(TAG, "Inside onServiceConnected Command, got the interface");
		if( serviceCallback != null )
			serviceCallback.onServiceConnected();
	}

	public void onServiceDisconnected(ComponentName name) {
		Log.e(TAG, "Connection Service is disconnected");
	}

	/**
	 * Returns the service's result, or 0 if either remote call throws RemoteException, so a caller
	 * cannot tell a failure from a service result of 0.
	 */
	public int initializeConnection( )
	{
		int result = 0;
		try {
			result = mDallevioConnMgrService.initializeConnection(appPriority,appName);
			mDallevioConnMgrService.registerCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	public int getActiveAppsCount( )
	{
		int result = 0;
		try {
			result =  mDallevioConnMgrService.getActiveAppsCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * The remote service invokes this to ask this app to yield; it returns 0 whatever happens.
	 */
	private final IDallevioServiceCallback callback = new IDallevioServiceCallback.Stub() {
		private final String TAG = "IDallevioServiceCallback";

		public int yieldBTConnection(int appPriority, String appName) throws RemoteException {
			Log.e(TAG, "yielding ================= Command, got the interfaceLive, " + appName);
			// A request naming this app's own name "Live" is ignored; any other name shuts this
			// app down.
			if(!appName.equals("Live")) {
				SidekickApp app = SidekickApp.getApplication();
				// SwitchOffCameraCommand is sent only when a channel exists; app.close() runs
				// either way.
				if(app.getChannel() != null){
					DallevioCommand command = new SwitchOffCameraCommand(app.getChannel());
					command.execute();
				}
				app.close();
				try {
					DallevioServiceConnection.getInstance().endBroadcast();
					// mCallback is attached before the logout command runs, so it is already in
					// place for status updates that follow the logout.
					DallevioServiceConnection.getInstance().registerCallback(mCallback);
					LogoutCommand command = new LogoutCommand(DallevioServiceConnection.getInstance());
					command.execute();
					DallevioActivityManager.getInstance().clearActivity();
					// Blocks the calling binder thread for 3 seconds before the method returns.
					// Any exception in this block is printed and swallowed.
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}

			return 0;
		}

	};

	/**
	 * Undoes the registration made in initializeConnection; a RemoteException is only printed.
	 */
	public void releaseCallbacks(){
		try {
			Log.e(TAG, "calling unregister");
			mDallevioConnMgrService.unregisterCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
   /**
    * Attached during a yield. Only updateBufferStatus does anything; the other three callbacks are
    * empty.
    */
   private final IDallevioLiveServiceCallback mCallback = 
       new IDallevioLiveServiceCallback.Stub()
   {
  
       public void updateStatus(int status, int reason, int timeoutValSeconds)
           throws RemoteException {
           
       }

       public void updateDataConnectionStatus(boolean connected)
           throws RemoteException {
           
       }
       
       public void updateBufferStatus(int val, String mac)
               throws RemoteException {
           // Only on this exact value does it detach the yield callback, clear the current
           // activity, detach itself and stop the service; other values are ignored.
           if(val == 33041) {
               releaseCallbacks();
               DallevioActivityManager.getInstance().clearActivity();
               DallevioServiceConnection.getInstance().unregisterCallback(mCallback);
               DallevioServiceManager.stopService(SidekickApp.getAppContext());
               
           }
       }

       public void updateServiceResponse(ServiceResponse args)
           throws RemoteException {
          
       }
      
   };
}
