/*
 * Requests a page of Facebook friends with limit, offset, sort field and sort direction, then
 * schedules itself. The executor reads each value through its getter.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetFacebookFriendListCommand extends DallevioCommand {

	private int limit;
	private int offset;
	private String orderBy;
	private String ascending;
	
	public GetFacebookFriendListCommand(ICommandExecutor iCommandExecutor, int limit, int offset, String orderBy, String ascending) {
		super(iCommandExecutor);
		
		this.limit = limit;
		this.offset = offset;
		this.orderBy = orderBy;
		this.ascending = ascending;
	}

	public boolean execute() {

		this.setEventID(0x464); // CommandEvent=1124
		service.schedule(this);
		
		return true;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Returns the orderBy field; the sort direction is the separate string returned by
	 * getAscending.
	 */
	public String getOrder() {
		return orderBy;
	}

	public String getAscending() {
		return ascending;
	}
	
}
