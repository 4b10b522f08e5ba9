/*
 * Schedules an event command with its event ID set and both parameters zeroed.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class CloseCommand extends DallevioCommand {

	public CloseCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor, ExecutorType.EVENT);
	}

	public boolean execute() {

		this.setEventID(0xe001); // CommandEvent=57345
		setParam1(0);
		setParam2(0);
		service.schedule(this);
	
	
		return true;
	}
}
