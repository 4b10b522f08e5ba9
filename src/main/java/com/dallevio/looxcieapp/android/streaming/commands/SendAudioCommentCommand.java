/*
 * Schedules an audio buffer under the AUDIOCOMMENTEVENT executor type, using the viewer number as
 * the event ID and the length as param2.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SendAudioCommentCommand extends DallevioCommand {
    private int viewer;
    private byte[] audioBuffer;
    /**
     * The length travels in param2, apart from the buffer. The buffer is passed whole and is not
     * trimmed to len.
     */
    private int len;

    public SendAudioCommentCommand(ICommandExecutor service, int viewer,
                                   byte[] audioBuffer,
                                      int len) {
        super(service, ExecutorType.AUDIOCOMMENTEVENT);
        this.viewer = viewer;
        this.audioBuffer = audioBuffer;
        this.len = len;
    }

    @Override
    public boolean execute() {
        setEventID(viewer);
        setCommandBuffer(audioBuffer);
        setParam2(len);
        service.schedule(this);
        return true;
    }


}
