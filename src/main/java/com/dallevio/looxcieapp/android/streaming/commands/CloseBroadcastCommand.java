/*
 * Schedules an event command with its event ID and both parameters set to 0, closing the broadcast
 * side.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class CloseBroadcastCommand extends DallevioCommand {

	public CloseBroadcastCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor, ExecutorType.EVENT);
	}

	public boolean execute() {

		this.setEventID(0x880a); // CommandEvent=34826
		setParam1(0);
		setParam2(0);
		service.schedule(this);

		return true;
	}
}
