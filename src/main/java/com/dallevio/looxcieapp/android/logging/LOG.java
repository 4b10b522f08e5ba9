package com.dallevio.looxcieapp.android.logging;

import android.util.Log;

/**
 * Log Utility class
 */
public class LOG {

    private static final String LOG_TAG = "Dallevio Sidekick";
    /**
     * Any value other than 1 keeps debug output on, so the default of 2 logs debug messages until
     * setAppMode(1) is called.
     */
    public static int appMode = 2;

    /**
     * Sets the app mode for logging. If mode = 1, debug messages will not be logged.
     * Info and error messages are always logged.
     *
     * @param mode the logging mode
     */
    public static void setAppMode(int mode) {
        Log.i(LOG_TAG, "Debug mode set = " + mode);
        appMode = mode;
    }

    /**
     * Logs the default Debug messages according to the app mode set
     *
     * @param log the message
     * @see #setAppMode(int)
     */
    public static final void D(String log) {
        // Only mode 1 suppresses debug output; 0, 2 or 3 all still log.
        if (appMode != 1) {
            Log.d(LOG_TAG, log);
        }
    }

    /**
     * Logs the default info logs
     *
     * @param log the message
     */
    public static final void I(String log) {
        Log.i(LOG_TAG, log);
    }

    /**
     * logs the error messages always
     * @param log the message
     */
    public static final void E(String log)
    {
    	Log.e(LOG_TAG, log);
    }

}
