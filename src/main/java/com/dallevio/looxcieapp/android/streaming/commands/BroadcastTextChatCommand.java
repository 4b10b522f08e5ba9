/*
 * Sends a line of chat text to a broadcast by placing it in the command buffer before scheduling.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class BroadcastTextChatCommand extends DallevioCommand {

	private String chatText;

	public BroadcastTextChatCommand(ICommandExecutor iCommandExecutor, String chatText) {
		super(iCommandExecutor);
		this.chatText = chatText;
	}

	public boolean execute() {
	
		this.setEventID(0x4103); // CommandEvent=16643		
		// The text must be in the buffer before schedule is called, or the scheduled command
		// carries no message.
		this.setCommandBuffer(chatText);
		service.schedule(this);
		return true;
	}
}
