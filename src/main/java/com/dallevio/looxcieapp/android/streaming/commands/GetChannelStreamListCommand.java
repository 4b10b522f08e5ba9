/*
 * Requests a page of channel streams filtered by category, access, type and broadcaster and sorted
 * by orderBy. The filters sit in public fields, not getters, for the executor to read.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetChannelStreamListCommand extends DallevioCommand {

	public String category;
	public String type;
	public String access;
	public int limit;
	public String broadcaster;
	public int offset;
	public String orderBy;
	
	/**
	 * Argument order differs from the field order: access comes before type, and offset before
	 * limit, so a swap of either pair compiles silently.
	 */
	public GetChannelStreamListCommand(ICommandExecutor iCommandExecutor, String category, String access, String type, String broadcaster, int offset, int limit, String orderBy) {
		super(iCommandExecutor);
		
		this.category = category;
		this.access = access;
		this.type = type;
		this.limit = limit;
		this.broadcaster = broadcaster;
		this.offset = offset;
		this.orderBy = orderBy;
	}

	public boolean execute() {
		this.setEventID(0x474); // CommandEvent=1140
		service.schedule(this);
		return true;
	}
}
