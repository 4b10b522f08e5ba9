/*
 * Schedules event 1002 under the EVENT executor type with both params set to 0. It differs from
 * SwitchOnCameraCommand only in the event ID.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SwitchOffCameraCommand extends DallevioCommand {

	public SwitchOffCameraCommand(ICommandExecutor service) {
		super(service, ExecutorType.EVENT);
	}

	@Override
	public boolean execute() {
		setEventID(1002);
		setParam1(0);
		setParam2(0);
		service.schedule(this);
		return true;
	}

}
