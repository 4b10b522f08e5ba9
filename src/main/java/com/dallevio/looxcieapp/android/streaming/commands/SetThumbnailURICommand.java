/*
 * Sends a thumbnail URI string as the command buffer of event 34846 and schedules it.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetThumbnailURICommand extends DallevioCommand {
    private String thumbnailURI;

    public SetThumbnailURICommand(ICommandExecutor service, String thumbnailURI) {
        super(service);
        this.thumbnailURI = "";
        this.thumbnailURI = thumbnailURI;
    }

    @Override
    public boolean execute() {
        setEventID(34846);
        // Uses the String form of setCommandBuffer, as RemoveFriendsCommand does, not the
        // byte-array form used by the stream ID commands.
        setCommandBuffer(thumbnailURI);
        service.schedule(this);
        return true;
    }
}
