package com.dallevio.looxcieapp.android.streaming;

/**
 * The user name with the old and new (already hashed) passwords of a ChangePassword request.
 */
public class ChangePasswordInfo {
	private String emailID;
	private String oldPassword;
	private String newPassword;

	public String getEmailID() {
		return emailID;
	}
	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public String getNewPassword() {
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
