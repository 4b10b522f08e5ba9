/*
 * Bundles a push token, a push type and an app version for event 40964. Execute only sets the
 * event ID and schedules, so the three strings are read back through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetClientInfoCommand extends DallevioCommand {
	private String pushToken;
	private String pushType;
	private String appVersion;
	public SetClientInfoCommand(ICommandExecutor service, String pushToken, String pushType, String appVersion) {
		super(service);
		this.pushToken = pushToken;
		this.pushType = pushType;
		this.appVersion = appVersion;
	}
	@Override
	public boolean execute() {
		setEventID(40964);
		service.schedule(this);
		return true;
	}

	public String getPushToken() {
		return pushToken;
	}

	public String getPushType() {
		return pushType;
	}
	public String getAppVersion() {
		return appVersion;
	}


}
