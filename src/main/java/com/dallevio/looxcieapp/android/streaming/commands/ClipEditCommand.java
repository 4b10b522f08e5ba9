/*
 * execute returns true without setting an event ID or scheduling anything.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ClipEditCommand extends DallevioCommand {

	public ClipEditCommand(ICommandExecutor iCommandExecutor) {
		super(iCommandExecutor);		
	}

	public boolean execute() {
		return true;
	}

}
