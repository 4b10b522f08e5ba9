/*
 * Reads the device's email contacts into a list and lets the user invite one of them. initCommands
 * requests a session id under code 33045; a reply with completion code 0 and an "ID" field starts
 * PhoneContactsImportTask, which reads contacts off the main thread and hands them to
 * showContacts. A row's invite button calls inviteContact, whose dialog sends an
 * InviteFriendCommand and records the target in contactData and isPhoneNum. The reply handled
 * under code 33029 is passed to ParseResponse together with those two fields, so they must still
 * describe the invite that was sent.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.ContactInfo;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookImportActivity extends HandleInviteResponseActivity implements View.OnClickListener {
	private PhoneBookAdapter mAdapter;
	private TextView whichFriends;
	private TextView numFriends;
	private ListView l;
	
	private String contactData;
	private boolean isPhoneNum;
	
	@Override
	protected void initUI() {
		setContentViewWithoutSwipe(R.layout.phonebookimport);
		
		whichFriends = (TextView)findViewById(R.id.whichFriends);
		whichFriends.setText(theApp.getResources().getString(R.string.add_address_book_friends));

		numFriends =(TextView)findViewById(R.id.numFriends);
		
		l = (ListView) findViewById(android.R.id.list);
		// The adapter shares importedContactList, so showContacts only needs to append to it and
		// notify.
		mAdapter = new PhoneBookAdapter(this,importedContactList);
		mAdapter.setPhoneBookOwnerActivity(this);

		l.setCacheColorHint(0);
		l.setScrollingCacheEnabled(false);
		l.setAdapter(mAdapter);
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	
	final int RET_SUCCESS = 1;
    final int RET_HTTP_GET_FAILED = -1;
    final int RET_FAILURE = -2;
	
	
	@Override
	protected void initCommands() {
		super.initCommands();
		Log.d(TAG, "initCommands()");
		executeGetSessionCommand();
	}

	private void executeGetSessionCommand() {
		// The code 33045 tags the reply so that handleResponseMessage routes it to
		// handleSessionResponse.
		DallevioCommand command = new GetSessionIDCommand(getExecutor(), 33045); 
		command.setOnDallevioCommandErrorListener(this);           
		command.execute(); 
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		switch (msg.what) {
		case 33045:
			handleSessionResponse((String)msg.obj);
			break;
		case 33029:
			// Ends the progress state begun by onBegin when the invite was sent.
			onEnd();
			setOwnerActivity(this);
			ParseResponse((String)msg.obj, contactData, isPhoneNum);
			break;
		default:
			break;
		}
	}
	
	private void handleSessionResponse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			JsonResponse res = JSONBuilder.create(json);
			// Code 0 continues to the import; any other code shows the server's message and
			// imports nothing.
			switch (res.getCompletionCode()) {
			case 0:
				// fails with JSONException when the session id is missing
				json.getString("ID");
				new PhoneContactsImportTask().execute();
				break;
			default:
				AlertManager.show(this, res.getMessage(), getString(R.string.error_title));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}
	
	 
	@Override
	public void onClick(View v) {
	}

	/**
	 * Filled by the background import and copied into importedContactList when the import
	 * finishes.
	 */
	private  ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
	private String TAG = "PhoneBookImportActivity";
	private ArrayList<ContactInfo> importedContactList = new ArrayList<ContactInfo>();
	private int iSize = 0; //Value of the Contact size.
	/**
	 * Running total over every showContacts call, shown in numFriends.
	 */
	private int iTotalSize = 0;
	
	private class PhoneContactsImportTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			// Begins the progress state on the main thread; onPostExecute ends it.
			onBegin();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			doImport();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onEnd();
			showContacts();
			super.onPostExecute(result);
		}
		
		public void doImport() {
			/* getEMAIL*/
			Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
			// Each row is one email address, so a contact with two addresses yields two entries.
			while (emailCur.moveToNext()) { 
				String email = emailCur.getString(
						emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				String name = emailCur.getString(
						emailCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
				// Blank emails and emails already collected are skipped; the comparison is exact
				// and case-sensitive, so the same address in different case counts as new.
				if (email != null && email.trim().length()>0 && !isEmailContactAdded(email)) {
					ContactInfo contact = new ContactInfo();
					contact.setEmailId(email);
					
					// The first two space-separated words of the display name become first and
					// last name, so "Mary Ann Lee" gives "Mary" and "Ann" and the rest is dropped;
					// a name equal to the email is not used.
					if (name!=null && name.trim().length()>0 && !email.contentEquals(name)) {
						StringTokenizer tokenizer = new StringTokenizer(name, " ");
						if (tokenizer.hasMoreTokens()) {
							String firstname = tokenizer.nextToken();
							contact.setFirstName(firstname);
							
							if (tokenizer.hasMoreTokens()) {
								String lastname = tokenizer.nextToken();
								contact.setLastName(lastname);
							}
						}
					}
					contactList.add(contact);
				}
			}
			emailCur.close();
		}

		boolean isEmailContactAdded(String name) {
			boolean isEmailContactAdded = false;

			// Linear scan over the contacts collected so far in this import.
			for (int i = 0; i < contactList.size(); i++) {
				ContactInfo contact = contactList.get(i);

				if (contact.getEmailId().contentEquals(name)) {
					isEmailContactAdded = true;
					break;
				}
			}
			return isEmailContactAdded;
		}
	}
    
	/**
	 * Displays the contacts in the list view.
	 */
	private void showContacts() {
		
		   // Runs on the main thread after the import; for example, 12 imported contacts on the
		   // first run raise iTotalSize from 0 to 12.
		   iSize = contactList.size();
		   iTotalSize = iTotalSize + iSize;

		   String str = String.format(theApp.getResources().getString(R.string.num_friends),iTotalSize);
			numFriends.setText(str);
			
	       // Set the contacts in the ListAdapter
	       importedContactList.addAll(contactList);
	       // Passes the same list the adapter already holds; notifyDataSetChanged makes the list
	       // view redraw with the new rows.
	       mAdapter.setItems(importedContactList);
	       mAdapter.notifyDataSetChanged();
		
	}	
	
	public void inviteContact(final int position) {
		/* Create Alert Dialog and show it*/
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		
		// position comes from the adapter's row, which indexes this same importedContactList.
		final ContactInfo ic = importedContactList.get(position);
		
		ad.setTitle(getString(R.string.label_invite_contacts));
		ad.setInverseBackgroundForced(true);
		
		//build the message - firstname, lastname, or email id
		String firstLastname = null;
		if (ic.getFirstName()!=null) {
			firstLastname = ic.getFirstName()+" ";
		}
		if (ic.getLastName()!=null) {
			firstLastname+= ic.getLastName();
		}
		// The name is shown only when longer than one character, so a lone space falls back to the
		// email.
		if (firstLastname!=null && firstLastname.length()>1) {
			ad.setMessage(firstLastname);
		} else {
			ad.setMessage(ic.getEmailId());
		}
		
		ad.setPositiveButton(getString(R.string.OK),
			new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int which) {
					
					String[] emailList = new String[1];
					// Kept in fields because the invite reply is parsed later, in
					// handleResponseMessage, with these values.
					contactData = ic.getEmailId();
					String contactId;

					
					 if (!TextUtils.isDigitsOnly(contactData) && !PhoneNumberUtils.isGlobalPhoneNumber(contactData.replace(" ", ""))) { 
						 // for email
						 isPhoneNum = false;
						 contactId = contactData.toLowerCase();
						 
					 } else { // for phone no
						 isPhoneNum = true;
						 contactId = PhoneNumberUtils.stripSeparators(contactData);
					 } 
					
					// Inviting the signed-in user's own id shows a toast and sends nothing.
					if (theApp.getUsername().equals(contactId)) {
						Toast.makeText(PhoneBookImportActivity.this, getString(R.string.invite_same_user), Toast.LENGTH_SHORT).show();
					} else {
						// Progress starts here and ends when the 33029 reply is handled.
						onBegin();
	
						emailList[0] = contactId;

						DallevioCommand command = new InviteFriendCommand(getExecutor(), emailList);
						command.setOnDallevioCommandErrorListener(PhoneBookImportActivity.this);           
						command.execute(); 
						
						theApp.trackEvent(getString(R.string.track_InviteFriend));
					}
				}
		});
		
		ad.setNegativeButton(getString(R.string.label_cancel), null);
		ad.show();
	}

	public boolean onCreateTitleMenu(TitleBar titleBar) {
		// Removes the home and menu items, then sets the title before the base class finishes the
		// title bar.
		titleBar.removeItem(R.id.tc_home);
		titleBar.removeItem(R.id.tc_menu);

		titleBar.setTitle(getString(R.string.address_book));
		 return super.onCreateTitleMenu(titleBar);
	}
}
