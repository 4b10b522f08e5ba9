/*
 * Carries the originator and three timestamp strings of a ping; DallevioAsynMessage builds one
 * through parse for both the Ping and PingReply commands and sends it on as a Parcel.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PingAsynMessage implements Parcelable, Serializable{
	public String originator;
	public String timestamp1;
	public String timestamp2;
	public String timestamp3;
	public PingAsynMessage(){};
	private static final long serialVersionUID = -3007802103942479071L;
	
	private PingAsynMessage(Parcel in) {
		// Reads the four strings in the order writeToParcel writes them, so the two must change
		// together.
		originator = in.readString();
		timestamp1 = in.readString();
		timestamp2 = in.readString();
		timestamp3 = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(originator);
		dest.writeString(timestamp1);
		dest.writeString(timestamp2);
		dest.writeString(timestamp3);
	}
	
	public static final Parcelable.Creator<PingAsynMessage> CREATOR = new Parcelable.Creator<PingAsynMessage>() {
		public PingAsynMessage createFromParcel(Parcel in) {
			return new PingAsynMessage(in);
		}
		public PingAsynMessage[] newArray(int size) {
			return new PingAsynMessage[size];
		}
	};
	
	public static PingAsynMessage parse(String jsonString) throws JSONException{
		PingAsynMessage pingMsg = new PingAsynMessage();
		// All four values sit at the top level of the JSON object; a string that cannot be parsed
		// throws JSONException to the caller.
		JSONObject json = new JSONObject(jsonString);
		pingMsg.originator = JSONBuilder.getValue(json, JSONBuilder.JsonKey.Originator.getKey());
		pingMsg.timestamp1 = JSONBuilder.getValue(json, JSONBuilder.JsonKey.TS1.getKey());
		pingMsg.timestamp2 = JSONBuilder.getValue(json, JSONBuilder.JsonKey.TS2.getKey());
		pingMsg.timestamp3 = JSONBuilder.getValue(json, JSONBuilder.JsonKey.TS3.getKey());
		return pingMsg;
	}
	

}
