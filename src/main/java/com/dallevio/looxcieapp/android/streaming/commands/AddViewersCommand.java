/*
 * Carries email addresses and a stream ID for adding viewers to a stream, sets its event ID and
 * schedules itself on the service, where the getters expose the payload.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

import java.util.Set;

public class AddViewersCommand extends DallevioCommand {

	private Set<String> emailList;
	private String streamId;	
	
	public AddViewersCommand(ICommandExecutor iCommandExecutor, Set<String> emailList, String streamId) {
		super(iCommandExecutor);
		this.emailList = emailList;
		this.streamId = streamId;
	}
	
	public boolean execute() {

		this.setEventID(0x810d); // CommandEvent=33037
		service.schedule(this);
		
		return true;
	}
	
	public String[] getEmailList() {
		// Builds a new array sized to the set; the element order is whatever the set iterates.
		String []emailArr = new String[emailList.size()];
		emailList.toArray(emailArr);
		return emailArr;
	}

	public String getStreamId() {
		return streamId;
	}
}
