package com.dallevio.looxcieapp.android;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

/**
 * The Class SelfPingHelper. Responsible for keeping the
 * established connection to the server alive.
 */
public class SelfPingHelper {
	/**
	 * This is static, so every instance shares it: 5 s after a failed ping, back to 30 s after a
	 * success.
	 */
	private static int TIME_INTERVAL = 30*1000;//30 seconds normally
	private static final int WAIT_INTERVAL = 30*1000;//30 seconds
	
	/**
	 * This binds to the creating thread's Looper, so that thread needs one, and both runnables run
	 * on it.
	 */
	private Handler mHandler = new Handler();
	private ArrayList<SelfPingObserver> obsList;
	private PingThread pThread;
	private WaitThread wThread;

	/**
	 * Responsible for keeping the long-polling connection alive.
	 */
	class PingThread implements Runnable {
		public void run() {
			// The wait timer is armed before observers ping. Unless stop or resetTimer cancels it
			// within 30 s, observers restart the GET.
			mHandler.postDelayed(wThread, WAIT_INTERVAL);
			// Observers must not add or remove themselves inside these callbacks, or iteration
			// throws.
			for(SelfPingObserver obs : obsList) {
				obs.triggerPinging();
			}
		}
	}
	
	/**
	 * Listener for restarting the long-polling GET request.
	 */
	class WaitThread implements Runnable {
		public void run() {
			for(SelfPingObserver obs : obsList) {
				obs.restartGET();
			}
		}
	}
	
	
	/**
	 * Observer callback that needs to be implemented by the
	 * respective callers.
	 */
	interface SelfPingObserver {
		public void triggerPinging();		//Triggered everytime pinging is required.
		public void restartGET();			//Triggered when a ping cant get any responses.
	}

	/**
	 * Instantiates a new self ping helper.
	 */
	public SelfPingHelper() {
		obsList = new ArrayList<SelfPingHelper.SelfPingObserver>();
		
		pThread = new PingThread();
		wThread = new WaitThread();
	}

	/**
	 * Removing first keeps at most one ping pending.
	 */
	private void keepRunning () {
		mHandler.removeCallbacks(pThread);
		mHandler.postDelayed(pThread, TIME_INTERVAL);
	}

	/**
	 * Starts the ping thread
	 */
	public void start () {
		// The first ping fires after 10 ms. Pings do not reschedule themselves; later ones come
		// only through keepRunning.
		mHandler.postDelayed(pThread, 10);
	}

	/**
	 * Stops both the waitThread and pingThread
	 */
	public void stop () {
		mHandler.removeCallbacks(pThread);
		mHandler.removeCallbacks(wThread);
	}

	/**
	 * Reset timer.
	 */
	public void resetTimer () {

		// Cancelling the pending wait first stops a stale GET restart after a response.
		stop();
		keepRunning();
	}
	
	/**
	 * Unlike resetTimer, this leaves any pending wait timer armed.
	 */
	public void keepPingAlive() {
		keepRunning();
	}
	
	/**
	 * Adds an observer of type {@link SelfPingObserver}
	 *
	 * @param obs
	 */
	public void addObserver(SelfPingObserver obs) {
		obsList.add(obs);
	}
	
	/**
	 * Remove observer from the list.
	 *
	 * @param obs
	 */
	public void removeObserver(SelfPingObserver obs) {
		obsList.remove(obs);
	}
	
	/**
	 * Action to take upon failed pinging.
	 */
	public void onPingFailed() {
		Log.d("SelfPingHelper", "Pinging failed");
		TIME_INTERVAL = 5*1000;
		keepRunning();
	}
	
	/**
	 * Action to take upon succcessful pinging.
	 */
	public void onPingSucceeded() {
		Log.d("SelfPingHelper", "Pinging succeeded");
		// This sets the interval only; the next ping waits for a keepRunning call.
		TIME_INTERVAL = 30*1000;
	}
}
