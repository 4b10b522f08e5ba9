/*
 * Requests the viewers of one stream by ID. execute stamps a fixed event ID and schedules the
 * command, and the ID is exposed through getStreamId.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetStreamViewersCommand extends DallevioCommand {
	String streamId;
	
	public GetStreamViewersCommand(ICommandExecutor service, String streamId) {
		super(service);
		this.streamId = streamId;
	}

	public boolean execute() {
		setEventID(1113);
		service.schedule(this);
		return true;
	}

	public String getStreamId() {
		return streamId;
	}
	
}
