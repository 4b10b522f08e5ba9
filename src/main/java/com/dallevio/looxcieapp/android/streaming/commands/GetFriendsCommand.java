/*
 * Requests the friend list by setting its event ID and scheduling itself; it has no payload.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetFriendsCommand extends DallevioCommand {

	public GetFriendsCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);		
	}

	public boolean execute() {
		this.setEventID(0x8107); // CommandEvent=33031
		service.schedule(this);
		return true;
	}
}
