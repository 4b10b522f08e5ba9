/*
 * Open request for a URI that is kept in a field and read through getUri. execute stamps a fixed
 * event ID and schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class OpenCommand extends DallevioCommand {
	private String uri;
	public OpenCommand(ICommandExecutor service, String uri) {
		super(service);
		this.uri = uri;
	}

	public boolean execute() {
		setEventID(57344);
		service.schedule(this);
		return true;
	}

	public String getUri()
	{
		return uri;
	}


}
