/*
 * Builds one flat byte buffer that pairs a thumbnail stream URI with a binary stream ID, then
 * schedules it under event ID 34841.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.util.Base64Coder;

public class RegisterThumbnailCommand extends DallevioCommand {
    private String streamURI, streamID;

    public RegisterThumbnailCommand(ICommandExecutor service,
                                    String streamURI, String streamID) {
        super(service);
        this.streamURI = streamURI;
        this.streamID = streamID;
    }

    @Override
    public boolean execute() {
        setEventID(34841);
        byte[] streamIDByte = Base64Coder.decode(streamID); //organize the data as a single array without use of JSON
        // The buffer holds the URI bytes first, then exactly 16 ID bytes. For a 10-character URI
        // the buffer is 26 bytes: the URI fills 0..9 and the ID fills 10..25.
        int uriLength = streamURI.length();
        byte[] cmd = new byte[uriLength + 16];
        System.arraycopy(streamURI.getBytes(), 0, cmd, 0, uriLength);
        // The Base64-decoded ID must hold at least 16 bytes or arraycopy throws; any bytes past
        // the 16th are dropped.
        System.arraycopy(streamIDByte, 0, cmd, uriLength, 16);
        setCommandBuffer(cmd);
        service.schedule(this);
        return true;
    }

}
