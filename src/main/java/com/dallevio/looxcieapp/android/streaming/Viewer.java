/*
 * Viewer records one viewer of a live stream, identified only by username, and tracks how long
 * they have watched. It can be passed between Android components as a Parcelable or serialized as
 * a Serializable. Time is kept with clock fields: startClock marks when watching begins, stopClock
 * closes that interval and adds it to the running total, and asStatistics and getViewerStatsInfo
 * turn that state into display strings built from the app's string resources. equals, hashCode and
 * compareTo all use username alone, so two records with the same username are treated as the same
 * viewer in sets, maps and sorting.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.util.LiveUtils;

import java.io.Serializable;

public class Viewer implements Serializable, Parcelable, Comparable<Viewer> {
	
	private static final long serialVersionUID = 6495079834523492284L;

	/**
	 * Rebuilds a Viewer through the private Parcel constructor, which reads fields in the same
	 * order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Viewer> CREATOR = new Parcelable.Creator<Viewer> () {
		public Viewer createFromParcel(Parcel in) {
			return new Viewer(in);
		}

		public Viewer[] newArray(int size) {
			return new Viewer[size];
		}
	};
	
	private String username;
	/**
	 * Accumulated watch time in milliseconds, summed from every closed start/stop interval.
	 */
	private long totalTimeViewed;
	private long clockStart;
	private long clockEnd;
	/**
	 * Chooses the status text: while true, a "viewing" label is shown, and asStatistics keeps
	 * adding the running interval.
	 */
	private boolean isWatching;

	private Viewer(Parcel in) {
		readFromParcel(in);
	}
	
	public Viewer() {
		
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}	
	
	public boolean equals(Object o) {
       	if(o == null || !(o instanceof Viewer))
    		return false;
    	return username.equals(((Viewer)o).getUsername());
	}
	
	public int hashCode() {
		return username.hashCode();
	}
	
	public int compareTo(Viewer arg0) {
		return username.compareTo(arg0.username);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		// A one-element boolean array carries the flag, so readFromParcel must read exactly one
		// array element back in this same position.
		dest.writeBooleanArray(new boolean[]{isWatching});
		dest.writeLong(totalTimeViewed);
		dest.writeLong(clockStart);
		dest.writeLong(clockEnd);
	}
	
	void readFromParcel(Parcel in) {

		// Field order must match writeToParcel: username, watching flag, then totalTimeViewed,
		// clockStart, clockEnd; reordering either method corrupts every later field.
		username = in.readString();
		boolean []values = new boolean[1];
		in.readBooleanArray(values);
		isWatching = values[0];
		totalTimeViewed = in.readLong();
		clockStart = in.readLong();
		clockEnd = in.readLong();
	}

	/**
	 * @param isWatching the isWatching to set
	 */
	public void setWatching(boolean isWatching) {
		this.isWatching = isWatching;
	}

	/**
	 * @return the isWatching
	 */
	public boolean isWatching() {
		return isWatching;
	}


	public String toString() {
		return super.toString();
	}

	public String getViewerStatsInfo(boolean isMask) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(LiveUtils.getMaskedUsername(username, isMask)).append(" - ");
		
		if (isWatching) {
			buffer.append(SidekickApp.getAppContext().getString(R.string.label_status_viewing));
		}
		else {
			// Seconds since the last stopClock; for example, 125 s ago gives minutes 2 and seconds
			// 5, so the minutes string is formatted with 2, while 40 s gives minutes 0 and the
			// seconds string with 40.
			long diff = ((System.currentTimeMillis() - clockEnd)/1000);
			int seconds = (int) (diff % 60);
			int minutes = (int) ((diff % 3600) / 60);
			if (minutes > 0) {
				buffer.append(String.format(SidekickApp.getAppContext().getString(R.string.last_viewed_min), minutes));
			}
			else
				buffer.append(String.format(SidekickApp.getAppContext().getString(R.string.last_viewed_sec), seconds));
		}		
		
		return buffer.toString();
	}
	
	public void startClock() {
		clockStart = System.currentTimeMillis();
	}
	
	public void stopClock() {

		// Expects startClock to have run first, since the interval is measured from clockStart;
		// each call adds one interval to the total.
		clockEnd = System.currentTimeMillis();
		
		long diff = (clockEnd - clockStart);
		
		totalTimeViewed += diff;		
	}
	
	public String asStatistics(boolean isMask) {
		
		if (isWatching) {
			// Closing and reopening the interval folds time watched so far into the total without
			// counting it twice on the next call.
			stopClock();
			startClock();	// restart the clock
		}
		
		long tmpDiff = totalTimeViewed;
		// For example, 3725000 ms is 3725 s, which gives hours 1, minutes 2, seconds 5; this shows
		// hours and minutes, while seconds appear only when minutes is 0, and under one second
		// nothing follows the "viewed for" label.
		int seconds = (int) ((tmpDiff/1000) % 60);
		int minutes = (int) (((tmpDiff/1000) % 3600) / 60);
		int hours = (int) ((tmpDiff/1000) / 3600);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(LiveUtils.getMaskedUsername(username, isMask)).append(" - ").append(SidekickApp.getAppContext().getString(R.string.viewed_for)).append(" ");
		
		if (hours > 0) {
			buffer.append(hours).append(" ").append(SidekickApp.getAppContext().getString(R.string.hours));
		}
		if (minutes > 0)
			buffer.append(minutes).append(" ").append(SidekickApp.getAppContext().getString(R.string.minutes));
		else if (seconds > 0)
			buffer.append(seconds).append(" ").append(SidekickApp.getAppContext().getString(R.string.seconds));
		
		return buffer.toString();
	}
	
	public long getTotalViewersTime() {
		return totalTimeViewed;
	}
}
