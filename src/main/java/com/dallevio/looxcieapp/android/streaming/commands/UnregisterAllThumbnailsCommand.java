/*
 * Schedules event 34843 under the EVENT executor type with no payload. UnregisterThumbnailCommand,
 * by contrast, sends one decoded stream ID.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class UnregisterAllThumbnailsCommand extends DallevioCommand {
    public UnregisterAllThumbnailsCommand(ICommandExecutor service) {
        super(service, ExecutorType.EVENT);
    }

    @Override
    public boolean execute() {
        setEventID(34843);
        service.schedule(this);
        return true;
    }
}
