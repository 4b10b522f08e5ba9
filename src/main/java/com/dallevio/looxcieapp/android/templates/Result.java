/*
 * Mutable holder that a template returns from handleResponse. It carries a return code (0 for
 * success in BroadcastTemplate, otherwise the server's completion code), the next state, an error
 * message and an event code, which start as 0 or null.
 */
package com.dallevio.looxcieapp.android.templates;

public class Result {

	private int returnCode;
	private int nextState;
	private String errorMessage;
	private int eventCode;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	
	public int getNextState() {
		return nextState;
	}

	public void setNextState(int nextState) {
		this.nextState = nextState;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	
	public void setEventCode(int eventCode) {
		this.eventCode = eventCode;
	}
	
	public int getEventCode() {
		return eventCode;
	}
}
