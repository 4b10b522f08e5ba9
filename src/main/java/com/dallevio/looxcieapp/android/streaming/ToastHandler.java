/*
 * Shows short toasts in the application context for messages posted to one shared instance,
 * created when the class loads and so bound to the looper of that thread.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.SidekickApp;

public class ToastHandler extends Handler {

    private static ToastHandler handler            = new ToastHandler();

    private ToastHandler() {}

    @Override
    public void handleMessage(Message msg) {
        // A nonzero arg1 is used as a string resource id; zero means obj must hold the String to
        // show.
        if (0 != msg.arg1) {
            Toast.makeText(SidekickApp.getAppContext(), msg.arg1, Toast.LENGTH_SHORT)
                 .show();
        }
        else {
            Toast.makeText(SidekickApp.getAppContext(), (String) msg.obj, Toast.LENGTH_SHORT)
                 .show();
        }
    }

    public static ToastHandler getHandler() {
        if (null == handler) {
            handler = new ToastHandler();
        }
        return handler;
    }
}
