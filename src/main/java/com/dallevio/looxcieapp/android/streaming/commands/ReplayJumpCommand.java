/*
 * Sends the requested playback position as param1 of event 34836 under the EVENT executor type,
 * with param2 set to 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

/**
 *  command to jump to a new position during playback
 */
public class ReplayJumpCommand extends DallevioCommand {
    /**
     * Passed unchanged as param1; no range check is done here.
     */
    private int position;
    public ReplayJumpCommand(ICommandExecutor service, int position) {
        super(service, ExecutorType.EVENT);
        this.position = position;
    }

    @Override
    public boolean execute() {
        setEventID(34836);
        setParam1(position);
        setParam2(0);
        service.schedule(this);
        return true;
    }
}
