/*
 * Uses the caller's byte array itself as the command buffer, stamps a fixed event ID, then
 * schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class PacketDropCommand  extends DallevioCommand {

	private byte[] buff;
	public PacketDropCommand(ICommandExecutor service, byte[] pbuff)
	{
		super(service);
		buff = pbuff;
	}
	
	public boolean execute() {
		setEventID(33809);
		setCommandBuffer(buff);
		service.schedule(this);
		return true;
	}

}
