// Stand-in for com.facebook.Request of the Facebook Android SDK 3.x: requests are answered by internal.GraphServer.
package com.facebook;

import android.os.Bundle;

import com.facebook.internal.GraphServer;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	final Callback callback;
	private Bundle parameters;
	private GraphObject graphObject;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				if (callback != null)
					callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setGraphObject(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	// A request without a session carries its token as the access_token parameter.
	public Response executeAndWait() {
		// Unlike the Facebook SDK 3.x, whose executeAndWait also runs the request's callback
		// before returning, this stub only builds and returns the Response; a callback runs only
		// through RequestAsyncTask.onPostExecute.
		String token = session != null ? session.getAccessToken() : parameters.getString("access_token");
		return new Response(GraphServer.call(token, graphPath, parameters, httpMethod.name(),
				graphObject != null ? graphObject.getInnerJSONObject() : null));
	}

	public RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		RequestAsyncTask task = new RequestAsyncTask(requests);
		task.execute();
		return task;
	}
}
