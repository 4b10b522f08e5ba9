package com.dallevio.looxcieapp.android.util;

import android.util.Base64;

/**
 * Standard Base64 (with '=' padding, no line breaks) for hashes and stream ids.
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return encode(in, 0, in.length);
	}

	public static char[] encode(byte[] in, int iOff, int iLen) {
		return Base64.encodeToString(in, iOff, iLen, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
