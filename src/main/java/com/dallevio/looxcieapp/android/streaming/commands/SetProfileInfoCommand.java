/*
 * Holds a first name, a last name and a phone number for event 40966. Execute only sets the event
 * ID and schedules, and the values are exposed through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetProfileInfoCommand extends DallevioCommand {
	private String fName;
	private String lName;
	/**
	 * Stored as passed; the number's format is not checked here.
	 */
	private String phNum;
	public SetProfileInfoCommand(ICommandExecutor service, String fName, String lName, String phNum) {
		super(service);
		this.fName = fName;
		this.lName = lName;
		this.phNum = phNum;
	}
	@Override
	public boolean execute() {
		setEventID(40966);
		service.schedule(this);
		return true;
	}

	public String getfName() {
		return fName;
	}
	public String getlName() {
		return lName;
	}
	public String getphNum() {
		return phNum;
	}

}
