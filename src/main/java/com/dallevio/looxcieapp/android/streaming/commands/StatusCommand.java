package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class StatusCommand extends DallevioCommand {

    public StatusCommand(ICommandExecutor service) {
        super(service, ExecutorType.EVENT);
    }
    @Override
    public boolean execute() {
        // send a status event to get the camera status
        setEventID(57347);
        // Only param2 is reset here; param1 is not set by this command.
        setParam2(0);
        service.schedule(this);
        return true;
    }

}
