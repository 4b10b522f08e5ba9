/*
 * Represents one user found by a search, built from a JSON object by parse and passed between
 * components as a Parcel. parse picks a display name and copies the id, friend status and user
 * name. It then reduces an optional location object to a single address string through
 * UserAddress.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultItem implements Parcelable, Serializable{
	public String displayName;
	public String userName;
	public String UUID;
	public String status;
	public String address;
	private static final long serialVersionUID = 6384789452744777889L;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// userName is written last although it is declared second; readFromParcel follows this
		// exact order.
		dest.writeString(displayName);
		dest.writeString(UUID);
		dest.writeString(status);
		dest.writeString(address);
		dest.writeString(userName);		
	}
	public SearchResultItem(){}
	private SearchResultItem(Parcel in){
		readFromParcel(in);
	}
	
	void readFromParcel(Parcel in) {
		displayName = in.readString();
		UUID = in.readString();
		status = in.readString();
		address = in.readString();
		userName = in.readString();
	}
	
	public static final Parcelable.Creator<SearchResultItem> CREATOR = new Parcelable.Creator<SearchResultItem>() {
		public SearchResultItem createFromParcel(Parcel in) {
			return new SearchResultItem(in);
		}

		public SearchResultItem[] newArray(int size) {
			return new SearchResultItem[size];
		}
	};
	
	public static SearchResultItem parse(JSONObject json) throws JSONException {
		SearchResultItem entry = new SearchResultItem();
		// Only the presence of the key is tested, so a display-name key holding null still takes
		// this branch and skips the user-name fallback.
		if (json.has(JSONBuilder.JsonKey.DisplayName.getKey())) {
			entry.displayName = JSONBuilder.getValue(json, JSONBuilder.JsonKey.DisplayName.getKey());
		} else {
			entry.displayName = JSONBuilder.getValue(json, JSONBuilder.JsonKey.UserName.getKey());
		}
		entry.UUID = JSONBuilder.getValue(json, JSONBuilder.JsonKey.UUID.getKey());
		entry.status = JSONBuilder.getValue(json, JSONBuilder.JsonKey.FriendStatus.getKey());
		entry.userName = JSONBuilder.getValue(json, JSONBuilder.JsonKey.UserName.getKey());
		// Without a location key the address stays null; if the value is not a JSON object,
		// getJSONObject throws JSONException.
		if (json.has(JSONBuilder.JsonKey.Location.getKey())) {
			JSONObject location = json.getJSONObject(JSONBuilder.JsonKey.Location.getKey());
			UserAddress uAdd = UserAddress.parse(location);
			entry.address = uAdd.getAddress();
		}
		return entry;
	}
}
