/*
 * Link request carrying an snid, an auth token and a site. execute stamps a fixed event ID and
 * schedules itself, and the three values are exposed through getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class LinkWithSNCommand extends DallevioCommand {
	String snid;
	String authToken;
	String site;
	String version;
	
	public LinkWithSNCommand(ICommandExecutor service, String snid,
            String authToken, String site) {
        super(service);
        this.snid = snid;
        this.authToken = authToken;
        this.site = site;
    }

	public boolean execute() {
		setEventID(1125);
		service.schedule(this);
		return true;
	}

	public String getSNID() {
		return snid;
	}	
	
	public String getAuthToken() {
		return authToken;
	}	
	
	public String getSite() {
		return site;
	}
	
	
}
