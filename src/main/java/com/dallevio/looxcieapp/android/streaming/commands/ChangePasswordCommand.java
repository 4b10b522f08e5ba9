/*
 * Wraps a ChangePasswordInfo payload, sets the password-change event ID and schedules itself; the
 * executor reads the payload back through getInfo.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ChangePasswordInfo;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ChangePasswordCommand extends DallevioCommand {

	private ChangePasswordInfo info;
	
	public ChangePasswordCommand(ICommandExecutor iCommandExecutor, ChangePasswordInfo info) {
		super(iCommandExecutor);
		this.info = info;
	}

	public boolean execute() {
		this.setEventID(0x8102);
		service.schedule(this);
		return true;
	}

	public ChangePasswordInfo getInfo() {
		return info;
	}
	
}
