/*
 * Passes a decode control value as param1 of an event command and schedules it; param2 is not set
 * here.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class DecodeCommand extends DallevioCommand {

	private int control;
	public DecodeCommand(ICommandExecutor iCommandExecutor, int control) {
		super(iCommandExecutor, ExecutorType.EVENT);
		this.control = control;
	}

	public boolean execute() {

		this.setEventID(0x4113); // CommandEvent=16659
		setParam1(control);
		
		service.schedule(this);
		
		return true;
	}
}
