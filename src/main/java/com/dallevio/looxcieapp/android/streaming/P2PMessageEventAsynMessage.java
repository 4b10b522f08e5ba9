package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventP2PMessage payload: the sending user and the action in its Data object ("CameraOn",
 * "CameraOff", "AckOKCamOn", "AckOKCamOff" or "AckNotOK"), as P2PMessage sends them.
 */
public class P2PMessageEventAsynMessage implements Parcelable, Serializable {
	private String userName;
	private String action;
	private static final long serialVersionUID = 5160829046518117323L;

	public P2PMessageEventAsynMessage() {}

	private P2PMessageEventAsynMessage(Parcel in) {
		userName = in.readString();
		action = in.readString();
	}

	public String getUserName() {
		return userName;
	}

	public String getAction() {
		return action;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(action);
	}

	public static final Parcelable.Creator<P2PMessageEventAsynMessage> CREATOR = new Parcelable.Creator<P2PMessageEventAsynMessage>() {
		public P2PMessageEventAsynMessage createFromParcel(Parcel in) {
			return new P2PMessageEventAsynMessage(in);
		}
		public P2PMessageEventAsynMessage[] newArray(int size) {
			return new P2PMessageEventAsynMessage[size];
		}
	};

	/**
	 * Throws JSONException if the text is not a JSON object or has no Data object.
	 */
	public static P2PMessageEventAsynMessage parse(String jsonString) throws JSONException {
		P2PMessageEventAsynMessage p2pMsg = new P2PMessageEventAsynMessage();
		JSONObject json = new JSONObject(jsonString);
		p2pMsg.userName = JSONBuilder.getValue(json, JSONBuilder.JsonKey.UserName.getKey());
		p2pMsg.action = JSONBuilder.getValue(json.getJSONObject(JSONBuilder.JsonKey.Data.getKey()), JSONBuilder.JsonKey.Action.getKey());
		return p2pMsg;
	}
}
