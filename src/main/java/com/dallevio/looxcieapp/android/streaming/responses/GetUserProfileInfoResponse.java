/*
 * Holds a user's profile: name, phone number, marketing email, an optional address and a UUID.
 * parse builds it from a JSON string through JSONBuilder helpers and UserAddress.parse. The object
 * travels between components as a Parcelable, with the address written as a nested Parcelable.
 * getDisplayName joins the name parts for display.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;
import com.dallevio.looxcieapp.android.streaming.UserAddress;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProfileInfoResponse implements Parcelable, Serializable {

    private static final long serialVersionUID = 1028326969099747488L;

    public static GetUserProfileInfoResponse parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        GetUserProfileInfoResponse result = new GetUserProfileInfoResponse();
        result.firstName = JSONBuilder.getValue(json, JsonKey.FirstName.getKey());
        result.lastName = JSONBuilder.getValue(json, JsonKey.LastName.getKey());
        result.phoneNum = JSONBuilder.getValue(json, JsonKey.PhoneNumber.getKey());
        result.marketingEmail = JSONBuilder.getValue(json, JsonKey.MarketingEmail.getKey());
        // The location object is optional; without it, address stays null, and writeParcelable and
        // readParcelable carry that null through the parcel.
        if (json.has(JsonKey.Location.getKey())) {
            result.address = UserAddress.parse(json.getJSONObject(JsonKey.Location.getKey()));
        }
        result.uuid = JSONBuilder.getValue(json, JsonKey.UUID.getKey());
        return result;
    }

    public String firstName;

    public String lastName;

    public String phoneNum;

    public String marketingEmail;

    public UserAddress address;

    public String uuid;

    public GetUserProfileInfoResponse() {

    }

    /**
     * Reads in the same order that writeToParcel writes: four strings, the address, then uuid.
     */
    private GetUserProfileInfoResponse(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phoneNum = in.readString();
        marketingEmail = in.readString();
        address = in.readParcelable(getClass().getClassLoader());
        uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNum);
        dest.writeString(marketingEmail);
        // Written between marketingEmail and uuid, matching the read order in the parcel
        // constructor.
        dest.writeParcelable(address, 0);
        dest.writeString(uuid);
    }

    public static final Parcelable.Creator<GetUserProfileInfoResponse> CREATOR = new Parcelable.Creator<GetUserProfileInfoResponse>() {
        public GetUserProfileInfoResponse createFromParcel(Parcel in) {
            return new GetUserProfileInfoResponse(in);
        }

        public GetUserProfileInfoResponse[] newArray(int size) {
            return new GetUserProfileInfoResponse[size];
        }
    };

    /**
     * Joins first and last name with a space and trims the result, so an empty first name yields
     * just the last name. A null part is appended as the text "null", e.g. null and "Smith" give
     * "null Smith".
     */
    public String getDisplayName () {
        StringBuffer buffer = new StringBuffer();
        buffer.append(firstName).append(" ").append(lastName);

        return buffer.toString().trim();
    }
}
