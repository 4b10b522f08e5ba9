/*
 * Answers a friend invitation: the action string in InviteFriendRespondInfo selects one of three
 * event IDs, and the command then schedules itself. The executor reads the same info back through
 * getInfo.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.InviteFriendRespondInfo;

public class FriendAcceptCommand extends DallevioCommand {
	
	private InviteFriendRespondInfo info;
	
	public FriendAcceptCommand(ICommandExecutor iCommandExecutor, InviteFriendRespondInfo info) {
		super(iCommandExecutor);
		
		this.info = info;
	}

	public boolean execute() {
		
		// Matching is exact and case-sensitive on "accept", "deny" or "spam"; any other action
		// sets no event ID here, yet the command is still scheduled.
		if (info.getAction().equals("accept"))
			this.setEventID(0x8108); // CommandEvent=33032
		else if (info.getAction().equals("deny"))
			this.setEventID(0x8109); // CommandEvent=33033
		else if (info.getAction().equals("spam"))
			this.setEventID(0x8116); // CommandEvent=33046
	
		service.schedule(this);
		
		return true;
	}

	public InviteFriendRespondInfo getInfo() {
		return info;
	}	
	
}
