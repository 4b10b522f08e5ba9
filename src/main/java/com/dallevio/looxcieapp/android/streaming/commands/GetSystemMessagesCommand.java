/*
 * Asks for system messages for a locale and a message ID. execute stamps a fixed event ID and
 * schedules itself, and both inputs are exposed unchanged through getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetSystemMessagesCommand extends DallevioCommand {
	private String locale;
    private String msgId;

	public GetSystemMessagesCommand(ICommandExecutor service, String locale, String msgId) {
		super(service);
		this.locale = locale;
		this.msgId = msgId;
	}


	public boolean execute() {
		setEventID(1114);
		service.schedule(this);
		return true;
	}

	public String getMsgId() {
        return msgId;
    }
	
	public String getLocale() {
		return locale;
	}

	
}
