/*
 * Reports the neonSupported flag as an EVENT. execute writes it to param1 as 1 for true or 0 for
 * false, sets param2 to 0, stamps a fixed event ID and schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class NeonSupportCommand extends DallevioCommand {

	private boolean neonSupported;
    public NeonSupportCommand(ICommandExecutor service, boolean neonSupported) {
		super(service, ExecutorType.EVENT);
		this.neonSupported = neonSupported;
	}

	public boolean execute() {
		setEventID(34851);
		setParam1(neonSupported?1:0);
		setParam2(0);
		service.schedule(this);
		return true;
	}
}
