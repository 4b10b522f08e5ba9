/*
 * Quit request with no parameters. execute stamps a fixed event ID and schedules the command on
 * the executor.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class QuitCommand extends DallevioCommand {
	
	public QuitCommand(ICommandExecutor service) {
		super(service);
	}

	public boolean execute() {
		setEventID(1065);
		service.schedule(this);
		return true;
	}
}
