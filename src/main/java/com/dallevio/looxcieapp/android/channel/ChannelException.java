/*
 * Checked IOException subtype that initialize throws when initJNI returns no handle.
 */
package com.dallevio.looxcieapp.android.channel;

import java.io.IOException;

public class ChannelException extends IOException {
	private static final long serialVersionUID = 1L;

	public ChannelException(String msg) {
		super(msg);
	}
}
