/*
 * Schedules event 1001 under the EVENT executor type with both params set to 0.
 * SwitchOffCameraCommand is the same except for its event ID.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SwitchOnCameraCommand extends DallevioCommand {

	public SwitchOnCameraCommand(ICommandExecutor service) {
		super(service, ExecutorType.EVENT);
	}

	@Override
	public boolean execute() {
		setEventID(1001);
		setParam1(0);
		setParam2(0);
		service.schedule(this);
		return true;
	}

}
