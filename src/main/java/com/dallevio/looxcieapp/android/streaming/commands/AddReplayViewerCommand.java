/*
 * Carries a set of email addresses, a stream ID and a name type for adding replay viewers, sets
 * its event ID and schedules itself on the service. The executor reads the payload back through
 * the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

import java.util.Set;

public class AddReplayViewerCommand extends DallevioCommand {

	private Set<String> emailList;
	private String streamId;	
	private String nameType;
	public AddReplayViewerCommand(ICommandExecutor iCommandExecutor, Set<String> emailList, String streamId, String nameType) {
		super(iCommandExecutor);
		this.emailList = emailList;
		this.streamId = streamId;
		this.nameType = nameType;
	}
	
	public boolean execute() {
		this.setEventID(0x0457);
		service.schedule(this);
		return true;
	}
	
	public String[] getEmailList() {
		// Copies the set into a new array sized to it, so an empty set gives an empty array, and
		// the order follows the set's iteration order.
		String []emailArr = new String[emailList.size()];
		emailList.toArray(emailArr);
		return emailArr;
	}

	public String getStreamId() {
		return streamId;
	}
	
	public String getNameType() {
		return nameType;
	}

}
