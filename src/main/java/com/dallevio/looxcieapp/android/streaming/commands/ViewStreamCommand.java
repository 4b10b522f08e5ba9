/*
 * Schedules event 33039 to view the given stream. The stream ID is not packed into a buffer but is
 * exposed through getStreamId.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ViewStreamCommand extends DallevioCommand {
	private String streamId;
	public ViewStreamCommand(ICommandExecutor service, String streamId) {
		super(service);
		this.streamId = streamId;
	}

	@Override
	public boolean execute() {
		setEventID(33039);
		service.schedule(this);
		return true;
	}

	public String getStreamId() {
		return streamId;
	}

}
