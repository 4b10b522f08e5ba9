/*
 * Holds a system notice's type, content type and text, built from a JSON object by creatSystemMsg
 * and passed between components as a Parcel.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class SystemMsg implements Parcelable, Serializable {
	public String msgType;
	public String contentType;
	public String msg;
	public SystemMsg() {}

	private static final long serialVersionUID = 3365909828211286543L;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgType);
		dest.writeString(contentType);
		dest.writeString(msg);
	}
	
	private SystemMsg(Parcel in) {
		readFromParcel(in);
	}
	public static SystemMsg creatSystemMsg(JSONObject json) {
		SystemMsg entry = new SystemMsg();	
		// The three keys are read independently, with no check that the message type is a known
		// one.
		entry.msgType = JSONBuilder.getValue(json, JSONBuilder.JsonKey.MsgType.getKey());
		entry.contentType = JSONBuilder.getValue(json, JSONBuilder.JsonKey.ContentType.getKey());
		entry.msg = JSONBuilder.getValue(json, JSONBuilder.JsonKey.Msg.getKey());
			
		return entry;
	}

	void readFromParcel(Parcel in) {
		// Reads msgType, contentType and msg in the order writeToParcel writes them; both must
		// change together.
		msgType = in.readString();
		contentType = in.readString();
		msg = in.readString();
	}

	public static final Parcelable.Creator<SystemMsg> CREATOR = new Parcelable.Creator<SystemMsg>() {
		public SystemMsg createFromParcel(Parcel in) {
			return new SystemMsg(in);
		}

		public SystemMsg[] newArray(int size) {
			return new SystemMsg[size];
		}
	};
}
