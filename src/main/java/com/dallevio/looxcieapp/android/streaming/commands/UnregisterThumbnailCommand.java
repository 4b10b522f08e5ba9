/*
 * Decodes a Base64 stream ID and sends the raw bytes as the command buffer of event 34842.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.util.Base64Coder;

public class UnregisterThumbnailCommand extends DallevioCommand {
    private String streamID;

    public UnregisterThumbnailCommand(ICommandExecutor service, String streamID) {
        super(service);
        this.streamID = streamID;
    }

    @Override
    public boolean execute() {
        setEventID(34842);
        // Unlike RegisterThumbnailCommand, this sends the whole decoded array, not a fixed 16
        // bytes.
        byte[] streamIDByte = Base64Coder.decode(streamID);
        setCommandBuffer(streamIDByte);
        service.schedule(this);
        return true;
    }

}
