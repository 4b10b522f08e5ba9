/*
 * Headset status query sent as an EVENT. execute sets a fixed event ID, zeroes both parameters and
 * schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class HeadsetStatusCommand extends DallevioCommand {
	public HeadsetStatusCommand(ICommandExecutor service)
	{
		super(service, ExecutorType.EVENT);
	}
	
	public boolean execute() {
		setEventID(1018);
		setParam1(0);
		setParam2(0);
		service.schedule(this);
		return true;
	}
}
