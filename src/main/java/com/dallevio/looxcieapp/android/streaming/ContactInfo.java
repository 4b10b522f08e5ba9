package com.dallevio.looxcieapp.android.streaming;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone-book contact with an email address, sent in the Contacts list of ImportContacts.
 */
public class ContactInfo {
	private String emailId;
	private String firstName;
	private String lastName;

	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Short keys like the rest of the import request; the email is the contact name, of name type
	 * "e". A null name part is left out.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSONBuilder.JsonKey.FN.getKey(), firstName);
		json.put(JSONBuilder.JsonKey.LN.getKey(), lastName);
		json.put(JSONBuilder.JsonKey.CN.getKey(), emailId);
		json.put(JSONBuilder.JsonKey.NT.getKey(), "e");
		return json;
	}
}
