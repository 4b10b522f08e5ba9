/*
 * Extends the Facebook SDK client to fetch and hold the signed-in user's profile. verifyUserData
 * queries the Graph "me" node through the app-wide SidekickApp.mFacebook client and stores name,
 * e-mail and picture fields on this object. It also updates the publish-permission flag and the
 * stored Facebook switch preference, and returns 0 for a usable account or 1 otherwise. The
 * getters return null until a response containing an id has been parsed.
 */
package com.dallevio.looxcieapp.android.util;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.dallevio.looxcieapp.android.SidekickApp;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DallevioFacebook extends Facebook{

    private static final String TAG = "DallevioFacebook";
    
    private String linkedFBUserProfilePicUrl;
	private String linkedFBUserName;
	private String linkedFBDisplayName;
	private String linkedFBEmail;
	private String linkedFBFirstName;
	private String linkedFBLastName;
    
	/**
	 * Stays true until a response with permission data lacks a publish_stream entry.
	 */
	private boolean publishPermission = true;
	
    public DallevioFacebook(String APP_ID){
        super(APP_ID);
    }
    
    public  String getLinkedFBUserProfilePicUrl(){
        return linkedFBUserProfilePicUrl;
    }
    
    public  String getLinkenFBUserName(){
        return linkedFBUserName;
    }
    public  String getLinkenFBDisplayName(){
        return linkedFBDisplayName;
    }
    public  String getLinkenFBEmail(){
        return linkedFBEmail;
    }
    public  String getLinkenFBFirstName(){
        return linkedFBFirstName;
    }
    public  String getLinkenFBLastName(){
        return linkedFBLastName;
    }
    public boolean getIsPublishPermissionGranted(){
        return publishPermission;
    }
    
    
    /**
     * Returns 1 when the response holds an error, lacks an id or cannot be parsed, or when the
     * request fails with IOException. Otherwise, outside Facebook login, a linked account must
     * have a stored Facebook e-mail equal to the response's e-mail; a stored address with an empty
     * response e-mail gives 1. The profile fields are stored before that check, so they are
     * updated even when it returns 1.
     */
    public int verifyUserData() {
    	int error = 0;
        try {
            Bundle b = new Bundle();
            // Asking for permissions in the same request lets the publish check run without a
            // second call.
            b.putString("fields", "name, picture, email, username, first_name, last_name, permissions");
            String response = SidekickApp.mFacebook.request("me", b);
            Log.d(TAG, "The response is: " + response);
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("error")) {
                    error = 1;
                } else if (json.has("id")) {
                	// Fields absent from the response end up as empty strings rather than null.
                	String display_name = "";
                    String user_name = "";
                    String email = "";
                    String first_name = "";
                    String last_name = "";
                    String picURL = "";
                    
                    if (json.has("picture")) {
                        JSONObject picture = json.getJSONObject("picture");
                        if (picture.has("data")) {
                            JSONObject data = picture.getJSONObject("data");
                            if (data.has("url")) {
                                picURL = data.getString("url");
                            }
                        }
                    }
                    if (json.has("name")) {
                        display_name = json.getString("name");
                    }
                    if (json.has("username")) {
                        user_name = json.getString("username");
                    }
                    if (json.has("email")) {
                        email = json.getString("email");
                    }
                    if (json.has("first_name")) {
                        first_name = json.getString("first_name");
                    }
                    if (json.has("last_name")) {
                        last_name = json.getString("last_name");
                    }
                    if (json.has("permissions")) {
                        String permissions = json.getString("permissions");
                        Log.e("My Facebook Permissions - ", permissions);
                    }                 
			        // The link state and stored e-mail drive the final decision below.
			        boolean isFbLinked = SidekickApp.getApplication().isAccountLinkedWithFacebook();
			        String FbEmailAddress = SidekickApp.getApplication().getFBEmail();
			        
                    linkedFBUserName = user_name;
                    linkedFBDisplayName = display_name;
                    linkedFBEmail = email;
                    linkedFBFirstName = first_name;
                    linkedFBLastName = last_name;
                    linkedFBUserProfilePicUrl = picURL;
                    
                    if (json.has("permissions")) {
                        String permissions = json.getString("permissions");
                        // permissions is an object whose data array holds permission objects; any
                        // entry with a publish_stream key counts as granted.
                        JSONObject mypermissions = json.getJSONObject("permissions");
                        if (mypermissions.has("data")) {
                            JSONArray data = mypermissions.getJSONArray("data");
                            boolean has_publish_stream = false;
                            for (int index = 0; index < data.length(); index++) {
                                JSONObject j = data.getJSONObject(index);
                                if (j.has("publish_stream")) {
                                	has_publish_stream = true;
                                    break;
                                }
                            }
                            if (has_publish_stream) {
                            	publishPermission = true;
                                // The switch preference follows the granted permission each time
                                // the user is verified.
                                DallevioPreferenceManager.setIsFBSetupSwitchON(true);
                            }else{
                            	publishPermission = false;
                                DallevioPreferenceManager.setIsFBSetupSwitchON(false);
                                Log.e("My Facebook Permissions - ", "setIsFBSetupSwitchON to false");
                            }
                        }
                    }
                    
                    // Logging in through Facebook is not treated as an error
    				if(SidekickApp.getApplication().logginAsFB)
                        error = 0;
    				else
    				{
                        // A linked account must match the Facebook e-mail
                        if (isFbLinked) {
                            if (FbEmailAddress != null && FbEmailAddress.equals(email)) {
                                error = 0;
                            } else {
                                error = 1;
                            }
                        } else {
                            error = 0;
                        }
                    }
                    
                } else {
                    error = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                error = 1;
                Log.e("SideKickUtilities", "Facebook Publish Json Exception: " + e.toString());
            }
        } catch (IOException e) {
        	error = 1;
            e.printStackTrace();
            Log.e("SideKickUtilities", "Facebook request user data IO Exception: " + e.toString());
        }
        return error;
    }
    
}
