/*
 * Schedules an event command with its event ID and both parameters set to 0, closing the viewer
 * side.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class CloseViewerCommand extends DallevioCommand {

	public CloseViewerCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor, ExecutorType.EVENT);

	}

	public boolean execute() {

		this.setEventID(0x8809); // CommandEvent=34825
		setParam1(0);
		setParam2(0);

		service.schedule(this);
	
		return true;
	}
}
