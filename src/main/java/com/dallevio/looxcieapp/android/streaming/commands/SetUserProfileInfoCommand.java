/*
 * Adds the marketing flag and four address strings to the base profile command's name and phone.
 * execute tags the command with event 1102, hands it to the executor's schedule, and returns true
 * without waiting for any reply. The executor later reads the values through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

/**
 * SetProfileInfoCommand with the marketing-mail flag and the address, scheduled as event 1102.
 * A null field is not sent.
 */
public class SetUserProfileInfoCommand extends SetProfileInfoCommand {
	private String marketing;
	private String city;
	private String state;
	private String zip;
	private String country;

	public SetUserProfileInfoCommand(ICommandExecutor service, String fName, String lName, String phNum, String marketing,
			String city, String state, String zip, String country) {
		// The base constructor keeps the first name, last name and phone number; getpNum reads the
		// phone number back through getphNum.
		super(service, fName, lName, phNum);
		this.marketing = marketing;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
	}

	@Override
	public boolean execute() {
		// The event id must be set before scheduling so that the executor sees 1102 when it
		// handles the command.
		setEventID(1102);
		service.schedule(this);
		return true;
	}

	public String getpNum() {
		return getphNum();
	}
	public String getMarketingSetting() {
		return marketing;
	}
	public String getCity() {
		return city;
	}
	public String getState() {
		return state;
	}
	public String getZip() {
		return zip;
	}
	public String getCountry() {
		return country;
	}
}
