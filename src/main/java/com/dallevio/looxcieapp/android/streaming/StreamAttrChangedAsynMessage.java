/*
 * Payload describing a change to a stream's attributes: likes, comment, title, status, access and
 * user. parse fills it completely from an attribute-change event. DallevioAsynMessage instead
 * creates an empty instance and sets only the stream id, for completion codes 36 and 35. It moves
 * between components as a Parcel.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamAttrChangedAsynMessage implements Parcelable, Serializable{
	private String streamId;
	/**
	 * Stays 0 unless parse or setLikeCount assigns it.
	 */
	private int likeCount;
	private String comment;
	private String title;
	private String status;
	private String access;
	private String username;
	private static final long serialVersionUID = -6901759673324822089L;
	
	public String getStreamId() {
		return streamId;
	}
	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return this.status;
	}
	public void setUserName(String username) {
		this.username = username;
	}
	
	public String getUserName() {
		return this.username;
	}
	
	public void setAccess(String access) {
		this.access = access;
	}
	
	public String getAccess() {
		return this.access;
	}
	public StreamAttrChangedAsynMessage(){};

	private StreamAttrChangedAsynMessage(Parcel in) {
		// This order must match writeToParcel exactly: the int comes second, and username is read
		// before access, the reverse of their declaration order.
		streamId = in.readString();
		likeCount = in.readInt();
		comment= in.readString();
		title = in.readString();
		status = in.readString();
		username = in.readString();
		access = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(streamId);
		dest.writeInt(likeCount);
		dest.writeString(comment);
		dest.writeString(title);
		dest.writeString(status);
		dest.writeString(username);
		dest.writeString(access);
	}
	
	public static final Parcelable.Creator<StreamAttrChangedAsynMessage> CREATOR = new Parcelable.Creator<StreamAttrChangedAsynMessage>() {
		public StreamAttrChangedAsynMessage createFromParcel(Parcel in) {
			return new StreamAttrChangedAsynMessage(in);
		}
		public StreamAttrChangedAsynMessage[] newArray(int size) {
			return new StreamAttrChangedAsynMessage[size];
		}
	};
	
	/**
	 * Builds a payload from a full attribute-change event. The completion-code path in
	 * DallevioAsynMessage fills only the stream id. likeCount is read with getIntValue and every
	 * other field as a string.
	 */
	public static StreamAttrChangedAsynMessage parse(String jsonString) throws JSONException{
		StreamAttrChangedAsynMessage asynMsg = new StreamAttrChangedAsynMessage();
		// Text that is not a JSON object throws here, before any field is set, so no partly filled
		// instance is returned.
		JSONObject json = new JSONObject(jsonString);
		asynMsg.setStreamId(JSONBuilder.getValue(json, JSONBuilder.JsonKey.StreamID.getKey()));
		asynMsg.setLikeCount(JSONBuilder.getIntValue(json,JSONBuilder.JsonKey.Like.getKey()));
		asynMsg.setComment(JSONBuilder.getValue(json, JSONBuilder.JsonKey.Comment.getKey()));
		asynMsg.setTitle(JSONBuilder.getValue(json, JSONBuilder.JsonKey.Title.getKey()));
		asynMsg.setStatus(JSONBuilder.getValue(json, JSONBuilder.JsonKey.Status.getKey()));
		asynMsg.setUserName(JSONBuilder.getValue(json, JSONBuilder.JsonKey.UserName.getKey()));
		asynMsg.setAccess(JSONBuilder.getValue(json, JSONBuilder.JsonKey.Access.getKey()));
		return asynMsg;
	}
}
