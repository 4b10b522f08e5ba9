/*
 * Collects one stream's attributes (like count, comment, title, status, category and access) for
 * event 1108. Execute only sets the ID and schedules, and the values are read back through the
 * getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetStreamAttributeCommand extends DallevioCommand {
	private String streamId;
	private String title;
	private String status;
	private String comment;
	private String category;
	private String access;
	private int like;
	/**
	 * The parameter order differs from the field order: like, comment, title, status, streamId,
	 * category, access. Callers must follow this order, because most arguments are Strings and a
	 * swapped pair still compiles.
	 */
	public SetStreamAttributeCommand(ICommandExecutor service,
			int like,
			String comment,
			String title,
			String status,
			String streamId,
			String category,
			String access) {
		super(service);
		this.title = title;
		this.streamId = streamId;
		this.like = like;
		this.status = status;
		this.comment = comment;
		this.category = category;
		this.access = access;
	}
	@Override
	public boolean execute() {
		setEventID(1108);
		service.schedule(this);
		return true;
	}
	public int getLike() {
		return like;
	}
	public String getComment() {
		return comment;
	}
	public String getTitle() {
		return title;
	}
	public String getStatus() {
		return status;
	}
	
	public String getStreamId() {
		return streamId;
	}
	public String getCategory() {
		return category;
	}
	public String getAccess() {
		return access;
	}
}
