/*
 * Builds an event-type command whose two parameters carry a broadcast flag and an audio/video
 * control value, then hands itself to the service scheduler.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class AVControlCommand extends DallevioCommand {

	private int avControl;
	private int bcast;
	
	public AVControlCommand(ICommandExecutor iCommandExecutor, int bcast, int control) {
		super(iCommandExecutor, ExecutorType.EVENT);
		this.avControl = control;
		this.bcast = bcast;
	}

	public boolean execute() {

		this.setEventID(0x8119); // CommandEvent=33049
		this.setParam1(bcast);		// bcast flag
		// The control value from the constructor goes out unchanged as the second parameter.
		this.setParam2(avControl);

		service.schedule(this);
		
		return true;
	}
}
