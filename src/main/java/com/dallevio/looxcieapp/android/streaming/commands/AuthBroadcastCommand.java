/*
 * Holds a device serial number for broadcast authorization, sets its event ID and schedules
 * itself; the executor reads the serial through getSerialNumber.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class AuthBroadcastCommand extends DallevioCommand {

	private String serialNumber;
	
	public AuthBroadcastCommand(ICommandExecutor iCommandExecutor, String serialNumber) {
		super(iCommandExecutor);
		
		this.serialNumber = serialNumber;		
	}

	public boolean execute() {
		this.setEventID(0x810a); // CommandEvent=33034
		service.schedule(this);
		return true;
	}	
	
	public String getSerialNumber() {
		return serialNumber;
	}
}
