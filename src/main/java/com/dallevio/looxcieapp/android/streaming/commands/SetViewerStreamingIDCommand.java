/*
 * Sends the given stream ID bytes as the command buffer of event 34821 and schedules it.
 * SetBcastStreamingIDCommand does the same under event 34819.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetViewerStreamingIDCommand extends DallevioCommand {
    private byte[] streamID;
    public SetViewerStreamingIDCommand(ICommandExecutor service, byte[] streamID) {
        super(service);
        this.streamID = streamID;
    }
    @Override
    public boolean execute() {
        setEventID(34821);
        setCommandBuffer(streamID);
        service.schedule(this);
        return true;
    }
}
