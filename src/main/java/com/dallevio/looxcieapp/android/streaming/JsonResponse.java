/*
 * Holds a completion code and a message as a plain mutable pair; completionCode is 0 until set.
 */
package com.dallevio.looxcieapp.android.streaming;

public class JsonResponse {
	private int completionCode;
	private String message;
	
	public int getCompletionCode() {
		return completionCode;
	}

	public void setCompletionCode(int completionCode) {
		this.completionCode = completionCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
