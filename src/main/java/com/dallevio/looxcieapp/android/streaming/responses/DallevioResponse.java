/*
 * Abstract base for handlers that turn an Android Message into one of the int status codes
 * declared below and report failures to a listener given at construction. Subclasses implement
 * handleResponse, while handle and the showError overloads pass errors on to the listener's
 * onError methods.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Message;

import com.dallevio.looxcieapp.android.streaming.JsonResponse;

public abstract class DallevioResponse {

	public interface OnDallevioResponseListener {
		public void onError(String errorCode, int completionCode);
		public void onError(String errorMessage);
		public void onError(Throwable e);
		public void onUserLoggedout();
	}

	protected OnDallevioResponseListener listener;
	
	public static final int JSON_ERROR = 1;
	public static final int DALLEVIO_SUCCESS = 2;
	public static final int DALLEVIO_FAIL = 3;
	
	public DallevioResponse (OnDallevioResponseListener l) {
		listener = l;
	}
	
	public abstract int handleResponse(Message message);

	/**
	 * Passes the response's message text to the listener as an error string; the completion code
	 * is read but does not change the outcome.
	 */
	protected void handle(JsonResponse response) {
		response.getCompletionCode();
		showError(response.getMessage());
	}
	
	protected void showError(Throwable e) {
		listener.onError(e);
	}
	
	protected void showError(String errorMessage) {
		listener.onError(errorMessage);
	}

}
