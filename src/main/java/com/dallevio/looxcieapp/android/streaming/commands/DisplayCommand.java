/*
 * Sends a display mode as param1 of an event command, with param2 fixed at 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class DisplayCommand extends DallevioCommand {

	private int mode;
	
	public DisplayCommand(ICommandExecutor iCommandExecutor, int mode) {
		super(iCommandExecutor, ExecutorType.EVENT);
		this.mode = mode;
	}

	public boolean execute() {

		this.setEventID(0x8114); // CommandEvent=33044
		setParam1(mode);
		setParam2(0);
		
		service.schedule(this);
		
		return true;
	}
}
