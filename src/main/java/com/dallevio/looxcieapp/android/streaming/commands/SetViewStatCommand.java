/*
 * Schedules event 1142 for a viewed stream. The stream ID and viewed duration are public fields,
 * not getters, and are not copied into a buffer or param.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetViewStatCommand extends DallevioCommand {
	public String streamID;
	public int viewedDuration;
	public SetViewStatCommand(ICommandExecutor service, String streamID, int duration) {
		super(service);
		this.streamID = streamID;
		this.viewedDuration = duration;
	}
	@Override
	public boolean execute() {
		setEventID(1142);
		service.schedule(this);
		return true;
	}

}
