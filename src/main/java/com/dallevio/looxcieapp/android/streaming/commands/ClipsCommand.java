/*
 * Sends a caller-chosen event code together with a list of clip names; execute uses that code as
 * the event ID before scheduling.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ClipsCommand extends DallevioCommand {

	private int eventCode;
	private String[] clipList;
	
	public ClipsCommand(ICommandExecutor iCommandExecutor, int eventCode, String[] clipList) {
		super(iCommandExecutor);
		
		this.eventCode = eventCode;
		// The array is stored as passed, and getClipList returns this same reference.
		this.clipList = clipList;
	}

	public boolean execute() {

		this.setEventID(eventCode);

		service.schedule(this);
		
		return true;
	}

	public String[] getClipList() {
		return clipList;
	}
}
