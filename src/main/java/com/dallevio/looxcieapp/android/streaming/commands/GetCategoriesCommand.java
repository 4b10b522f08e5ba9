/*
 * Requests the list of categories by setting its event ID and scheduling itself; it has no
 * payload.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetCategoriesCommand extends DallevioCommand {

	public GetCategoriesCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);
		
	}

	public boolean execute() {
		this.setEventID(0x45F); // CommandEvent=1119
		service.schedule(this);
		return true;
	}
}
