/*
 * Holds a four-part address in public fields. parse fills it from a JSON object, and the Parcel
 * constructor fills it when it is unparcelled. getAddress joins the parts into one display line.
 * The private Parcel constructor and writeToParcel must keep the same city, state, zip, country
 * order.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The Location part of a user profile or search result: city, state, zip and country.
 */
public class UserAddress implements Parcelable, Serializable {
	public String city;
	public String state;
	public String zip;
	public String country;
	/**
	 * A fixed serialVersionUID keeps instances written by Java serialization readable after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 4702213829045811521L;

	public UserAddress() {}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private UserAddress(Parcel in) {
		city = in.readString();
		state = in.readString();
		zip = in.readString();
		country = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zip);
		dest.writeString(country);
	}

	public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
		public UserAddress createFromParcel(Parcel in) {
			return new UserAddress(in);
		}
		public UserAddress[] newArray(int size) {
			return new UserAddress[size];
		}
	};

	/**
	 * Missing parts become "", as JSONBuilder.getValue gives them.
	 */
	public static UserAddress parse(JSONObject json) {
		UserAddress address = new UserAddress();
		address.city = JSONBuilder.getValue(json, JSONBuilder.JsonKey.City.getKey());
		address.state = JSONBuilder.getValue(json, JSONBuilder.JsonKey.State.getKey());
		address.zip = JSONBuilder.getValue(json, JSONBuilder.JsonKey.Zip.getKey());
		address.country = JSONBuilder.getValue(json, JSONBuilder.JsonKey.Country.getKey());
		return address;
	}

	/**
	 * The non-empty parts joined with ", ", e.g. "Springfield, IL, 62701, USA".
	 */
	public String getAddress() {
		StringBuilder buffer = new StringBuilder();
		for (String part : new String[] {city, state, zip, country}) {
			// Null and empty parts are both skipped. An address made with the no-arg constructor
			// and nothing set therefore returns "".
			if (part != null && part.length() > 0) {
				// The separator is added only once something is already in the buffer. For
				// example, city "", state "IL" and zip "62701" give "IL, 62701" with no leading
				// comma.
				buffer.append(buffer.length() > 0 ? ", " : "").append(part);
			}
		}
		return buffer.toString();
	}
}
