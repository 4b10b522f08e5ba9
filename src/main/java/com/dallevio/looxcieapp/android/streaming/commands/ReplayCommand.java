/*
 * Schedules a command under the EVENT executor type with an event ID chosen by the caller, param1
 * fixed at 1 and param2 at 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ReplayCommand extends DallevioCommand {
    private int eventCode;

    public ReplayCommand(ICommandExecutor service, int event) {
        super(service, ExecutorType.EVENT);
        eventCode = event;
    }
    @Override
    public boolean execute() {
        setEventID(eventCode);
        setParam1(1);
        setParam2(0);
        service.schedule(this);
        return true;
    }
}
