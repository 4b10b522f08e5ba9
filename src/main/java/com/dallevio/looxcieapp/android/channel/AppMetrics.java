package com.dallevio.looxcieapp.android.channel;

/**
 * Collects received bits and displayed frames. getKbps and getFps each return the count since
 * their last call and then clear it.
 */
public class AppMetrics {

	// Singleton instance of the class
	private static AppMetrics _appMetricsInst = null;
	
	private long bitsRead = 0L; // bits read since the last query
	private long framesDisp = 0L; // frames displayed since the last query
	private Boolean bitsSync = new Boolean(false);
	private Boolean framesSync = new Boolean(false);

	private AppMetrics() {
		_appMetricsInst = this;
	}
	
	/*
	 * Using Singleton pattern to see that we have single instance of this
	 * class
	 */
	public static synchronized AppMetrics getAppMetrics() {
		if (_appMetricsInst == null) {
			_appMetricsInst = new AppMetrics();
		}
		return _appMetricsInst;
	}
	
	/*
	 * Method to update the bits read
	 * And sync (lock) the operation
	 */
	public void setBytesRead(int bytes) {
		if (bytes > 0) {
			synchronized (bitsSync) {
				// The count is cleared once it passes 4000 kilobits (4,096,000 bits), so a caller
				// that polls rarely gets a smaller figure.
				if ( (bitsRead/1024L) > 4000L) {
					bitsRead = 0L;
				}
				bitsRead += (bytes*8);
			}	
		}
	}
	
	/*
	 * Method to add frames when they 
	 * are displayed and sync(lock)
	 */
	public void addFramesCount() {
		synchronized (framesSync) {
			// Also cleared after 400 frames, which caps any reading at 400.
			if ( (framesDisp) > 399L) {
				framesDisp = 0L;				
			}
			framesDisp += 1;
		}
	}
	
	/*
	 * Return the number of kilobits read since the last call
	 * and reset the counter
	 */
	public long getKbps() {
		long retval=0;
		synchronized (bitsSync) {
			retval = (bitsRead/1024L);
			bitsRead = 0L;
		}
		return retval;
	}
	
	/*
	 * Return the number of frames displayed since the last call
	 * and reset the counter
	 */
	public long getFps() {
		long retval=0;
		synchronized (framesSync) {
			retval = framesDisp;
			framesDisp = 0L;
		}
		return retval;
	}
	
	/*
	 * Reset all members to 0 to ready for the
	 * next set of calculations
	 */
	public void reset() {
		synchronized (framesSync) {
			framesDisp = 0L;
		}
		synchronized (bitsSync) {
			bitsRead = 0L;
		}
	}
}
