/*
 * Requests public live streams by setting its event ID and scheduling itself; it has no payload.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetPublicLiveStreamsCommand extends DallevioCommand {
	
	public GetPublicLiveStreamsCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);		
	}

	public boolean execute() {

		this.setEventID(0x473); // CommandEvent=1139
		service.schedule(this);
		
		return true;
	}

}
