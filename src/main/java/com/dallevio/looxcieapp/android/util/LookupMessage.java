/*
 * Maps numeric error codes to message strings from the activity's resources, with a generic
 * message for any code not listed.
 */
package com.dallevio.looxcieapp.android.util;

import android.app.Activity;

import com.dallevio.looxcieapp.android.R;

public class LookupMessage {
	/**
	 * Private constructor, so the class is used only through its static method.
	 */
	private LookupMessage(){
		
	}
	
	
	// get error messages according to the error code
		public static String getErrorMessage(Activity activity,
				int errorCode) {
			
			String errorMessage = "";
			
			// Codes 3 and 4 separate an invalid username from an invalid password.
			switch (errorCode) {
			case 3:
				errorMessage = activity.getString(R.string.invalid_login_username_message);
				break;
			case 4:
				errorMessage = activity.getString(R.string.invalid_login_password_message);
				break;
				
			case 27:
				errorMessage = activity.getString(R.string.unverified_message);
				break;
			case 26:
				errorMessage = activity.getString(R.string.invaliduser_message);
				break;	
			case 1003:
				errorMessage = activity.getString(R.string.fb_non_verified_email_message);
				break;
			case 1638:
				errorMessage = activity.getString(R.string.no_internet_connection);
				break;
				default:
				errorMessage = activity.getString(R.string.unable_to_process);
				break;
			}
			
			return errorMessage;
		}


}
