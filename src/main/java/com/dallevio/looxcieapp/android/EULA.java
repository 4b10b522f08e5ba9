package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class EULA {
    /**
     * Callback interface for the case where the EULA has been accepted.
     *
     */
    interface OnEulaAgreedTo {
        /**
         * Called when the user agrees to the EULA.
         */
        void onEulaAgreedTo();
    }

    /**
     * Name of the android-asset containing the EULA text.
     */
    public static final String ASSET_EULA = "EULA";

    /*
     * Preferences.
     */
    private static final String PREFERENCES_EULA = "eula";
    /**
     * Appended to the asset path to form the preference key, so each asset has its own acceptance
     * flag. For example, "EULA" gives "EULA.accepted". EulaDialog builds the same key from
     * literals, so both places must change together.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = ".accepted";

    /*
     * Clear the stored acceptance of the EULA.
     */
    public static void discard(final Activity activity, final String assetPath) {
    	SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
    	 // Stores false rather than removing the key. EulaDialog reads a missing key as false too,
    	 // so either way the dialog shows again on the next show().
    	 preferences.edit().putBoolean(assetPath + PREFERENCE_EULA_ACCEPTED, false).commit();
    }
    public static boolean show(final Activity activity, final String assetPath) {
        /*
         * The dialog is only created if the user has not yet agreed to the EULA.
         */
       
        EulaDialog dlg = new EulaDialog(activity,assetPath,activity);
        Dialog mDlg = dlg.createDialog();
        // True means the EULA was already accepted and no dialog was shown. False means the answer
        // comes later through the dialog's buttons.
        boolean EULA_agreed =true;
        if(mDlg!=null)
        {
        	mDlg.show();
        	EULA_agreed = false;
        }
        return EULA_agreed;
    }

    /**
     * Mark EULA as accepted.
     * @param preferences shared preferences.
     */
    static void accept(SharedPreferences preferences,final String assetPath) {
    	
    	preferences.edit().putBoolean(assetPath + PREFERENCE_EULA_ACCEPTED, true).commit();
    }

    /**
     * Refuse the EULA by closing the activity.
     * @param activity the activity hosting the dialog.
     */
    static void refuse(Activity activity) {
        activity.finish();
    }

    /*
     * Read the EULA from the android-asset.
     */
    static CharSequence readEula(Activity activity,final String assetPath) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open(assetPath)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            // A missing or unreadable asset finishes the activity. The null return still becomes
            // the dialog's message.
            refuse(activity);
            return null;
        } finally {
            closeStream(in);
        }
    }

    /*
     * Close the specified stream.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

	
}
