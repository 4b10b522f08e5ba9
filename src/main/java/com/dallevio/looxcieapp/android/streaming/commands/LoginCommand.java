/*
 * Login request carrying a LoginInfo. execute stamps a fixed event ID and schedules the command,
 * and getLoginInfo hands back the same object given to the constructor.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.streaming.LoginInfo;

public class LoginCommand extends DallevioCommand {
	private LoginInfo loginInfo;
	
	public LoginCommand(ICommandExecutor service, LoginInfo info)
	{	
		super(service);
		this.loginInfo = info;
	}
	
	public boolean execute() {
			setEventID(33025);
			service.schedule(this);
			return true;
	}
		
	public LoginInfo getLoginInfo()
	{
		return loginInfo;
	}
}
