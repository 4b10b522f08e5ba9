/*
 * Schedules a command whose event ID the caller chooses, with no buffer or params set. Unlike
 * ReplayCommand, it uses the one-argument base constructor rather than ExecutorType.EVENT.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ViewerTimerCommand extends DallevioCommand {
    private int eventCode;
    public ViewerTimerCommand(ICommandExecutor service, int eventCode) {
        super(service);
        this.eventCode = eventCode;
    }

    @Override
    public boolean execute() {
        setEventID(eventCode);
        service.schedule(this);
        return true;
    }
}
