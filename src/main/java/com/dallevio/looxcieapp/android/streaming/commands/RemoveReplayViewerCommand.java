/*
 * Holds a set of viewer emails, a stream ID and a name type, and schedules event 1112. The data is
 * read back only through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

import java.util.Set;

public class RemoveReplayViewerCommand extends DallevioCommand {

	private Set<String> emailList;
	private String streamId, nameType;
	
	public RemoveReplayViewerCommand(ICommandExecutor service, Set<String> emailList, String streamId, String nameType) {
		super(service);
		this.emailList = emailList;
		this.streamId = streamId;
		this.nameType = nameType;
	}

	@Override
	public boolean execute() {
		setEventID(1112);
		service.schedule(this);
		return true;
	}

	/**
	 * Copies the set into a new array of the same size. The order follows the Set's iteration
	 * order, and an empty set gives an empty array.
	 */
	public String[] getEmailList() {
		String[] list = new String[emailList.size()];
		emailList.toArray(list);
		return list;
	}

	public String getStreamId() {
		return streamId;
	}

	public String getNameType() {
		return nameType;
	}

}
