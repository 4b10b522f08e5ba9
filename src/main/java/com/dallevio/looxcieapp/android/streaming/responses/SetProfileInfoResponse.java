/*
 * Parses the JSON reply that getEventCode ties to event 40966 and keeps its completion code for
 * callers.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetProfileInfoResponse extends GenericResponse {
	private int completionCode;
	
	@Override
	public int getEventCode() {
		return 40966;
	}

	@Override
	public void parse(String jsonData) throws JSONException {

		JSONObject json = new JSONObject(jsonData);

		completionCode = getIntValue(json, JSONBuilder.JsonKey.CompletionCode.getKey());
		
		// getJSONArray throws JSONException when MessageList is missing or not an array, which
		// fails the whole parse; each entry's FieldName is then looked up in turn.
		JSONArray messageListArray = json.getJSONArray("MessageList");
		for(int counter = 0;counter < messageListArray.length();counter++) {
			JSONObject messageObject = messageListArray.getJSONObject(counter);
			getValue(messageObject, JSONBuilder.JsonKey.FieldName.getKey());
		}

	}

	public int getCompletionCode() {
		return completionCode;
	}

}
