/*
 * Requests the live stream list by setting its event ID and scheduling itself; it has no payload.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetLiveStreamListCommand extends DallevioCommand {
	
	public GetLiveStreamListCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);		
	}

	public boolean execute() {

		this.setEventID(0x453); // CommandEvent=1107
		service.schedule(this);
		
		return true;
	}
}
