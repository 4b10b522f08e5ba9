/*
 * Reply to a ping carrying the PingAsynMessage given to the constructor. execute stamps a fixed
 * event ID that differs from PingCommand's and schedules itself, and getPingMessage returns the
 * same message.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.PingAsynMessage;

public class PingReplyCommand extends DallevioCommand {
	private PingAsynMessage pingMsg;
	public PingReplyCommand(ICommandExecutor service, PingAsynMessage pingMsg) {
		super(service);
		this.pingMsg = pingMsg;	
	}

	public boolean execute() {
		setEventID(1063);
		service.schedule(this);
		return true;
	}
	
	public PingAsynMessage getPingMessage()
	{
		return pingMsg;
	}	
}
