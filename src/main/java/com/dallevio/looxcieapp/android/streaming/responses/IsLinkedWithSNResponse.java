/*
 * Reads from a JSON string whether the account is linked to Facebook and to Twitter, plus the
 * Facebook email. Each value is kept as the raw string that JSONBuilder.getValue returns, with no
 * conversion to boolean, so callers must interpret them.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class IsLinkedWithSNResponse {

    public String facebookLinked;

    public String fbEmail;

    public String twitterLinked;

    public static IsLinkedWithSNResponse parse(String jsonString) throws JSONException {
    	JSONObject json = new JSONObject(jsonString);
        IsLinkedWithSNResponse entry = new IsLinkedWithSNResponse();
        entry.facebookLinked=JSONBuilder.getValue(json, JsonKey.Facebook.getKey());
        entry.fbEmail=JSONBuilder.getValue(json, JsonKey.FbEmail.getKey());
        entry.twitterLinked=JSONBuilder.getValue(json, JsonKey.Twitter.getKey());
        
        return entry;
    }
}
