/*
 * Sends a lip-sync setting as param1 of an event command, with param2 fixed at 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class BestLipSyncCommand extends DallevioCommand {

	private int sync;
	public BestLipSyncCommand(ICommandExecutor iCommandExecutor, int sync) {
		super(iCommandExecutor, ExecutorType.EVENT);
		this.sync = sync;
	}

	public boolean execute() {

		this.setEventID(0x8406); // CommandEvent=33798
		
		// The order of these checks maps 1 to 0 and 2 to 1; swapped, an input of 2 would become 1
		// and then 0. Any other value passes through unchanged.
		if(sync==1)
			sync=0;
		
		if(sync==2)
			sync=1;
		
		setParam1(sync);
		setParam2(0);

		service.schedule(this);
		return true;
	}
}
