/*
 * Sends the throttling switch as param1 of event 34832 under the EVENT executor type, encoding
 * true as 1 and false as 0, with param2 set to 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

/**
 *  command to enable / disable video throttling
  */
public class VideoThrottlingCommand extends DallevioCommand {
    private boolean throttling;
    public VideoThrottlingCommand(ICommandExecutor service, boolean throttling) {
        super(service, ExecutorType.EVENT);
        this.throttling = throttling;
    }
    @Override
    public boolean execute() {
        setEventID(34832);
        setParam1(throttling ? 1 : 0);
        setParam2(0);
        service.schedule(this);
        return true;
    }
}
