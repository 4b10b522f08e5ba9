/*
 * Schedules event 33035 with a recipient email list. The list stays in a field, and getEmailList
 * returns the caller's own array rather than a copy.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class StartBroadcastCommand extends DallevioCommand {
	private String[] emailList;
	public StartBroadcastCommand(ICommandExecutor service, String[] emailList) {
		super(service);
		this.emailList = emailList;
	}

	@Override
	public boolean execute() {
		setEventID(33035);
		service.schedule(this);
		return true;
	}
	public String[] getEmailList() {
		return emailList;
	}

}
