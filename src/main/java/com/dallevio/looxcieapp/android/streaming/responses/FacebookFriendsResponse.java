/*
 * Carries two friend counts, numOfAutoFriends and numOfRecords, between Android components as a
 * Parcelable, and also supports Java serialization. The parcel constructor reads the ints in the
 * same order that writeToParcel writes them, so the two must change together.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FacebookFriendsResponse implements Parcelable, Serializable {
    private static final long serialVersionUID = 6302228479831442294L;
    public int numOfAutoFriends;
    public int numOfRecords;

    public FacebookFriendsResponse() {

    }

    private FacebookFriendsResponse(Parcel in) {
        numOfAutoFriends = in.readInt();
        numOfRecords = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numOfAutoFriends);
        dest.writeInt(numOfRecords);
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Parcelable.Creator<FacebookFriendsResponse> CREATOR = new Parcelable.Creator<FacebookFriendsResponse>() {
        public FacebookFriendsResponse createFromParcel(Parcel in) {
            return new FacebookFriendsResponse(in);
        }

        public FacebookFriendsResponse[] newArray(int size) {
            return new FacebookFriendsResponse[size];
        }
    };
}
