/*
 * Holds a contact's status change received from the server, along with the title, ID and URI of a
 * stream, and carries it between Android components. parse builds one from a JSON payload.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactStatusAsynMessage implements Parcelable, Serializable {
	private static final long serialVersionUID = -8066300945893262222L;
	public String message;
	public String username;
	/**
	 * Built from the server's completion code through FriendStatus.getFriendStatus, so it is null
	 * for any code other than 5, 6, 9 or 13.
	 */
	public FriendStatus status;
	public String title;
	public String streamID;
	public String streamURI;
	
	public ContactStatusAsynMessage () {
		
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later field.
	 */
	private ContactStatusAsynMessage(Parcel in) {
		message = in.readString();
		username = in.readString();
		status = FriendStatus.getFriendStatus(in.readInt());
		title = in.readString();
		streamID = in.readString();
		streamURI = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeString(username);
		// Status goes across as its integer code and is converted back on read, so status must be
		// non-null here or getIntValue throws a NullPointerException.
		dest.writeInt(status.getIntValue());
		dest.writeString(title);
		dest.writeString(streamID);
		dest.writeString(streamURI);
	}

	public static final Parcelable.Creator<ContactStatusAsynMessage> CREATOR = new Parcelable.Creator<ContactStatusAsynMessage>() {
        public ContactStatusAsynMessage createFromParcel(Parcel in) {
            return new ContactStatusAsynMessage(in);
        }

        public ContactStatusAsynMessage[] newArray(int size) {
            return new ContactStatusAsynMessage[size];
        }
    };
    
    /**
     * The contact's status is read from the completion code key, not from a separate status key.
     * message is never set by this method and stays null. Malformed JSON makes the JSONObject
     * constructor throw JSONException.
     */
    public static ContactStatusAsynMessage parse(String content) throws JSONException {
    	ContactStatusAsynMessage asynMsg = new ContactStatusAsynMessage();
		JSONObject jsonObj = new JSONObject(content);
		asynMsg.username = JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.UserName.getKey());  
		asynMsg.status = FriendStatus.getFriendStatus(JSONBuilder.getIntValue(jsonObj, JSONBuilder.JsonKey.CompletionCode.getKey()));
		asynMsg.title = JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.Title.getKey());
		asynMsg.streamID = JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.StreamID.getKey());
		asynMsg.streamURI = JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.StreamURI.getKey());
		return asynMsg;
    }
}
