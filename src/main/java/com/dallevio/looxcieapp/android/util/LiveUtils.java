/*
 * Masking cuts the username at its first '@'; index 0 or absent leaves it unchanged.
 */
package com.dallevio.looxcieapp.android.util;

public class LiveUtils {

	public static String getMaskedUsername(String username, boolean mask) {
	        if(mask)
	        {
		int ind = username.indexOf('@');
		if(ind > 0)
			username = username.substring(0,ind);
		       
	        }
		return username;
	}
	

}
