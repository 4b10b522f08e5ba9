/*
 * Requests info by setting its event ID and scheduling itself; no parameters are set.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetInfoCommand extends DallevioCommand {

	public GetInfoCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);
	}

	public boolean execute() {

		this.setEventID(0xa001 /*CommandEvent*/); 

		service.schedule(this);
		
		return true;
	}
}
