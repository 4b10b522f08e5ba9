/*
 * Schedules event 111 under the EVENT executor type with no buffer, and sets neither param here.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class StopAudioCommand extends DallevioCommand {

	public StopAudioCommand(ICommandExecutor service) {
		super(service, ExecutorType.EVENT);
	}

	@Override
	public boolean execute() {
		setEventID(111);
		service.schedule(this);
		return true;
	}
}
