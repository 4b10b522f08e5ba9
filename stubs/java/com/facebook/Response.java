// Stand-in for com.facebook.Response of the Facebook Android SDK 3.x.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final JSONObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject reply) {
		JSONObject e = reply.optJSONObject("error");
		graphObject = e == null ? reply : null;
		error = e == null ? null : new FacebookRequestError(e.optInt("code"), e.optString("type"), e.optString("message"));
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return getGraphObjectAs(GraphObject.class);
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return graphObject == null ? null : GraphObject.Factory.create(graphObject, graphObjectClass);
	}
}
