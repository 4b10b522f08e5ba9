/*
 * Holds account summary values: invite counts, verification flags, a replay timestamp, and counts
 * of replays and system messages. parse fills them from a JSON object through JSONBuilder's int
 * and string helpers, keyed by JsonKey entries. The object can then be passed between Android
 * components as a Parcelable or stored with Java serialization.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoResponse implements Parcelable, Serializable {

    private static final long serialVersionUID = 8065021727143747103L;

    /**
     * Each field is read on its own through the JSONBuilder helpers, so how a missing key is
     * handled depends on those helpers, not on this method.
     */
    public static GetInfoResponse parse (JSONObject json) throws JSONException {
        GetInfoResponse entry = new GetInfoResponse();

        entry.pendingSentInvites = JSONBuilder.getIntValue(json, JsonKey.PendingSentInvites.getKey());
        entry.pendingRcvdInvites = JSONBuilder.getIntValue(json, JsonKey.PendingRcvdInvites.getKey());
        entry.acceptedInvites = JSONBuilder.getIntValue(json, JsonKey.AcceptedInvites.getKey());
        entry.phoneNumberVerified = JSONBuilder.getValue(json, JsonKey.PhoneNumberVerified.getKey());
        entry.replayLastTs = JSONBuilder.getValue(json, JsonKey.ReplayLastTs.getKey());
        entry.emailVerified = JSONBuilder.getValue(json, JsonKey.EmailVerified.getKey());
        entry.numSystemMsg = JSONBuilder.getIntValue(json, JsonKey.SysMsgCount.getKey());
        entry.replayCount = JSONBuilder.getIntValue(json, JsonKey.ReplayCount.getKey());

        return entry;
    }

    public int pendingSentInvites;

    public int pendingRcvdInvites;

    public int acceptedInvites;

    /**
     * Kept as the raw string from the response; this class does no conversion to boolean, and the
     * same holds for emailVerified.
     */
    public String phoneNumberVerified;

    /**
     * Stored as the raw string from the response, not parsed into a number or date.
     */
    public String replayLastTs;

    public String emailVerified;

    public int numSystemMsg;

    public int replayCount;

    public GetInfoResponse() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three ints, three strings,
     * then two ints. Reordering one side without the other mixes up the values.
     */
    private GetInfoResponse(Parcel in) {
        pendingSentInvites = in.readInt();
        pendingRcvdInvites = in.readInt();
        acceptedInvites = in.readInt();
        phoneNumberVerified = in.readString();
        replayLastTs = in.readString();
        emailVerified = in.readString();
        numSystemMsg = in.readInt();
        replayCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pendingSentInvites);
        dest.writeInt(pendingRcvdInvites);
        dest.writeInt(acceptedInvites);
        dest.writeString(phoneNumberVerified);
        dest.writeString(replayLastTs);
        dest.writeString(emailVerified);
        dest.writeInt(numSystemMsg);
        dest.writeInt(replayCount);
    }

    public static final Parcelable.Creator<GetInfoResponse> CREATOR = new Parcelable.Creator<GetInfoResponse>() {
        public GetInfoResponse createFromParcel(Parcel in) {
            return new GetInfoResponse(in);
        }

        public GetInfoResponse[] newArray(int size) {
            return new GetInfoResponse[size];
        }
    };
}
