/*
 * Shows the contact import choices and ends the screen with a separate request code for each
 * pressed button, always with RESULT_OK, so the caller can tell which option was chosen.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class ImportContactActivity extends DallevioBaseActivity implements View.OnClickListener {

    private Button importContact, importFacebook, enterEmail, importTwitter, findFriends;
    private ImageButton cancel; 
	@Override
    protected void initUI() {
    	setContentView(R.layout.import_contact);
    	importContact = (Button)findViewById(R.id.importContact);
    	enterEmail = (Button)findViewById(R.id.enterEmail);
        cancel = (ImageButton)findViewById(R.id.cancelbutton);
        findFriends = (Button)findViewById(R.id.findfriends);

    	importContact.setOnClickListener(this);
    	enterEmail.setOnClickListener(this);
        cancel.setOnClickListener(this);
        findFriends.setOnClickListener(this);
	}

	
	@Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }
	
	@Override
    protected void handleResponseMessage(Message msg) {
    }
		
	@Override
	public void onClick(View v) {
        // Matches by view identity. Each branch passes its own code to finishThisActivity, and
        // cancel also reports RESULT_OK.
        if (v == importContact) {
            finishThisActivity(130, RESULT_OK);
        } else if (v == importFacebook) {
            finishThisActivity(131, RESULT_OK);
        } else if (v == importTwitter) {
            finishThisActivity(132, RESULT_OK);
        } else if (v == enterEmail) {
            finishThisActivity(133, RESULT_OK);
        } else if (v == cancel) {
            finishThisActivity(134, RESULT_OK);
        } else if (v == findFriends) {
            finishThisActivity(139, RESULT_OK);
        }
        // Runs after any click, cancel included, so the flag is set even when the user backs out.
        theApp.setContactImported(true);
	}
}
