/*
 * Describes a live stream (broadcaster, title, ID and URI) and carries it between Android
 * components. It can be built from a JSON entry or copied from a ViewStreamsInfo. Parcel writing
 * and reading share one field order: broadcasterName, title, streamId, streamURI.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.ViewStreamsInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveStream implements Parcelable, Serializable {
	private static final long serialVersionUID = -1719416736636763627L;
	private String broadcasterName;
	private String title;
	private String streamId;
	private String streamURI;
	
	public LiveStream() {
	}

	public String getBroadcasterName() {
		return broadcasterName;
	}

	public String getTitle() {
		return title;
	}

	public String getStreamId() {
		return streamId;
	}
	
	public String getStreamURI() {
		return streamURI;
	}
	
	public void setBroadcasterName(String broadcasterName) {
		this.broadcasterName = broadcasterName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public void setStreamURI(String streamURI) {
		this.streamURI = streamURI;
	}

	/**
	 * Delegates to readFromParcel so the field order for reading is defined in one place.
	 */
	private LiveStream(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(broadcasterName);
		dest.writeString(title);
		dest.writeString(streamId);
		dest.writeString(streamURI);	
		}

	/**
	 * Must read in the same order writeToParcel writes; a mismatch shifts every later value into
	 * the wrong field.
	 */
	void readFromParcel(Parcel in) {
		broadcasterName = in.readString();
		title = in.readString();
		streamId = in.readString();
		streamURI = in.readString();
	}

	public static final Parcelable.Creator<LiveStream> CREATOR = new Parcelable.Creator<LiveStream>() {
		public LiveStream createFromParcel(Parcel in) {
			return new LiveStream(in);
		}

		public LiveStream[] newArray(int size) {
			return new LiveStream[size];
		}
	};

	/**
	 * The broadcaster name comes from the BR key, not a user name key; the other fields use the
	 * same Title, StreamID and StreamURI keys as ContactStatusAsynMessage. No JSONException is
	 * declared, so any failure depends on JSONBuilder.getValue.
	 */
	public static LiveStream parse(JSONObject jsonObj) {
		LiveStream entry = new LiveStream();
		entry.setBroadcasterName(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.BR.getKey()));
		entry.setTitle(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.Title.getKey()));
		entry.setStreamId(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.StreamID.getKey()));
		entry.setStreamURI(JSONBuilder.getValue(jsonObj, JSONBuilder.JsonKey.StreamURI.getKey()));
		return entry;
	}
	
	/**
	 * Copies the four values field by field from the given data, so data must be non-null.
	 */
	public static LiveStream parse(ViewStreamsInfo data) {
		LiveStream entry = new LiveStream();
		entry.setBroadcasterName(data.getUsername());
		entry.setTitle(data.getTitle());
		entry.setStreamId(data.getStreamID());
		entry.setStreamURI(data.getStreamURI());
		return entry;
	}
}
