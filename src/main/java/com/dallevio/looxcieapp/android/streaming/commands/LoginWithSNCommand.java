/*
 * Login request carrying an snid, an auth token, a site and a version string. Unlike
 * LinkWithSNCommand, its constructor takes the version and exposes it. execute stamps a fixed
 * event ID and schedules the command.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class LoginWithSNCommand extends DallevioCommand {
	String snid;
	String authToken;
	String site;
	String version;
	
	public LoginWithSNCommand(ICommandExecutor service, String snid,
			String authToken, String site, String version) {
		super(service);
		this.snid = snid;
		this.authToken = authToken;
		this.site = site;
		this.version = version;
	}

	public boolean execute() {
		setEventID(1122);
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
	
	public String getVersion() {
		return version;
	}
}
