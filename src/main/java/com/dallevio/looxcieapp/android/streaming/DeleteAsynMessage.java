/*
 * Holds a deletion notice (a user name and a message) received from the server and carries it
 * between Android components. parse fills both fields from a JSON payload. Parcel writing and
 * reading use the order message then userName.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAsynMessage implements Parcelable, Serializable {
	private static final long serialVersionUID = 5224429612493488065L;
	public String userName;	
	public String message;

	public DeleteAsynMessage() {

	}

	/**
	 * Order must match writeToParcel: message first, then userName.
	 */
	private DeleteAsynMessage(Parcel in) {
		message = in.readString();
		userName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeString(userName);
	}

	public static final Parcelable.Creator<DeleteAsynMessage> CREATOR = new Parcelable.Creator<DeleteAsynMessage>() {
		public DeleteAsynMessage createFromParcel(Parcel in) {
			return new DeleteAsynMessage(in);
		}

		public DeleteAsynMessage[] newArray(int size) {
			return new DeleteAsynMessage[size];
		}
	};

	/**
	 * Fills both fields from the Message and UserName keys. Malformed content makes the JSONObject
	 * constructor throw JSONException.
	 */
	public static DeleteAsynMessage parse(String content) throws JSONException {
		DeleteAsynMessage asynMsg = new DeleteAsynMessage();
		JSONObject jsonObj = new JSONObject(content);
		asynMsg.message = JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.Message.getKey());
		asynMsg.userName = JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.UserName.getKey());
		return asynMsg;
	}
}
