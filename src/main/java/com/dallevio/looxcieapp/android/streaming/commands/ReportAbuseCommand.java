/*
 * Carries a stream ID, a reason and a time for event 1123. Execute only sets the ID and schedules,
 * so the three strings are exposed only through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ReportAbuseCommand extends DallevioCommand {
	private String streamId;
	private String reason;
	/**
	 * Stored as given; no parsing or format check is done here.
	 */
	private String time;
	public ReportAbuseCommand(ICommandExecutor service,
			String streamId,
			String reason,
			String time
			) {
		super(service);
		this.streamId = streamId;
		this.reason = reason;
		this.time = time;
	}

	@Override
	public boolean execute() {
		setEventID(1123);
		service.schedule(this);
		return true;
	}

	
	public String getStreamId() {
		return streamId;
	}

	public String getReason() {
		return reason;
	}

	public String getTime() {
		return time;
	}

}
