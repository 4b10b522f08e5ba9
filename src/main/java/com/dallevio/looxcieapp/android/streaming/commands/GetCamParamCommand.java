/*
 * Requests camera parameters with an event command whose two parameters are both 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetCamParamCommand extends DallevioCommand {

	public GetCamParamCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor, ExecutorType.EVENT);
	}

	public boolean execute() {

		this.setEventID(0x401 /*CommandEvent*/); 
		setParam1(0);
		setParam2(0);

		service.schedule(this);
		
		return true;
	}
}
