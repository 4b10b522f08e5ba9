/*
 * Wraps a UserInfo in a command that, when executed, tags itself with event ID 33024 and passes
 * itself to the executor's schedule method.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.UserInfo;
import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class RegisterCommand extends DallevioCommand {
    /**
     * Kept only for getUserInfo; execute does not copy it into a buffer or params.
     */
    private UserInfo info;
    public RegisterCommand(ICommandExecutor service, UserInfo info) {
        super(service);
        this.info = info;

    }
    @Override
    public boolean execute() {
        setEventID(33024);
        service.schedule(this);
        return true;
    }

    public UserInfo getUserInfo() {
        return info;
    }
}
