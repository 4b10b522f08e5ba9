/*
 * Lets the user invite someone by email. The address field autocompletes from the device's contact
 * email addresses, which are loaded once in the background when the UI is built. The Add and
 * Invite button validates the input and sends an InviteFriendCommand for the lowercased address. A
 * session ID is requested when commands are set up and is stored from its reply. Replies reach
 * handleResponseMessage, where what 33045 goes to the session handler and 33029 to the invite
 * handler. Each reply is parsed into a JsonResponse, and its completion code picks a success
 * notice, per-address handling or an error alert. The per-address handling can fall back to a mail
 * chooser filled from a raw HTML template.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends DallevioBaseActivity implements View.OnClickListener {
	/**
	 * Matches an optional "+digits" prefix, an optional "(digits)" group, then a run of four or
	 * more digits, spaces, dots or dashes that starts and ends with a digit. Each prefix may be
	 * followed by separators. For example, in "+1 (555) 123-4567" the groups take "+1 ", "(555) "
	 * and "123-4567".
	 */
	public static final Pattern mPattern = Pattern.compile(
	        // sdd = space, dot, or dash sdd*
	        "(\\+[0-9]+[\\- \\.]*)?" // +<digits><sdd>*
	                + "(\\([0-9]+\\)[\\- \\.]*)?" // (<digits>)<sdd>*
	                + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])"); // <digit><digit|sdd>+<digit>
	/**
	 * Stays null until a session reply with completion code 0 arrives.
	 */
	private String mSessionId;
	private Button addandinvite;	
	private AutoCompleteTextView mEmailEdit;
	/**
	 * Filled on the background thread by doImport and read on the UI thread in
	 * onEmailContactsLoaded, which the task's ordering runs only after doImport has finished.
	 */
	private ArrayList<String> emailContactList = new ArrayList<String>();
	String TAG = "InviteFriendActivity";
	final int RET_SUCCESS = 0;
    final int RET_FAILURE = -2;
    final int RET_DUPLICATE = 1;
	
	/**
	 * The superclass setup runs first, and the session request is sent after it.
	 */
	@Override
	protected void initCommands() {		
		super.initCommands();
		Log.d(TAG, "initCommands()");
		executeGetSessionCommand();
	}

	private void executeGetSessionCommand() {
		// The ID given here is the what value that handleResponseMessage routes to
		// handleSessionResponse.
		DallevioCommand command = new GetSessionIDCommand(getExecutor(), 33045);
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
		
	}	
	
	@Override
	protected void initUI() {
		setContentViewWithoutSwipe(R.layout.invite_friend);
				
		addandinvite = (Button)findViewById(R.id.AddAndInvite);
		addandinvite.setOnClickListener(this);
		mEmailEdit = (AutoCompleteTextView)findViewById(R.id.txtEmail);
		// Suggestions appear after a single typed character.
		mEmailEdit.setThreshold(1);
		new EmailImportTask().execute((Void)null);
	}
		
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	

    /**
     * Uses the address exactly as typed, not lowercased as in the invite command, as the single
     * recipient.
     */
    private void sendEmail()
    {
    	String[] emails = {mEmailEdit.getText().toString()};
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("text/html");
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_title));
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
	    			emails);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(readMailContent()));
	    startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_title)));
    }
    
    /**
     * Reads the raw mail resource line by line, appending a newline after each line, then passes
     * the whole text to String.format with the username as the only argument. The template's
     * format specifiers must fit that single string, and any literal percent sign must be written
     * as %%. If reading fails, it returns buf instead.
     */
    private String readMailContent(){
    	final StringBuilder buffer = new StringBuilder();
    	final String buf = "";
    	BufferedReader in = null;
    	try {			
			in = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.mail)));
			String line ;
			while((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			
			return String.format(buffer.toString(), theApp.getUsername());
		} catch (IOException e) {
			return buf;
		}finally{
			// Runs after the return value has been computed, so the reader is closed on both
			// paths.
			closeStream(in);
		}
    }
    
    /**
     * Accepts null and ignores any failure while closing, so it never throws.
     */
    private void closeStream(Closeable stream){
    	if(stream != null){
    		try {
				stream.close();
			} catch (IOException e) {				
			}
    	}
    }    
    
    @Override
    public void onClick(View view) {
        if(view == addandinvite){
        	inviteContact();
        }
    }
    
    private void inviteContact(){
    	// hasError shows its own toast, so a failed check just returns without sending.
    	if(!hasError()){
    		onInviteBegin();
    		String[] emailList = new String[1];
    		// Lowercased, which matches how hasError compares the input with the current username.
    		emailList[0] = mEmailEdit.getText().toString().toLowerCase();
    		DallevioCommand command = new InviteFriendCommand(getExecutor(), emailList);
    		command.setOnDallevioCommandErrorListener(this);
    		command.execute();
    		
    		// Tracked when the command is dispatched, not when the invite succeeds.
    		theApp.trackEvent(getString(R.string.track_InviteFriend));
    	}
    }
    
    private void onInviteBegin(){
    	addandinvite.setEnabled(false);
    	onBegin();
    }
    
    private void onInviteEnd(){
    	addandinvite.setEnabled(true);
    	onEnd();
    }
    
    @Override
    public void handleResponseMessage(Message msg){      
    	// Runs for every message, including the session reply, so the button is re-enabled even
    	// when the reply is not for an invite.
    	onInviteEnd();
        switch(msg.what){
        case 33029: handleResponse((String)msg.obj);break;
        case 33045: handleSessionResponse((String)msg.obj);break;
        default: break;
        }
    }
    
    private void handleSessionResponse(String jsonString){
    	try
    	{
    		JSONObject json = new JSONObject(jsonString);
    		JsonResponse res = JSONBuilder.create(json);
    		// Only code 0 stores the session ID; any other code shows the server's message. A
    		// malformed reply, or one without "ID", shows the generic alert instead.
    		switch(res.getCompletionCode()){
    		case 0: mSessionId = json.getString("ID");break;
    		default: AlertManager.show(this, res.getMessage(), getString(R.string.error_title));break;
    		}
    	}catch(JSONException e){
    		e.printStackTrace();
    		AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
    	}
    }
    
    
    private void handleResponse(String jsonString){
    	try{
    		JSONObject json = new JSONObject(jsonString);
    		JsonResponse res = JSONBuilder.create(json);
    		// Code 1 means the reply carries per-address results. A JSONException raised while
    		// handling them is caught below and shows the generic alert.
    		switch(res.getCompletionCode()){
    		case 0: onInviteSuccess();break;
    		case 1: handleError(res);break;
    		default: AlertManager.show(this, res.getMessage(), getString(R.string.error_title));break;
    		}
    	}catch(JSONException e){
    		e.printStackTrace();
    		AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
    	}
    }
    
    /**
     * The response message is itself JSON text whose "MessageList" field is a string holding a
     * JSON array. Each element is parsed again and handled by its own completion code. Code 0
     * closes the activity; 22 or 23 shows the duplicate-invite notice; 12 shows the already-friend
     * notice; any other code opens the mail chooser and clears the field. The loop does not stop
     * after finish, so every element is still handled.
     */
    private void handleError(JsonResponse res) throws JSONException{    	
    	String jsonString = new JSONObject(res.getMessage()).getString("MessageList");
    	JSONArray array = new JSONArray(jsonString);    	
    	for(int i = 0;i < array.length();i++){
    		JsonResponse result = JSONBuilder.create(array.getJSONObject(i));
    		switch(result.getCompletionCode()){
    		case 0: finish();break;
    		case 22:
    		case 23:{
    			// Uses the text as typed, not the lowercased form that was sent.
    			String str = String.format(getResources().getString(R.string.message_duplicate_invite), mEmailEdit.getText().toString());
    			AlertManager.show(this, str, getString(R.string.label_info));
    		}
    		break;    		
    		case 12:{
    			String dupStr = String.format(getResources().getString(R.string.message_already_friend), mEmailEdit.getText().toString());
    			AlertManager.show(this, dupStr, getString(R.string.label_info));
    		}
    		break;
    		default: {				
    				sendEmail();    				
    				// Must follow sendEmail, because sendEmail reads the recipient from the field
    				// this call empties.
    				clearFields();
    			}
    			break;
    		}
    	}
    }    
    
    private void onInviteSuccess() {       	    	
    	String username = mEmailEdit.getText().toString();
    	
        String message;
        if(username == null)
        	message =  SidekickApp.getApplication().getString(R.string.invitation_success_message_short);
        else
        	message =  String.format(SidekickApp.getApplication().getString(R.string.invitation_success_message), username);
        
        AlertManager.show(this, message, getString(R.string.label_info));
        // Emptying the field keeps the same address from being resent by a second tap.
        clearFields();
        
        
    }
        
    private void clearFields() {
        mEmailEdit.setText("");
    }
    
    /**
     * The checks run in order and only the first failing one shows a toast: empty input, then the
     * address equal to the current username, then an invalid email address. Only the input is
     * lowercased for the username comparison.
     */
    private boolean hasError() {
        boolean error = false;
        if (TextUtils.isEmpty(mEmailEdit.getText())) {
            Toast.makeText(this, getString(R.string.email_phone_required), Toast.LENGTH_SHORT).show();
        	error = true;
        } else if(mEmailEdit.getText().toString().toLowerCase().equals(theApp.getUsername())){
        	Toast.makeText(this, getString(R.string.invite_same_user), Toast.LENGTH_SHORT).show();
        	error = true;
        }else if(!TextUtils.isEmpty(mEmailEdit.getText()) && !SideKickUtilities.validateEmailaddress(mEmailEdit.getText().toString(), null)){
        	Toast.makeText(this, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
            error = true;
        }
        return error;
    }
    
    
    /**
     * onPreExecute shows progress on the UI thread, doInBackground fills emailContactList off it,
     * and onPostExecute ends progress and attaches the suggestions adapter.
     */
    private class EmailImportTask extends AsyncTask<Void , String, Void> {
		@Override
		protected void onPreExecute() {
			onBegin();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			doImport();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onEnd();
			onEmailContactsLoaded();
			super.onPostExecute(result);
		}
		
		/*
		 * Get Email Contact List
		 */
		public  void doImport(){			
			// Queries every email data row with all columns; a contact with several addresses adds
			// one row per address.
			Cursor emailCur = managedQuery(ContactsContract 
	    			.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
	    			
			while (emailCur.moveToNext()) 
	        { 
            	String email = emailCur.getString(
                   	 emailCur.getColumnIndex(ContactsContract
                          	.CommonDataKinds.Email.DATA));

            	// Duplicates are kept, so an address stored on two contacts shows up twice in the
            	// suggestions.
            	emailContactList.add(email);
	        }
			// Stopped being managed before it is closed, so the activity does not try to requery
			// or close it later.
			stopManagingCursor(emailCur);
	    	emailCur.close();        
		}
	}
	

	
	private void onEmailContactsLoaded(){
		
		// Copied into an array because the adapter is built from a fixed snapshot of the list.
		String[] contents = new String[emailContactList.size()];
		emailContactList.toArray(contents);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, contents);
		mEmailEdit.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		// Home and menu are removed before the title is set, and the superclass result decides
		// whether the title menu is shown.
		titleBar.removeItem(R.id.tc_home);
		titleBar.removeItem(R.id.tc_menu);
		titleBar.setTitle(getString(R.string.invite_email));
		return super.onCreateTitleMenu(titleBar);
	}
}
