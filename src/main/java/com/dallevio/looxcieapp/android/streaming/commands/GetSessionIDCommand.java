/*
 * Session ID request whose event ID comes from the caller, not a constant. It is sent with an
 * empty command buffer and scheduled on the executor.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetSessionIDCommand extends DallevioCommand {
    private int eventCode;
    
    public GetSessionIDCommand(ICommandExecutor service, int eventCode) {
		super(service);
		this.eventCode = eventCode;
	}

	public boolean execute() {
    	setEventID(eventCode);
    	setCommandBuffer("");
    	service.schedule(this);
    	return true;
    }

	public int getEventCode()
	{
		return eventCode;
	}
}
