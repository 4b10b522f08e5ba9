/*
 * Schedules event 1105 with a search key. The key is not put in a buffer or param; it is exposed
 * through getKey.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SearchFriendCommand extends DallevioCommand {
	private String key;
	public SearchFriendCommand(ICommandExecutor service, String key) {
		super(service);
		this.key = key;
	}

	@Override
	public boolean execute() {
		setEventID(1105);
		service.schedule(this);
		return true;
	}

	public String getKey() {
		return key;
	}

}
