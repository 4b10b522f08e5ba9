/*
 * Opens a broadcaster on a stream URI. execute copies the URI into the command buffer as
 * default-charset bytes, stamps a fixed event ID and schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class OpenBroadcasterCommand extends DallevioCommand {
	private String streamURI;
	
	public OpenBroadcasterCommand(ICommandExecutor service, String streamURI) {
		super(service);
		this.streamURI = streamURI;
	}

	public boolean execute() {
		setEventID(34824);
		setCommandBuffer(streamURI);
		service.schedule(this);
		return true;
	}
	
}
