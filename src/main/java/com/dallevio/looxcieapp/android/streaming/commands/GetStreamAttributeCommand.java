/*
 * Requests the attributes of one stream by ID. execute stamps a fixed event ID and schedules the
 * command; the ID is kept only in a field.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetStreamAttributeCommand extends DallevioCommand {
	String streamId;
	
	public GetStreamAttributeCommand(ICommandExecutor service, String streamId) {
		super(service);
		this.streamId = streamId;
	}

	public boolean execute() {
		setEventID(1109);
		service.schedule(this);
		return true;
	}

	public String getStreamId() {
		return streamId;
	}
}
