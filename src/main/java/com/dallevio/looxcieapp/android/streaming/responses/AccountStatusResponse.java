/*
 * Holds account status as a flat map from field names to string values. parse builds it from the
 * "MessageList" array of a JSON object, where each element adds one FieldName/Value pair. The map
 * is the only state; it crosses process boundaries through Parcel writeMap/readHashMap and can
 * also be Java-serialized. Typed reads go through getDoubleValue and getLongValue, which fall back
 * to zero instead of throwing.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatusResponse implements Parcelable, Serializable {

    private static final long serialVersionUID = -3802657494105372153L;

    public Map<String, String> bundle = new HashMap<String, String>();

    public AccountStatusResponse() {

    }

    private AccountStatusResponse(Parcel in) {
        // Reads back the map written by writeToParcel; the class's loader is passed so that value
        // classes can be resolved.
        bundle = in.readHashMap(AccountStatusResponse.class.getClassLoader());
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(bundle);
    }

    public static final Parcelable.Creator<AccountStatusResponse> CREATOR = new Parcelable.Creator<AccountStatusResponse>() {
        public AccountStatusResponse createFromParcel(Parcel in) {
            return new AccountStatusResponse(in);
        }

        public AccountStatusResponse[] newArray(int size) {
            return new AccountStatusResponse[size];
        }
    };

    /**
     * Returns 0.0 when the key is absent, the value is blank, or parsing fails; e.g. "abc" gives
     * 0.0, while " 2.5" parses to 2.5 because Double.parseDouble ignores surrounding whitespace.
     */
    public double getDoubleValue (String key) {
        double result = 0.0d;

        String value = bundle.get(key);
        try {
            if (value == null || value.trim().length() == 0) {
                return result;
            }
            result = Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
            result = 0.0d;
        }

        return result;
    }

    /**
     * Same zero fallback as getDoubleValue, but Long.parseLong does not trim, so " 7" fails and
     * yields 0, and so does "7.0".
     */
    public long getLongValue (String key) {
        long result = 0L;

        String value = bundle.get(key);
        try {
            if (value == null || value.trim().length() == 0) {
                return result;
            }
            result = Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            result = 0L;
        }

        return result;
    }

    public static AccountStatusResponse parse (JSONObject json) throws JSONException {

        AccountStatusResponse entry = new AccountStatusResponse();
        // Throws JSONException if MessageList is absent or is not an array.
        JSONArray array = json.getJSONArray("MessageList");

        JSONObject msg = null;
        String name = null;
        String value = null;

        // A later element with a repeated field name overwrites the earlier value in the map.
        for (int i = 0; i < array.length(); ++i) {
            msg = array.getJSONObject(i);
            name = JSONBuilder.getValue(msg, JSONBuilder.JsonKey.FieldName.getKey());
            value = JSONBuilder.getValue(msg, JSONBuilder.JsonKey.Value.getKey());
            entry.bundle.put(name, value);
        }

        return entry;
    }
}
