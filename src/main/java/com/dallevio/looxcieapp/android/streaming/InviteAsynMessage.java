/*
 * Holds an invitation received from the server (originator, invited friend, message ID and names)
 * and carries it between Android components. parse fills the fields from JSON through the setters.
 * Only originator, friend and msgID go into a Parcel.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteAsynMessage implements Parcelable, Serializable {
	private static final long serialVersionUID = -9076802900842446543L;
	private String originator;
	private String friend;
	private String msgID;
	private String firstName;
	private String lastName;
	private String type;
	
	
	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public String getOriginator() {
		return originator;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getFriend() {
		return friend;
	}
	
	public void setFirstName(String fname) {
		this.firstName = fname;
	}

	public String getFirstName() {
		return firstName;
	}
	

	public void setLastName(String lname) {
		this.lastName = lname;
	}

	public String getLastName() {
		return lastName;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public InviteAsynMessage() {

	}

	/**
	 * Reads the three parcelled fields in write order. firstName, lastName and type are not
	 * restored and stay null after a Parcel round trip.
	 */
	private InviteAsynMessage(Parcel in) {
		originator = in.readString();
		friend = in.readString();
		msgID = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(originator);
		dest.writeString(friend);
		dest.writeString(msgID);
	}

	public static final Parcelable.Creator<InviteAsynMessage> CREATOR = new Parcelable.Creator<InviteAsynMessage>() {
		public InviteAsynMessage createFromParcel(Parcel in) {
			return new InviteAsynMessage(in);
		}

		public InviteAsynMessage[] newArray(int size) {
			return new InviteAsynMessage[size];
		}
	};

	/**
	 * Reads friend, originator, message ID and both names from their keys. type is never set here
	 * and stays null. Malformed JSON makes the JSONObject constructor throw JSONException.
	 */
	public static InviteAsynMessage parse(String content) throws JSONException {
		InviteAsynMessage asynMsg = new InviteAsynMessage();
		JSONObject jsonObj = new JSONObject(content);
		asynMsg.setFriend(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.Friend.getKey())); 
		asynMsg.setOriginator(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.Originator.getKey())); 
		asynMsg.setMsgID(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.MsgID.getKey())); 
		asynMsg.setFirstName(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.FirstName.getKey())); 
		asynMsg.setLastName(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.LastName.getKey()));
		return asynMsg;
	}
}
