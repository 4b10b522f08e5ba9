package com.dallevio.looxcieapp.android.util;

import java.util.ArrayList;

/**
 * A log list that maintains the log messages based on a predefined bound.
 * If the limit set is 100 then 101'st entry results the first entry to be removed
 * and so on.
 */
public class LogList<T> {

	private int limit = 500; 
	private ArrayList<T> logList = new ArrayList<T>();

	public LogList(){
	}

	public void setLimit(int newLimit){
		this.limit = newLimit;
	}

	public int getLimit(){
		return this.limit;
	}

	/**
	 * The oldest entry is dropped before the add, so the size stays at limit once reached.
	 */
	public synchronized void addLog(T log) {
		checkBounds();
		logList.add(log);
	}

	/**
	 * Returns the backing list itself, outside the lock addLog uses.
	 */
	public ArrayList<T> getLogList(){
		return logList;
	}

	private void checkBounds(){
		while(logList.size()>=limit && !logList.isEmpty())
			logList.remove(0);
	}
}
