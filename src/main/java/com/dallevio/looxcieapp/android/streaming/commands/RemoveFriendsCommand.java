/*
 * Turns an email list and a username into JSON via JSONBuilder, stores that text as the command
 * buffer under event ID 33030, and schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import org.json.JSONException;

public class RemoveFriendsCommand extends DallevioCommand {
	private String[] emailList;
	private String username;
	public RemoveFriendsCommand(ICommandExecutor service, String[] emailList, String username) {
		super(service);
		this.emailList = emailList;
		this.username = username;
	}
	@Override
	public boolean execute() {
		// The event ID and buffer are set only after the JSON is built. On a JSONException,
		// showError runs and nothing is scheduled, but execute still returns true.
		try { 
			String commandBuffer = JSONBuilder.buildJsonRemoveFriends(emailList, username);
			setEventID(33030);
			setCommandBuffer(commandBuffer);
			service.schedule(this);
		} catch (JSONException e) {
			showError(e);
		}
		return true;
	}

	public String[] getEmailList() {
		return emailList;
	}

}
