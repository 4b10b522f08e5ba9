/*
 * Sends the given session ID bytes as the command buffer of event 34817 and schedules the command.
 * A null or empty array is passed on without any check here.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetSessionIDCommand extends DallevioCommand {
    private byte[] sessionID;
    public SetSessionIDCommand(ICommandExecutor service, byte[] sessionID) {
        super(service);
        this.sessionID = sessionID;
    }
    @Override
    public boolean execute() {
        setEventID(34817);
        setCommandBuffer(sessionID);
        service.schedule(this);
        return true;
    }
}
