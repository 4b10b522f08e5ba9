/*
 * Parses the JSON reply for event 33039 into a completion code and a broadcaster orientation
 * integer.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class StartViewStreamResponse extends GenericResponse {

	private int completionCode;

	private int orientation;
	@Override
	public int getEventCode() {
		return 33039;
	}

	@Override
	public void parse(String jsonData) throws JSONException {
		JSONObject json = new JSONObject(jsonData);
		
		completionCode = getIntValue(json, JSONBuilder.JsonKey.CompletionCode.getKey());
		// Any failure while reading or converting the value falls back to 0, so "90" yields 90 and
		// non-numeric text such as "abc" yields 0.
		try {
		orientation = Integer.parseInt((getValue(json, JSONBuilder.JsonKey.Orientation.getKey())));
		}
		catch (Exception e) {
			orientation = 0;
		}
	}
	
	public int getBroadcastorOrienataion(){
		return orientation;
	}

	

}
