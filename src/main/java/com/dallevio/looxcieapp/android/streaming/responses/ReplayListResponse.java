/*
 * Holds one page of replay-list data that can move between Android components as a Parcelable or
 * be Java-serialized. parse builds an instance from a JSON object, and the Parcel constructor and
 * writeToParcel mirror each other field by field.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayListResponse implements Parcelable, Serializable{

	private static final long serialVersionUID = 3909256710654144537L;

	public long oldTimestamp;
	public long newTimestamp;
	public String broadcaster;
	public List<ChannelStream> streamList = new ArrayList<ChannelStream>();
	public int offset;
	public int callerID;
	

	public static final Parcelable.Creator<ReplayListResponse> CREATOR = new Parcelable.Creator<ReplayListResponse>() {
		public ReplayListResponse createFromParcel(Parcel in) {
			return new ReplayListResponse(in);
		}

		public ReplayListResponse[] newArray(int size) {
			return new ReplayListResponse[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them: two longs, a string, the list,
	 * then two ints. Changing one side without the other shifts every later value.
	 */
	private ReplayListResponse(Parcel in) {
		oldTimestamp = in.readLong();
		newTimestamp = in.readLong();
		broadcaster = in.readString();
		// Appends into the already-initialised list, using this class's loader to recreate each
		// ChannelStream element.
		in.readList(streamList, this.getClass().getClassLoader());
		offset = in.readInt();
		callerID = in.readInt();
	}
	
	public ReplayListResponse() {
		
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(oldTimestamp);
		dest.writeLong(newTimestamp);
		dest.writeString(broadcaster);
		dest.writeList(streamList);
		dest.writeInt(offset);
		dest.writeInt(callerID);
	}

	/**
	 * Only the two timestamps are filled from the JSON, so broadcaster stays null, the list stays
	 * empty and offset and callerID stay zero. A JSONException from either lookup propagates to
	 * the caller.
	 */
	public static ReplayListResponse parse(JSONObject json) throws JSONException {
		ReplayListResponse response = new ReplayListResponse();
		
		response.newTimestamp = JSONBuilder.getLongValue(json, JSONBuilder.JsonKey.NewestTS.getKey());
		response.oldTimestamp = JSONBuilder.getLongValue(json, JSONBuilder.JsonKey.OldestTS.getKey());

		return response;
	}
	
	
}
