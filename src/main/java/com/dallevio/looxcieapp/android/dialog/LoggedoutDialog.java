/*
 * Two-button logout dialog. The positive button cancels all notifications, runs executeClose and
 * closes itself; the negative button runs doLogout and closes itself. Both clear every queued
 * dialog.
 */
package com.dallevio.looxcieapp.android.dialog;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class LoggedoutDialog extends BaseDialogActivity {
    public static final String DIALOG_NAME = "com.dallevio.looxcieapp.android.dialog.LOGOUT_DIALOG";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getPositiveButton().setOnClickListener(loginListener);
        getNegativeButton().setOnClickListener(exitListener);
    }

    @Override
    public String getDialogName() {
        return DIALOG_NAME;
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {

        public void onClick(View v) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            executeClose();
            finish();
            // clear sends FINISH to every registered dialog and empties the queue, so no queued
            // dialog is launched again.
            DialogManager.getInstance().clear();
        }
    };
    private View.OnClickListener exitListener = new View.OnClickListener() {

        public void onClick(View v) {
            doLogout();
            finish();
            DialogManager.getInstance().clear();
        }
    };

    @Override
    protected void initUI() {
        
    }

    @Override
    protected void initCommands() {
        
    }
}
