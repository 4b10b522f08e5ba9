/*
 * Message to one user ID with an action string. execute stamps a fixed event ID and schedules the
 * command, and both values are exposed through getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class P2PMessageCommand extends DallevioCommand {
	private String userId;
	private String action;
	public P2PMessageCommand(ICommandExecutor service, String userId, String action) {
		super(service);
		this.userId = userId;
		this.action = action;
	}

	public boolean execute() {
		setEventID(1115);
		service.schedule(this);
		return true;
	}

	public String getUserId()
	{
		return userId;
	}
	
	public String getAction()
	{
		return action;
	}

}
