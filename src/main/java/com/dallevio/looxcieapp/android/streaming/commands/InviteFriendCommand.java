/*
 * Invites friends by email address. The caller's array is stored and returned as the same
 * reference, and execute stamps a fixed event ID and schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class InviteFriendCommand extends DallevioCommand {
	private String emailList[];
	
	public InviteFriendCommand(ICommandExecutor service, String[] emailList) {
		super(service);
		this.emailList = emailList;
		
	}

	public boolean execute() {
		setEventID(33029);
		service.schedule(this);
		return true;
	}
	
	public String[] getEmailList()
	{
		return emailList;
	}
}
