/*
 * Sends chat text as the String command buffer of event 16644 and schedules it; no length or
 * empty-text check is done here.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class ViewerTextChatCommand extends DallevioCommand {
    private String chatText;
    public ViewerTextChatCommand(ICommandExecutor service, String chatText) {
        super(service);
        this.chatText = chatText;
    }
    @Override
    public boolean execute() {
        setEventID(16644);
        setCommandBuffer(chatText);
        service.schedule(this);
        return true;
    }
}
