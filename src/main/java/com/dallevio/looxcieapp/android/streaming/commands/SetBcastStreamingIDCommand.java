/*
 * Passes a raw stream ID byte array as the command buffer of event 34819 and schedules it. This
 * class keeps the caller's array itself, not a copy.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetBcastStreamingIDCommand extends DallevioCommand {
    private byte[] streamID;

    public SetBcastStreamingIDCommand(ICommandExecutor service, byte[] streamID) {
        super(service);
        this.streamID = streamID;
    }

    @Override
    public boolean execute() {
        setEventID(34819);
        setCommandBuffer(streamID);
        service.schedule(this);
        return true;
    }
}
