/*
 * Requests the device's clip list with an event command whose two parameters are both 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetDeviceClipsCommand extends DallevioCommand {

	public GetDeviceClipsCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor, ExecutorType.EVENT);
	}

	public boolean execute() {

		this.setEventID(0x407); // CommandEvent=1031
		setParam1(0);
		setParam2(0);

		service.schedule(this);
		
		return true;
	}
}
