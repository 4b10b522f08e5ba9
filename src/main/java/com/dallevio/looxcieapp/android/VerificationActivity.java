/*
 * Shows the email verification screen, where Verify and Cancel both log out and Resend asks the
 * server to send the verification again. Resend calls VerifyCommand with the RESEND_KEY marker,
 * and the reply arrives as a ServiceResponse with event 40962. onEnd closes the busy state begun
 * in sendVerifyCommand. theKey remembers which key was sent, so a success reply either opens My
 * Account or reports the resend.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.VerifyCommand;

public class VerificationActivity extends DallevioBaseActivity implements android.view.View.OnClickListener
{

    private TextView lblMsg;
    private Button cancel, verify, resend;
    /**
     * Set before the command runs, so handleVerifyResponse can tell a resend from a real key.
     */
    private String theKey;
    /**
     * Sent in place of a verification key to request a resend.
     */
    private static String RESEND_KEY = "*RESEND";

    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType()
    {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }

    protected void initUI()
    {
        setContentViewWithoutSwipe(R.layout.email_verify);
        String msg = getResources().getString(R.string.verify_message);
        lblMsg = (TextView)findViewById(R.id.lblMsg);
        lblMsg.setText(msg);
        verify = (Button)findViewById(R.id.btnVerify);
        verify.setOnClickListener(this);
        cancel = (Button)findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);
        resend = (Button)findViewById(R.id.resend);
        resend.setOnClickListener(this);
    }

    public void onClick(View view)
    {
        if(view == verify)
            doLogout();
        else
        if(view == cancel)
            doLogout();
        else
        if(view == resend)
            sendVerifyCommand(RESEND_KEY);
    }

    private void sendVerifyCommand(String verifyKey)
    {
        onBegin();
        theKey = verifyKey;
        DallevioCommand cmd = new VerifyCommand(getExecutor(), "e", verifyKey);
        cmd.setOnDallevioCommandErrorListener(this);
        cmd.execute();
    }

    /**
     * Left empty because replies for this screen come through the ServiceResponse overload below.
     */
    protected void handleResponseMessage(android.os.Message msg)
    {
    }

    public void handleResponseMessage(ServiceResponse msg)
    {
        onEnd();
        switch(msg.eventID)
        {
        case 40962: 
            handleVerifyResponse(msg);
            break;
        }
    }

    private void handleVerifyResponse(ServiceResponse msg)
    {
        // Codes 0 and 24 both count as success and 25 means no match; any other code shows
        // nothing.
        if(msg.completionCode == 0 || msg.completionCode == 24)
        {
            if(!theKey.contentEquals(RESEND_KEY))
            {
                finish();
                DallevioActivityManager.getInstance().startMyAccountActivity(this);
            } else
            {
                // Fills the resend_response format with the current username, so the message names
                // the address the mail went to.
                String resendMessage = String.format(getResources().getString(R.string.resend_response), new Object[] {
                    theApp.getUsername()
                });
                AlertManager.show(this, resendMessage, getString(R.string.resend_verification));
            }
        } else
        if(msg.completionCode == 25)
        {
            AlertManager.show(this, getString(R.string.message_verify_no_match), getString(R.string.label_info));
            return;
        }
    }

    public void onBackPressed()
    {
        // doQuit runs before the default back handling finishes the activity.
        doQuit();
        super.onBackPressed();
    }
    
    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {
        // Removes the home and menu items, so the title bar offers no way to another screen.
        titleBar.removeItem(R.id.tc_home);
        titleBar.removeItem(R.id.tc_menu);
        titleBar.setTitle(getString(R.string.account_verification));
        return super.onCreateTitleMenu(titleBar);
    }
}
