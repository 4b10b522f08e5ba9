/*
 * Sends an AppInfo, held in a public field with no getter, under a fixed event ID scheduled on the
 * executor.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.AppInfo;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class MobileTrackCommand extends DallevioCommand {
	
	public AppInfo info;
	
	public MobileTrackCommand(ICommandExecutor service, AppInfo info) {
		super(service);
		this.info = info;
	}

	public boolean execute() {
		setEventID(1141);
		service.schedule(this);
		return true;
	}
}
