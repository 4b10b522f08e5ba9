/*
 * Schedules event 40962 with a verification type and a code. Execute does not pack them into a
 * buffer; both are read back through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class VerifyCommand extends DallevioCommand {
	private String type;
	private String code;
	public VerifyCommand(ICommandExecutor service, String verifyType, String code) {
		super(service);
		this.type = verifyType;
		this.code = code;
	}
	@Override
	public boolean execute() {
		setEventID(40962);
		service.schedule(this);
		return true;
	}

	public String getVerifyType() {
		return type;
	}
	public String getCode() {
		return code;
	}

}
