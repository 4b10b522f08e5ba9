/*
 * Requests a page of contacts for a username and contact type, sets its event ID and schedules
 * itself. The limit and offset define the page, and the executor reads all four values back
 * through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetAllContactsCommand extends DallevioCommand {

	private int limit;
	private int offset;
	private String contactType;
	private String username;
	
	/**
	 * The constructor takes username, contact type, limit, offset; keep this order in mind, since
	 * the last two are both ints and the compiler will not catch a swap.
	 */
	public GetAllContactsCommand(ICommandExecutor iCommandExecutor, String username, String contactType, int limit, int offset) {
		super(iCommandExecutor);
		
		this.username = username;
		this.contactType = contactType;
		this.limit = limit;
		this.offset = offset;
	}

	public boolean execute() {
		
		this.setEventID(0x8120); // CommandEvent=33056
		service.schedule(this);
		
		return true;
	}

	public String getUsername() {
		return username;
	}
	
	public String getContactType() {
		return contactType;
	}	
	
	public int getLimit() {
		return limit;
	}
	
	public int getOffset() {
		return offset;
	}	
}
