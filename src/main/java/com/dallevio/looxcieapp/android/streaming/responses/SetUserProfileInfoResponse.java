/*
 * Parses the JSON reply for event 1102 and keeps only its completion code, which getCompletionCode
 * returns. A string that is not valid JSON makes the JSONObject constructor throw JSONException.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserProfileInfoResponse extends GenericResponse {
	private int completionCode;

	@Override
	public void parse(String jsonData) throws JSONException {

		JSONObject json = new JSONObject(jsonData);

		completionCode = getIntValue(json, JSONBuilder.JsonKey.CompletionCode.getKey());

	}

	@Override
	public int getEventCode() {
		return 1102;
	}
	
	

	public int getCompletionCode() {
		return completionCode;
	}

	

}
