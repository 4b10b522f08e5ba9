package com.dallevio.looxcieapp.android.streaming;

import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;

/**
 * The <code>ICommandExecutor</code> is the API that a client can use to schedule commands for execution.
 */
public interface ICommandExecutor {
	/**
	 * Hands a command to the executor for later execution.
	 */
	public void schedule(DallevioCommand command);

}
