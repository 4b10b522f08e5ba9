/*
 * Schedules an event command with the viewer value as param1 and the interval as param2.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class DiagIntervalCommand extends DallevioCommand {

	private int interval;
	private int viewer;

	/**
	 * The constructor takes viewer before interval, the same order execute places them into param1
	 * and param2.
	 */
	public DiagIntervalCommand(ICommandExecutor iCommandExecutor, int viewer, int interval) {
		super(iCommandExecutor, ExecutorType.EVENT);
		this.interval = interval;
		this.viewer = viewer;
	}

	public boolean execute() {
		this.setEventID(0x8405); // CommandEvent=33797
		setParam1(viewer);
		setParam2(interval);

		service.schedule(this);
		
		return true;
	}
}
