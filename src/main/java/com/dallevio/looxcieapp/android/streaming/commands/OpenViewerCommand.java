/*
 * Opens a viewer on a stream URI. execute puts the URI's default-charset bytes in the command
 * buffer, stamps a fixed event ID and schedules itself.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class OpenViewerCommand extends DallevioCommand {
	private String streamURI;
	public OpenViewerCommand(ICommandExecutor service, String streamURI) {
		super(service);
		this.streamURI = streamURI;	
	}

	public boolean execute() {
		setEventID(34823);
		setCommandBuffer(streamURI);
		service.schedule(this);
		return true;
	}

}
