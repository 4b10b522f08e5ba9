/*
 * Parses a JSON string into a list of system messages, one SystemMsg per element of the messages
 * array, kept in array order.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;
import com.dallevio.looxcieapp.android.streaming.SystemMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemMsgResponse {
    
    public ArrayList<SystemMsg> sysMsgList = new ArrayList<SystemMsg>();

    public static GetSystemMsgResponse parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // Throws JSONException if the messages array is missing; each entry is added exactly as
        // creatSystemMsg returns it, with no null check.
        JSONArray array = json.getJSONArray(JsonKey.Messages.getKey());
        GetSystemMsgResponse result = new GetSystemMsgResponse();
        for (int i=0; i<array.length(); i++) {
            SystemMsg entry = SystemMsg.creatSystemMsg(array.getJSONObject(i));
            result.sysMsgList.add(entry);
        }
        return result;
    }
}
