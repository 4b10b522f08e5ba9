/*
 * Holds one contact entry that is filled in through its setters. Only the contact name, name type,
 * first name, user name and last name have getters here. Source, status and contact data can be
 * set but are not read back by any method in this class.
 */
package com.dallevio.looxcieapp.android.streaming;

/**
 * One entry of an ImportContacts reply: a contact found in the phone book, Facebook or Twitter.
 * nameType "f" is Facebook, "t" Twitter.
 */
public class ImportContact {
	private String source;
	private String status;
	private String contactData;
	private String contactName;
	private String nameType;
	private String firstName;
	private String userName;
	private String lastName;

	public void setSource(String source) {
		this.source = source;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setContactData(String contactData) {
		this.contactData = contactData;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getNameType() {
		return nameType;
	}
	public void setNameType(String nameType) {
		this.nameType = nameType;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
