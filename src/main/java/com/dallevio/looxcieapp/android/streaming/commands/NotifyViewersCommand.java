/*
 * Viewer notification with no parameters. execute stamps a fixed event ID and schedules the
 * command on the executor.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class NotifyViewersCommand extends DallevioCommand {
	
	public NotifyViewersCommand(ICommandExecutor service) {
		super(service);
	}

	public boolean execute() {
		setEventID(1136);
		service.schedule(this);
		return true;
	}
}
