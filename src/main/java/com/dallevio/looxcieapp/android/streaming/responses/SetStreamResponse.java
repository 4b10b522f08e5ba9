/*
 * Wraps a single video URL taken from a JSON reply so it can be passed between Android components
 * as a Parcelable or serialized. parse creates the instance from the Video key, and the Parcel
 * constructor reads back the one string that writeToParcel writes.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SetStreamResponse implements Parcelable, Serializable{

	private static final long serialVersionUID = -1480914754447363731L;
	
	public String videoURL;

	public static final Parcelable.Creator<SetStreamResponse> CREATOR = new Parcelable.Creator<SetStreamResponse>() {
		public SetStreamResponse createFromParcel(Parcel in) {
			return new SetStreamResponse(in);
		}

		public SetStreamResponse[] newArray(int size) {
			return new SetStreamResponse[size];
		}
	};

	private SetStreamResponse(Parcel in) {
		videoURL = in.readString();
	}
	
	public SetStreamResponse() {
		
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoURL);	
	}

	/**
	 * Returns a new object on each call; a JSONException from the lookup propagates instead of
	 * producing a partial result.
	 */
	public static SetStreamResponse parse(JSONObject json) throws JSONException {
		SetStreamResponse e = new SetStreamResponse();
		e.videoURL = (JSONBuilder.getValue(json, JSONBuilder.JsonKey.Video.getKey()));
		return e;
	}
	
}
