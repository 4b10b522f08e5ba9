/*
 * Invites friends by a list of user IDs. execute stamps a fixed event ID and schedules the
 * command, and getUUIDList returns the caller's own array, not a copy.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class InviteFriendByUserIdCommand extends DallevioCommand {
	private String uuidList[];
	public InviteFriendByUserIdCommand(ICommandExecutor service, String[] uuidList) {
		super(service);
		this.uuidList = uuidList;
	}

	public boolean execute() {
		setEventID(1106);
		service.schedule(this);
		return true;
	}
	
	public String[] getUUIDList()
	{
		return uuidList;
	}
}
