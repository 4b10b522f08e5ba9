/*
 * Sends a volume level as param1 through the VOLUMEEVENT executor type; execute sets no event ID
 * before scheduling.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class AudioVolumeCommand extends DallevioCommand {

	private int volume;

	public AudioVolumeCommand(ICommandExecutor iCommandExecutor, int volume) {
		super(iCommandExecutor, ExecutorType.VOLUMEEVENT);
		this.volume = volume;
	}

	public boolean execute() {

		setParam1(volume);
		this.service.schedule(this);
		return true;
	}
}
