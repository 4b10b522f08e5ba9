/*
 * Request for the user's profile info with no parameters. execute stamps a fixed event ID and
 * schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetUserProfileInfoCommand extends DallevioCommand {
	public GetUserProfileInfoCommand(ICommandExecutor service) {
		super(service);
	}

	public boolean execute() {
		setEventID(1101);
		service.schedule(this);
		return true;
	}
}
