package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the responses that parse themselves from the reply text; the value helpers are
 * JSONBuilder's (defaults "", -1 and 0).
 */
public abstract class GenericResponse {

	public abstract void parse(String jsonString) throws JSONException;

	public abstract int getEventCode();

	protected String getValue(JSONObject json, String key) {
		return JSONBuilder.getValue(json, key);
	}

	protected int getIntValue(JSONObject json, String key) {
		return JSONBuilder.getIntValue(json, key);
	}

	protected long getLongValue(JSONObject json, String key) {
		return JSONBuilder.getLongValue(json, key);
	}
}
