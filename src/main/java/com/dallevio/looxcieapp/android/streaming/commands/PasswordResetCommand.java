/*
 * Password reset request for an email ID. execute stamps a fixed event ID and schedules the
 * command, and the address is exposed through getEmailID.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class PasswordResetCommand extends DallevioCommand {
	private String emailID;
	public PasswordResetCommand(ICommandExecutor service, String emailID) {
		super(service);
		this.emailID = emailID;
	}

	public boolean execute() {
		setEventID(40965);
		service.schedule(this);
		return true;
	}
	
	public String getEmailID()
	{
		return emailID;
	}

}
