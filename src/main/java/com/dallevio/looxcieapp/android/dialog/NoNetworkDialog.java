/*
 * Single-button network dialog whose center button cancels all notifications, closes the dialog
 * and clears every queued dialog.
 */
package com.dallevio.looxcieapp.android.dialog;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class NoNetworkDialog extends BaseDialogActivity
{
    public static final String DIALOG_NAME = "com.dallevio.looxcieapp.android.dialog.NEWTORK_DIALOG";

    @Override
    public void onCreate( Bundle icicle )
    {
        super.onCreate( icicle );
        getCenterButton().setOnClickListener( listner );
    }

    @Override
    public String getDialogName()
    {
        return DIALOG_NAME;
    }

    private View.OnClickListener listner = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.cancelAll();
            finish();
            // clear rather than unregister, so no other queued dialog is launched after this one.
            DialogManager.getInstance().clear();
        }
    };

    @Override
    protected void initUI()
    {

    }

    @Override
    protected void initCommands()
    {

    }
}
