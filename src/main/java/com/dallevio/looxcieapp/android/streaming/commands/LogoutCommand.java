/*
 * Logout request with no parameters. execute stamps a fixed event ID and schedules the command on
 * the executor.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class LogoutCommand extends DallevioCommand {
	public LogoutCommand(ICommandExecutor service)
	{	
		super(service);
	}
	
	public boolean execute() {
			setEventID(33041);
			service.schedule(this);
			return true;
	}
}
