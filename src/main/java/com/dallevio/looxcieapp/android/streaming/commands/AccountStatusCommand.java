/*
 * Asks for account status by setting its event ID and scheduling itself on the service; it carries
 * no parameters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class AccountStatusCommand extends DallevioCommand {
	
	public AccountStatusCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);
	}

	public boolean execute() {

		this.setEventID(0xA003);
		
		service.schedule(this);
		
		return true;
	}	
}
