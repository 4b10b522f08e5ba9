/*
 * Turns a JSON notification string into a message with its command, completion code, numeric event
 * id and typed payload filled in. parse keeps the raw text, resolves the command, reads the
 * completion code and then calls getMessage. getMessage branches on the command and completion
 * code to choose the event id and build the payload, so both must be set before it runs. getValue
 * parses the stored text again on every call. The Parcel methods must read fields in the order
 * they were written.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DallevioAsynMessage implements Serializable, Parcelable{
	public int completionCode;
	public String text;
	public CommandType command;
	/**
	 * Stays 0 unless getMessage recognises the command; listeners use it to decide how to cast
	 * obj.
	 */
	public int eventID;
	/**
	 * Its type depends on the event, for example a String stream id for 1058, a
	 * ContactStatusAsynMessage for 1050, or null when the event carries no payload.
	 */
	public Object obj; // parse the msg
	private static final long serialVersionUID = -2907899060652825840L;
	
	public static final Parcelable.Creator<DallevioAsynMessage> CREATOR = new Parcelable.Creator<DallevioAsynMessage>() {
		public DallevioAsynMessage createFromParcel(Parcel in) {
			return new DallevioAsynMessage(in);
		}

		public DallevioAsynMessage[] newArray(int size) {
			return new DallevioAsynMessage[size];
		}
	};
	
	public DallevioAsynMessage(){}
	
	private DallevioAsynMessage(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the Parcel format, and readFromParcel reads text, eventID, command,
		// completionCode, obj in the same sequence, so a field must be added or moved in both.
		dest.writeString(text);
		dest.writeInt(eventID);
		dest.writeSerializable(command);
		dest.writeInt(completionCode);
		dest.writeSerializable((Serializable)obj); 
	}
	
	@Override
	public boolean equals(Object other) {	
		if (other == null || ! (other instanceof DallevioAsynMessage)) {
			return false;
		}		
		// Equality and hashCode use only the raw JSON text, so two messages parsed from identical
		// strings are equal.
		return this.text.equals(((DallevioAsynMessage)other).text);
	}
	
	@Override
	public int hashCode() {		
		return text.hashCode();
	}
	
	void readFromParcel(Parcel in) {
		text = in.readString();
		eventID = in.readInt();
		command = (CommandType) in.readSerializable();
		completionCode = in.readInt();
		obj = in.readSerializable();
	}
	
	public void setCompletionCode(int completionCode) {
		this.completionCode = completionCode;
	}

	public int getCompletionCode() {
		return completionCode;
	}
	
	public String getValue(String key) {
		String value = null;
		try {
			// Each call parses text again; a malformed string prints the stack trace and yields
			// null instead of throwing.
			value = JSONBuilder.getValue(new JSONObject(text), key);
		} catch (JSONException e){
				e.printStackTrace();
		}
		
		return value;
	}


	public static DallevioAsynMessage parse(String jsonString) throws JSONException {
		DallevioAsynMessage entry = new DallevioAsynMessage();
		entry.text = jsonString;
		JSONObject json = new JSONObject(jsonString);
		String commandOrEventCode = JSONBuilder.getValue(json, JSONBuilder.JsonKey.Command.getKey());
		// When the command value is blank, for example "  ", the event key names the message type
		// instead.
		if (commandOrEventCode.trim().length() == 0) {
			commandOrEventCode = JSONBuilder.getValue(json, JSONBuilder.JsonKey.Event.getKey());
		}
		entry.command = CommandType.getCommandType(commandOrEventCode);
		entry.completionCode = JSONBuilder.getIntValue(json,JSONBuilder.JsonKey.CompletionCode.getKey());
		// Runs last because getMessage reads the command, completionCode and text set above, and
		// writes eventID on the entry.
		entry.obj = getMessage(entry); // use eventID to figure outcome
		return entry;
	}
	
	/**
	 * Sets the event id of the message from its command and completion code
	 * and returns the parsed payload, or null if there is none.
	 */
	private static Object getMessage(DallevioAsynMessage msg) throws JSONException {
		Object obj = null;
		// Commands not matched below leave eventID at 0 and return null. Event id 1058 comes from
		// ServerNotify code 14, from RemoveViewers with the broadcast-stopped event, and from
		// RemoveNonDallevioViewers, and in each case the payload is the stream id String.
		if (msg.command == CommandType.InviteFriend) {
			obj = InviteAsynMessage.parse(msg.text);
			msg.eventID = 1053;

		} else if (msg.command == CommandType.ServerNotify){
			// Codes 5, 13, 9 and 6 give the same contact-status event; any code missing from this
			// chain falls through to 1127 with no payload.
			if (msg.getCompletionCode() == 5 
				|| msg.getCompletionCode() == 13
				|| msg.getCompletionCode() == 9
				|| msg.getCompletionCode() == 6) {
				obj = ContactStatusAsynMessage.parse(msg.text);
				msg.eventID = 1050;
			} else if (msg.getCompletionCode() == 16) {
				obj = DeleteAsynMessage.parse(msg.text);
				msg.eventID = 1060;
			} else if (msg.getCompletionCode() == 15) {
				// Codes 15 and 8 reuse the completion code as the event id and carry no payload.
				msg.eventID = 15; 
			} else if (msg.getCompletionCode() == 14) {
					msg.eventID = 1058;
					obj = msg.getValue(JSONBuilder.JsonKey.StreamID.getKey());
			} else if (msg.getCompletionCode() == 11) { 
				msg.eventID = 1092;
				obj = msg.getValue(JSONBuilder.JsonKey.Message.getKey());
			} else if (msg.getCompletionCode() == 10) {
				msg.eventID = 1091;
				obj = msg.getValue(JSONBuilder.JsonKey.Message.getKey());
			} else if (msg.getCompletionCode() == 8) {
				msg.eventID = 8;
			} else if (msg.getCompletionCode() == 36) {
				msg.eventID = 1143;
				// Codes 36 and 35 build a partial StreamAttrChangedAsynMessage whose stream id
				// comes from the message key; its other fields keep their defaults.
				StreamAttrChangedAsynMessage titleMsg = new StreamAttrChangedAsynMessage();
				titleMsg.setStreamId(msg.getValue(JSONBuilder.JsonKey.Message.getKey()));
				obj = titleMsg;
			} else if (msg.getCompletionCode() == 35) {
				msg.eventID = 1145;
				StreamAttrChangedAsynMessage titleMsg = new StreamAttrChangedAsynMessage();
				titleMsg.setStreamId(msg.getValue(JSONBuilder.JsonKey.Message.getKey()));
				obj = titleMsg;
			} else {
				msg.eventID = 1127;
			}
		} else if (msg.command == CommandType.BroadcastStop) {
			msg.eventID = 1052;
			obj = msg.getValue(JSONBuilder.JsonKey.StreamID.getKey());
		} else if (msg.command == CommandType.RemoveViewers) {
			// With the constant on the left, a null from getValue takes the else branch.
			if (JSONBuilder.JsonValue.EventBroadcastStopped.getValue().equals(msg.getValue(JSONBuilder.JsonKey.Event.getKey()))) { 
				msg.eventID = 1058;
				obj = msg.getValue(JSONBuilder.JsonKey.StreamID.getKey());
			} else {
				msg.eventID = 1069;
				obj = msg.getValue(JSONBuilder.JsonKey.UserName.getKey());
			}
		} else if (msg.command == CommandType.AddViewers 
				|| msg.command == CommandType.AddNonDallevioViewers) {
			msg.eventID = 1059;
			obj = msg.getValue(JSONBuilder.JsonKey.UserName.getKey());
		} else if (msg.command == CommandType.RemoveNonDallevioViewers) {
			msg.eventID = 1058;
			obj = msg.getValue(JSONBuilder.JsonKey.StreamID.getKey());
		} else if (msg.command == CommandType.Ping) { 
			obj = PingAsynMessage.parse(msg.text);
			msg.eventID = 1062;
		} else if (msg.command == CommandType.PingReply) {
			obj = PingAsynMessage.parse(msg.text);
			msg.eventID = 1064;
		} else if (msg.command == CommandType.EventStreamAttrChanged) {
			msg.eventID = 1110;
			obj = StreamAttrChangedAsynMessage.parse(msg.text);
		} else if (msg.command == CommandType.EventP2PMessage) {
			msg.eventID = 1116;
			obj = P2PMessageEventAsynMessage.parse(msg.text);
		}
		return obj;
	}
	
	
}
