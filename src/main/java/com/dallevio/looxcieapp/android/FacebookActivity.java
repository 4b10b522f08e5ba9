/*
 * Imports a user's Facebook friends into the app and lets the user invite them, one at a time or
 * all at once. initCommands asks the server for a session ID, handleSessionResponse stores it, and
 * onSessionIDRetrieved then starts Facebook sign-in. onActivityResult hands the sign-in result to
 * the Facebook object, and LoginDialogListener2 forwards the outcome to SessionEvents, where
 * FacebookAuthListener is registered. On success, a background thread posts the access token,
 * session ID and username to an import service, and onContactsImported then requests the imported
 * contacts from the server in pages of 50. handleResponseMessage routes server replies by message
 * code to the session, contact-page and invite handlers.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dallevio.looxcieapp.android.facebook.SessionEvents;
import com.dallevio.looxcieapp.android.facebook.SessionStore;
import com.dallevio.looxcieapp.android.streaming.ImportContact;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.GetAllContactsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.responses.GetContactListResponse;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends HandleInviteResponseActivity implements View.OnClickListener{

	private final static String TAG = "Dallevio::FacebookActivity";

	private static final String facebook_import_php  = "/fbconatacts.php";
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Each background import appends its parsed reply here, and onContactsImported reads only
	 * index 0.
	 */
	private ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();
	/**
	 * Page size for contact requests; a page of exactly this size is taken to mean more pages may
	 * follow.
	 */
	public static final int MAXFACEBOOKLOAD = 50;
	private ListView listView;
	private ImportContactAdapter mAdapter;
	/**
	 * Backs the list adapter, so its order is the order of the rows that inviteContact indexes by
	 * position.
	 */
	private ArrayList<ImportContact> importedContactList = new ArrayList<ImportContact>();
    /**
     * Holds the subset of imported contacts whose username is non-empty, so only these are sent by
     * the invite-all button.
     */
    private ArrayList<ImportContact> inviteAllList = new ArrayList<ImportContact>();
    private TextView whichFriends;
    private TextView numFriends;
    /**
     * Running count of contacts received so far; it is also the offset for the next page request.
     */
    private int totalImports=0;
    private TextView loadingText;
    
    /**
     * Username of the last contact invited from the dialog; the invite reply (case 33029) passes
     * it to ParseResponse.
     */
    private String contactData;
	private String mEmailId;
	/**
	 * Set only when the session reply succeeds; the import request in onAuthSucceed sends it along
	 * with the token.
	 */
	private String mSessionId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void onContactsImported(){
    	
    	// The reply must carry integer "CC" and "CR" fields; if either is missing, getInt throws
    	// and the generic catch below only prints it.
    	JSONObject jsonContactList = resultList.get(0);
    	try {
    		int cc = jsonContactList.getInt("CC");
    		jsonContactList.getInt("CR");

    		// Contacts are fetched only when the import succeeded (CC 0) and none are loaded yet.
    		// For example, CC 0 with an empty list starts the first page, while a non-zero CC does
    		// nothing.
    		if (cc == 0){
    			// get all contacts from server
    			int contactSize = importedContactList.size();
    			if (contactSize <=0){
    				startGetFacebookContactsCommand();
    			}
    		}

    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void startGetFacebookContactsCommand(){
    	// Clears both lists and the counter first, so the fetch starts from offset 0 with no stale
    	// rows or invitees left over.
    	onBegin();
    	inviteAllList.clear();
        importedContactList.clear();
        totalImports=0;
		// The literal 50 matches MAXFACEBOOKLOAD, so the paging test in handlContactListResponse
		// applies to this first page too.
		DallevioCommand command = new GetAllContactsCommand(getExecutor(), theApp.getUsername(), "f",50, 0);
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
    }
    
    @Override
    protected void initUI() {
         setContentView(R.layout.facebookimport);
        ((Button)findViewById(R.id.inviteAllBtn)).setOnClickListener(this);
        // Resets the lists before the adapter is built on importedContactList, so the adapter and
        // this activity share one list instance.
        inviteAllList.clear();
        importedContactList.clear();
        totalImports=0;
        whichFriends = (TextView) findViewById(R.id.whichFriends);
    	whichFriends.setText(theApp.getResources().getString(R.string.add_facebook_friends));
        numFriends = (TextView) findViewById(R.id.numFriends);   

        loadingText = (TextView) findViewById(R.id.loadingFacebookText);
        loadingText.setVisibility(View.GONE);

        listView= (ListView)findViewById(android.R.id.list);

        mAdapter  =  new ImportContactAdapter(this, importedContactList);
        // we need to reference this Activity so ImportContactAdapter can use it to call inviteContact(position)
        mAdapter.setFaceBookOwnerActivity( this);
        // A zero cache colour hint makes it transparent, so rows keep the layout background while
        // scrolling.
        listView.setCacheColorHint (0);
        listView.setScrollingCacheEnabled(false);

      
        listView.setAdapter(mAdapter);
        
    }
    @Override
	protected void initCommands(){
		Log.d(TAG, "initCommands()");
		// Starts the chain: session ID, then Facebook sign-in, then import, then contact paging.
		executeGetSessionCommand();
	}
    

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType(){
    	return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
    }
    
	private void executeGetSessionCommand(){
		// 33045 is also the case that handleResponseMessage routes to handleSessionResponse.
		DallevioCommand command = new GetSessionIDCommand(getExecutor(), 33045);
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
	@Override
	protected void handleResponseMessage(Message msg) {
		switch(msg.what) {
        case 33029:
        {        	
			onEnd();
			setOwnerActivity(this);
			ParseResponse((String)msg.obj,contactData,false);			
        }break;
		case 33045:
			handleSessionResponse((String)msg.obj);
			break;
        case 33056:
        	handlContactListResponse(msg);
        	break;
     
		}
	}
	/**
	 * Static, so a new activity instance replaces the object used by any earlier one.
	 */
	public static Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
	
	private void onSessionIDRetrieved(){
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		// Restores any saved session into the new Facebook object before authorize runs.
		SessionStore.restore(mFacebook,this);
		
		// A repeated session step replaces the listener of the one before.
		SessionEvents.removeAuthListener(facebookListener);
		facebookListener = new FacebookAuthListener();
		SessionEvents.addAuthListener(facebookListener);
		
		String[] permissions = {
				"friends_about_me",
				"email",
				"friends_videos",
				"user_videos",
				"offline_access",
		};

		// The sign-in outcome comes back through onActivityResult, which passes it to
		// authorizeCallback; LoginDialogListener2 then receives it.
		mFacebook.authorize(this,permissions, new LoginDialogListener2());

	}

	
    
	private void handleSessionResponse(String response){
		try {
			JSONObject jsonRoot = new JSONObject(response);			
			
			JsonResponse jsonResponse = JSONBuilder.create(jsonRoot);
			
			// A completion code of 0 means success, and the reply must then hold an "ID" string.
			// Any other code shows the server's own message. Malformed JSON lands in the catch
			// below and shows a generic alert.
			switch(jsonResponse.getCompletionCode()){
			case 0:
				
				mSessionId = jsonRoot.getString("ID");
	   			
	    		onSessionIDRetrieved();
	    		
				break;
			default:
				AlertManager.show(this, jsonResponse.getMessage(), getString(R.string.error_title));
				break;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}
	
	private void handlContactListResponse(Message msg) {
		onEnd();
		GetContactListResponse handler = new GetContactListResponse(this);
		int retCode = handler.handleResponse(msg);
		// Only result code 2 adds rows; every other code just ends the progress state started by
		// the request.
		switch(retCode) {
		case 2:
			ArrayList<ImportContact> loadedList = new ArrayList<ImportContact>();
			loadedList = handler.getContactList();
			importedContactList.addAll(loadedList);
			// The adapter is handed the same list it already holds, so notifyDataSetChanged
			// refreshes it with the added rows.
			mAdapter.setItems(importedContactList);
			mAdapter.notifyDataSetChanged(); 
			
			for (ImportContact item: loadedList){
    			if (!item.getUserName().contentEquals(""))
    			  inviteAllList.add(item);
    		}
          
        	totalImports += loadedList.size();
        	String numFR = String.format(theApp.getResources().getString(R.string.num_friends),totalImports);
        	numFriends.setText(numFR);
        	// Paging example: a first page of 50 brings totalImports to 50 and requests offset 50.
        	// A second page of 12 brings it to 62 and hides the loading text. If the total is an
        	// exact multiple of 50, one extra request returns 0 rows, which leaves the count as it
        	// is and ends the paging.
        	if (loadedList.size() == MAXFACEBOOKLOAD) {
        		loadingText.setVisibility(View.VISIBLE);
        		
        		//Load More now
        		onBegin();
        		DallevioCommand command = new GetAllContactsCommand(getExecutor(), theApp.getUsername(), "f",MAXFACEBOOKLOAD, totalImports);
        		command.setOnDallevioCommandErrorListener(this);
        		command.execute();
        	}
        	else
        		loadingText.setVisibility(View.GONE);
        		
        	
		}

	}
	private FacebookAuthListener facebookListener;

	@Override
	public void onDestroy() {
		// The listener list is static; a closed screen takes no more sign-in events.
		SessionEvents.removeAuthListener(facebookListener);
		super.onDestroy();
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The token and expiry extras are read but discarded; only the bundle's key set is logged.
		if (data!= null){
			Bundle b = data.getExtras();
			if (b!= null){
				b.getString("access_token");
				b.getString("expires_in");
				Log.d("TAG","bundle data = "+b.keySet());
			}
		}
		// The sign-in result goes to the Facebook object, which keeps its token and calls the
		// login listener once, on success only. mFacebook is set only in onSessionIDRetrieved, so
		// the session step must complete before authorization returns.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	    
	}
	public class FacebookAuthListener implements SessionEvents.AuthListener{

        public void onAuthSucceed(){
        	// we logged in; post the access token to the import service and read the result. This
        	// runs on the UI thread, which may not open connections, so the request has a thread of
        	// its own and the result is handled back on the UI thread.
        	new Thread(new Runnable() {
        		public void run() {
        			HttpURLConnection conn = null;
         	
        		 	try {
        		 		String url = DallevioPreferenceManager.getPreferedControlServerURL();
		     			// The control server URL must contain "DallevioServer". Otherwise index is -1,
		     			// substring throws StringIndexOutOfBoundsException, and none of the catch clauses
		     			// below handle it.
		     			int index = url.indexOf("DallevioServer");
		     			String fbUrl = url.substring(0,index)+getResources().getString(R.string.default_import_context)+facebook_import_php;
		     			fbUrl = fbUrl.replace("8080","8888");
		    			// This runs after the 8080 replacement, so a port of 80 also becomes 8888.
		    			fbUrl = fbUrl.replace("80","8888");
     			
        				String jsonText = JSONBuilder.buildJsonImportFacebookContacts(mFacebook.getAccessToken(), mSessionId, theApp.getUsername());
        		
        		        URL obj = new URL(fbUrl);
                
        		        conn = (HttpURLConnection)obj.openConnection();
        		        conn.setDoInput(true);
        		        conn.setDoOutput(true);
        		        conn.setRequestProperty("Content-Type", "application/json");
        		        conn.setRequestMethod("POST");
        		        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        		        // writeBytes keeps only the low byte of each char, so the JSON text is
        		        // sent one byte per character.
        		        wr.writeBytes(jsonText);
        		        wr.flush();
        		        wr.close();

        		        InputStream is = conn.getInputStream();
                
        		        String respons = stringifyStream(is);
        		        Log.d("TAG","respons is ====================" + respons);
                
        		        JSONObject facebookContactList = new JSONObject(respons);
        		        resultList.add(facebookContactList);
        		        is.close();
        		        // The parsed reply is stored on this thread, but handling it (which
        		        // touches views and starts commands) is posted to the UI thread.
        		        runOnUiThread(new Runnable() {
        		        	public void run() {
        		        		onContactsImported();
        		        	}
        		        });
          
        			} catch (JSONException e) {
						e.printStackTrace();
        			} catch (MalformedURLException ex) {
        				ex.printStackTrace();
        			} catch (IOException e){
        				e.printStackTrace();
        			}
        			finally{
        				if (conn != null)
        				conn.disconnect();
        			}

        		}
        	}).start();
        }
        /**
         * Reads line by line with the platform default charset and appends a newline after each
         * line. The trailing whitespace does not affect the JSON parse.
         */
        private  String stringifyStream(InputStream s) throws IOException {
        	    BufferedReader rd = new BufferedReader(new InputStreamReader(s));
        	    StringBuilder sb = new StringBuilder();
        	    String line = null;
        	    while ((line = rd.readLine()) != null) {
        	    	sb.append(line + "\n");
        	        }
        	    return sb.toString();
        }
        public void onAuthFail(String error){
            // Prints to standard error only; the screen shows no message and stays open.
            System.err.print("Login Failed: " + error);
        }
		@Override
		public void onAuthDismiss() {
			
			 try {
				 	SessionEvents.removeAuthListener(facebookListener);
	            }
	         	catch(Exception ex){
	     			ex.printStackTrace();
	     		}
			// Dismissing the sign-in unregisters this listener and closes the screen.
			finish();
		}
    }
	
	 private final class LoginDialogListener2 implements Facebook.DialogListener {
	        
			public void onComplete(Bundle values){
	            SessionEvents.onLoginSuccess();            	
	        	
	        }

	        public void onFacebookError(FacebookError e) {
	            SessionEvents.onLoginError(e.getMessage());
	        }
	        
	        public void onError(DialogError error) {
	            SessionEvents.onLoginError(error.getMessage());
	        }

	        public void onCancel(){
	            // A cancel is reported as a login error with a fixed message, not as a dismiss.
	            SessionEvents.onLoginError("Action Canceled");
	        }

			public void onDismiss() {
				
				SessionEvents.onDismiss();
			}
	    }
	 
	 public void onClick(View v){
			switch( v.getId() ) {
				case R.id.inviteAllBtn:
					// With no contact that has a username, the user gets an info alert and no
					// request is sent.
					if(inviteAllList.size() ==0)
						AlertManager.show(this,getString(R.string.no_user_found),getString(R.string.label_info));
					else {
						String[]userIDs = new String[inviteAllList.size()];
						int i=0;
						for (ImportContact item : inviteAllList)
						{
						  // Usernames are sent as stored here, while inviteContact lowercases its
						  // single ID.
						  userIDs[i++] = item.getUserName();
						}					
						DallevioCommand command = new InviteFriendCommand(getExecutor(), userIDs);
						command.setOnDallevioCommandErrorListener(this);
						command.execute();
						theApp.trackEvent(getString(R.string.track_InviteFriend));
					}
					break;
		 
			}
	 }

	 

	 public void inviteContact(int position){

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		 final ImportContact contact = importedContactList.get( position );

		 builder.setTitle(getString(R.string.label_invite_contacts));
		 builder.setInverseBackgroundForced( true );
		 String msgString = contact.getFirstName() +" "+contact.getLastName(); 
		 // A length above 1 means the first or last name is non-empty, since two empty names still
		 // join to a single space. In that case the contact name is shown instead.
		 if (msgString.length()>1)
		 builder.setMessage(msgString);
		 else
		 builder.setMessage(contact.getContactName());
		 builder.setPositiveButton(getString(R.string.OK),
				 new DialogInterface.OnClickListener() {
			 		public void onClick(
			 				DialogInterface dialog, 
			 				int which ) {
			 			onBegin();
			 			// Kept in a field so that the reply handler for case 33029 can pass it on
			 			// to ParseResponse.
			 			contactData = contact.getUserName();
						String contactId = contactData.toLowerCase();
			 			DallevioCommand command = new InviteFriendCommand(getExecutor(), new String[] {contactId});
			 			command.setOnDallevioCommandErrorListener(FacebookActivity.this);
			 			command.execute();
			 		}

				 }
				 );

		 builder.setNegativeButton(getString(R.string.label_cancel),
				 (DialogInterface.OnClickListener)null);
		 builder.show();	


	 }
	 ////////////////////////
	 // Titlebar Handler
	 @Override
	 public boolean onCreateTitleMenu(TitleBar titleBar) {
		// Shows the home item in the title bar, with this activity handling it.
		titleBar.setVisibleItem(R.id.tc_home, this);
		return super.onCreateTitleMenu(titleBar);
	}

}
