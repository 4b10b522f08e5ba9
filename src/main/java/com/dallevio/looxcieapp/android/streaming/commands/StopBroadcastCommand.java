/*
 * Schedules event 33036 with a user list that is not packed into a buffer. getUserList returns
 * that same array.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class StopBroadcastCommand extends DallevioCommand {
	private String[] userList;
	public StopBroadcastCommand(ICommandExecutor service, String[] userList) {
		super(service);
		this.userList = userList;
	}

	@Override
	public boolean execute() {
		setEventID(33036);
		service.schedule(this);
		return true;
	}

	public String[] getUserList() {
		return userList;
	}

}
