/*
 * Schedules event 33040 to stop viewing a stream. It carries the stream ID, a by-system flag and a
 * viewed duration, and each is exposed only through a getter.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class StopViewStreamCommand extends DallevioCommand {
    private String streamId;
    /**
     * The false initializer is always replaced by the constructor argument.
     */
    private boolean isBySystem = false;
    private int duration;
    public StopViewStreamCommand(ICommandExecutor service, String streamId, boolean bySystem, int duration) {
        super(service);
        this.streamId = streamId;
        this.isBySystem = bySystem;
        this.duration = duration;
    }

    @Override
    public boolean execute() {
        setEventID(33040);
        service.schedule(this);
        return true;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean getBySystemFlag() {
        return isBySystem;
    }

    public int getDuration() {
        return duration;
    }
}
