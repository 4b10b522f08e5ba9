/*
 * Sends a debug-status mode as param1 of an event command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class DebugStatusCommand extends DallevioCommand {

	private int mode=0;
	public DebugStatusCommand(ICommandExecutor iCommandExecutor,int mode) {
		super(iCommandExecutor, ExecutorType.EVENT);
		// The mode is narrowed to 0 or 1: zero stays 0, and any other value, such as 5 or -1,
		// becomes 1.
		if(mode==0)
			this.mode = mode;
		else
			this.mode = 1;
	}

	public boolean execute() {

		this.setEventID(0x4117); // CommandEvent=16663
		setParam1(mode);
		service.schedule(this);
		return false;
	}
}
