package com.dallevio.looxcieapp.android.streaming;

/**
 * The user name (email) and password of a login request.
 */
public class LoginInfo {
	private String emailID;
	private String password;

	public String getEmailID() {
		return emailID;
	}
	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
