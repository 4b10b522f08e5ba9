/*
 * Requests friend-invite messages of one kind, selected by a one-letter type code, and schedules
 * itself under one event ID for all kinds. The executor reads the code through getMsgType.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetInviteMessagesCommand extends DallevioCommand {

	// R = received friend requests S = sent friend requests A = accepted friend requests
	
	public static final String MESSAGE_TYPE_ACCEPT = "A";
	public static final String MESSAGE_TYPE_RECEIVED = "R";
	public static final String MESSAGE_TYPE_SEND = "S";
	
	private String msgType;
	
	/**
	 * The type is stored as given without checking it against the three constants, so callers
	 * should pass one of them.
	 */
	public GetInviteMessagesCommand(ICommandExecutor iCommandExecutor, String messageType) {
		super(iCommandExecutor);
		
		msgType = messageType;
	}

	public boolean execute() {

		this.setEventID(0x8118); // CommandEvent=33048
		service.schedule(this);
		
		return true;
	}

	public String getMsgType() {
		return msgType;
	}

}
