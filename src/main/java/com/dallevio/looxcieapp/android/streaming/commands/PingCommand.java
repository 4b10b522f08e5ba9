/*
 * Ping aimed at a target user. execute stamps a fixed event ID and schedules the command, and the
 * target is read back through getTargetUser.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class PingCommand extends DallevioCommand {
	private String targetUser;
	public PingCommand(ICommandExecutor service, String targetUser) {
		super(service);
		this.targetUser = targetUser;
		
	}

	public boolean execute() {
		setEventID(1061);
		service.schedule(this);
		return true;
	}
	
	public String getTargetUser()
	{
		return targetUser;
	}

}
