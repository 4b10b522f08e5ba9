package com.dallevio.looxcieapp.android.streaming;

/**
 * The answer to a friend invitation: action "accept", "deny" or "spam", the answering friend, the
 * invitation's message id and its originator.
 */
public class InviteFriendRespondInfo {
	private String action;
	private String friend;
	private String msgID;
	private String originator;

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getFriend() {
		return friend;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getOriginator() {
		return originator;
	}
	public void setOriginator(String originator) {
		this.originator = originator;
	}
}
