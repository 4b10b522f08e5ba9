/*
 * Request for replays filtered by category, access, type, broadcaster and a newer/older-than time
 * window, capped by limit and sorted by orderBy. execute stamps a fixed event ID and schedules the
 * command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetReplaysCommand extends DallevioCommand {
	/**
	 * The filters are public fields because the class has no getters.
	 */
	public String category;
	public String access;
	public String type;
	public String broadcaster;
	public long newerThan;
	public long olderThan;
	public int limit;
	public String orderBy;
	
	public GetReplaysCommand(ICommandExecutor service, String category,
            String access, String type, String broadcaster, long newerThan, long olderThan,
            int limit, String orderBy) {
        super(service);
        this.category = category;
        this.access = access;
        this.type = type;
        this.newerThan = newerThan;
        this.olderThan = olderThan;
        this.limit = limit;
        this.broadcaster = broadcaster;
        this.orderBy = orderBy;
    }

	public boolean execute() {
		setEventID(1137);
		service.schedule(this);
		return true;
	}
	
}
