/*
 * Preference screen for debug options, loaded from R.xml.preferences_debug. onCreate looks up five
 * preferences by key and attaches a listener to each. Four click listeners open other debug
 * activities or switch server logging through DallevioServiceConnection. One change listener saves
 * a new control-server URL through DallevioPreferenceManager, and curr_url is shared between
 * onCreate and that listener.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

/**
 * debugs menu options in the settings
 *
 */
public class DebugSettings extends PreferenceActivity {
	
	
	String curr_url = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The result is set to OK before anything else, so the caller sees RESULT_OK however this
		// screen is left.
		setResult(Activity.RESULT_OK);
		addPreferencesFromResource(R.xml.preferences_debug);
	
		// findPreference returns null when the key is missing from the XML, and the next line
		// would then throw, so every key looked up here must exist in preferences_debug.
		Preference customPref = (Preference) findPreference("pref_packet_drop");
	
		customPref.setOnPreferenceClickListener(prefChanged);
		
		Preference serverLogPref = (Preference) findPreference("pref_server_log");
		
		serverLogPref.setOnPreferenceClickListener(serverLogPrefChanged);
		
	    Preference csPref = (Preference) findPreference("pref_uri");
	    
	    
	    // The URL in use. csChanged compares new values against it and keeps it current.
	    curr_url = DallevioPreferenceManager.getPreferedControlServerURL();
	    
	    
		
	    csPref.setOnPreferenceChangeListener(csChanged);

		Preference logPref = (Preference) findPreference("pref_show_server_log");
		
		logPref.setOnPreferenceClickListener(logChanged);
		
		
		
		
		Preference connectionTestPref = (Preference) findPreference("pref_debug_connection");
		
		connectionTestPref.setOnPreferenceClickListener(connectiontestPrefChanged);
	}

	
	/**
	 * pref options to call connection debug settings page
	 */
	private Preference.OnPreferenceClickListener connectiontestPrefChanged = new Preference.OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			PreferenceManager.getDefaultSharedPreferences(DebugSettings.this);
			
			DallevioActivityManager.getInstance().startDebugConnectionSettingsActivity(DebugSettings.this);
			
			
	
			// Returning true marks the click as handled, as in the other click listeners.
			return true;
		}
		
	};

	
	
	/**
	 * pref options to enable or disable the server log
	 */
	private Preference.OnPreferenceClickListener logChanged = new Preference.OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DebugSettings.this);
			
			// Reads the value stored under the same key as the clicked preference and passes it to
			// the service connection; false is used when nothing has been stored yet.
			boolean logEnabled = prefs.getBoolean("pref_show_server_log", false);
			DallevioServiceConnection.getInstance().enableServerLog(logEnabled);
			
			return true;
		}
	};

	
	/**
	 * pref options to call packet drop page
	 */
	private Preference.OnPreferenceClickListener prefChanged = new Preference.OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			DallevioActivityManager.getInstance().startPrefPacketDropActivity(DebugSettings.this);
			
			return true;
		}
		
	};
	
    /**
     * pref options to call server log page
     */
    private Preference.OnPreferenceClickListener serverLogPrefChanged = new Preference.OnPreferenceClickListener(){

		@Override
		public boolean onPreferenceClick(Preference preference) {
			DallevioActivityManager.getInstance().startLogActivity(DebugSettings.this);
			return true;
		}
    	
	};
	    
    
    /**
     * pref options for controller server uri
     */

	private Preference.OnPreferenceChangeListener csChanged = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			SidekickApp theApp = SidekickApp.getApplication();	
			// newValue must be non-null here, since toString is called on it.
			String new_url = newValue.toString();
			// The toast and save happen only when the new URL differs from the one in use.
			if(curr_url ==null || !curr_url.equals(new_url)){
				Toast.makeText(theApp,theApp.getResources().getString(R.string.pref_control_server_change), Toast.LENGTH_LONG).show();
				DallevioPreferenceManager.setPreferedControlServerURL(new_url);
				curr_url = new_url;
				
			}
			// Returning true lets the preference persist newValue itself, whether or not it
			// matched curr_url.
			return true;
		}
    };
}
