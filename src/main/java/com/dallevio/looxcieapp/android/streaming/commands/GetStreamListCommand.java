/*
 * Carries the filters for a stream list query and schedules itself on the executor with a fixed
 * event ID. The three constructors pick a mode: a time-window query, the same query with a useDb
 * flag and caller ID, or an offset-based page that sets paginate. Fields a constructor skips keep
 * Java defaults, and the mode is read back through isCachable and isPaginate.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetStreamListCommand extends DallevioCommand {
	/**
	 * Both flags are compared with 1, so any other int, including the default 0, reads as false.
	 */
	public static final int		USE_DB	= 1;
	public static final int		PAGINATE	= 1;
	String category;
	String access;
	String type;
	String broadcaster;
	long newerThan;
	long olderThan;
	int limit;
	int useDb;
	String orderBy;
	int offset;
	int paginate;
	int callerID;
	


    String searchKey;
	
	public GetStreamListCommand(ICommandExecutor service, 
			                    String category,
            					String access, 
            					String type, 
            					String broadcaster, 
            					long newerThan, 
            					long olderThan,
                                int limit, 
                                String orderBy, 
                               
                                String searchKey) {
        // Time-window query: useDb, offset, paginate and callerID stay 0, so isCachable and
        // isPaginate both return false.
        super(service);
        this.category = category;
        this.access = access;
        this.type = type;
        this.newerThan = newerThan;
        this.olderThan = olderThan;
        this.limit = limit;
        this.broadcaster = broadcaster;
        this.orderBy = orderBy;
      
        this.searchKey = searchKey;
    }

	
	public GetStreamListCommand(ICommandExecutor service, 
			String category,
			String access, 
			String type, 
			String broadcaster, 
			long newerThan, 
			long olderThan,
            int limit, 
            int useDb, 
            String orderBy,
            int callerID,
            String searchKey) {
		// Caching is on only when useDb equals USE_DB: 1 gives true and 0 gives false. offset
		// stays 0 and paginate stays off.
		super(service);
		this.category = category;
		this.access = access;
		this.type = type;
		this.limit = limit;
		this.broadcaster = broadcaster;
		this.useDb = useDb;
		this.newerThan = newerThan;
		this.olderThan = olderThan;
		this.orderBy = orderBy;
		this.callerID = callerID;
		this.searchKey = searchKey;
    }
	

	/* constructor with pagination - no db needed */
	public GetStreamListCommand(ICommandExecutor service, 
			String category,
			String access, 
			String type, 
			String broadcaster, 			
			int limit, 
			String orderBy,
			int offset,
			int callerID,
			String searchKey
			) {
		// newerThan, olderThan and useDb stay 0, so isCachable returns false while isPaginate
		// returns true.
		super(service);
		this.category = category;
		this.access = access;
		this.type = type;
		this.limit = limit;
		this.broadcaster = broadcaster;
		this.offset = offset;
		this.orderBy = orderBy;
		this.paginate = PAGINATE;
		this.callerID = callerID;
		this.searchKey = searchKey;
	}	

	
	public boolean execute() {
		setEventID(1120);
		service.schedule(this);
		return true;
	}

	public String getCategory() {
		return category;
	}

	public String getAccess() {
		return access;
	}

	/**
	 * Returns the type filter; the inherited getType returns the executor type.
	 */
	public String getStreamType() {
		return type;
	}

	public long getNewerThan() {
		return newerThan;
	}

	public long getOlderThan() {
		return olderThan;
	}

	public int getLimit() {
		return limit;
	}

	public String getBroadcaster() {
		return broadcaster;
	}

	public boolean isCachable()
	{
		return (useDb==USE_DB) ? true : false;
	}
	public boolean isPaginate()
	{
		return (paginate==PAGINATE) ? true : false;
	}
	public int getOffset()
	{
		return offset;
	}

	public String getOrderBy() {
		return orderBy;
	}
	public int getCallerID()
	{
		return callerID;
	} 


    public String getSerachKey() {
        return searchKey;
    }	
}
