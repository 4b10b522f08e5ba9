/*
 * Sends a new viewer receive buffer size as param1 of event 0x4112 (16658 decimal) under the EVENT
 * executor type, with param2 set to 0.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

/**
 *  this command is used to change viewer recv buffer size
  */
public class SetViewerRecvBufferSize extends DallevioCommand {
    /**
     * Passed unchanged; no lower or upper bound is enforced here.
     */
    private int bufSize;
    public SetViewerRecvBufferSize(ICommandExecutor service, int sz) {
        super(service, ExecutorType.EVENT);
        bufSize = sz;
    }
    @Override
    public boolean execute() {
        setEventID(0x4112);
        setParam1(bufSize);
        setParam2(0);
        service.schedule(this);
        return true;
    }
}
