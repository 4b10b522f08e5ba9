/*
 * Lets the user pick viewer email addresses from the phone's contacts or type them in, and returns
 * the chosen set to the calling activity. initCommands starts PhoneContactsImportTask, which reads
 * every email row from the contacts provider off the main thread into contactList. It then copies
 * that list into importedContactList and refreshes the adapter on the main thread. On OK, onClick
 * merges the adapter's selected addresses with the typed ones, validates them and finishes with
 * the collected set; Cancel finishes with the no-viewer code.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.ContactInfo;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class AddEmailActivity extends DallevioBaseActivity implements
		View.OnClickListener {

	private EditText emailAddressManual;
	private Button ok;
	private Button cancel;
	private ListView l;

	private String TAG = "AddEmailActivity";

	/**
	 * Backs the adapter and is filled only in showContacts on the main thread, while contactList
	 * is written by the background task.
	 */
	private ArrayList<ContactInfo> importedContactList = new ArrayList<ContactInfo>();
	private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
	private AddEmailViewerAdapter mAdapter;
	/**
	 * A set, so an address that is both selected and typed, or typed twice, is returned only once.
	 */
	private Set<String> allUsersList = new HashSet<String>();

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard from opening on the manual email field each time the screen
		// resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void initCommands()
	{
		super.initCommands();
		Log.d(TAG, "initCommands()");
		// fetch all contacts from Phone
		new PhoneContactsImportTask().execute();
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	@Override
	protected void initUI() {

		setContentView(R.layout.add_email_viewer);

		emailAddressManual = (EditText) findViewById(R.id.emailAddressManual);

		ok = (Button) findViewById(R.id.okEmail);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancelEmail);
		cancel.setOnClickListener(this);

		l = (ListView) findViewById(android.R.id.list);

		mAdapter = new AddEmailViewerAdapter(this, importedContactList);
		l.setCacheColorHint(0);
		l.setScrollingCacheEnabled(false);
		l.setAdapter(mAdapter);
		
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		// nothing to do
	}

	@Override
	public void onClick(View v) {

		if (v == findViewById(R.id.okEmail)) {

			// Cleared first, so pressing OK again after a failed validation does not keep
			// addresses from the earlier attempt.
			allUsersList.clear();

			// in case of selected contacts
			Set<String> selectedUsers = mAdapter.getSelectedItems();
			Iterator<String> itr = selectedUsers.iterator();
			while (itr.hasNext()) {
				allUsersList.add(itr.next());
			}

			// in case of manual Email IDs
			String enteredUsers = emailAddressManual.getText().toString();
			enteredUsers = enteredUsers.trim();
			StringTokenizer tokenizer = new StringTokenizer(enteredUsers, " ,;");
			while (tokenizer.hasMoreTokens()) {
				allUsersList.add(tokenizer.nextToken());
			}

			// make sure atleast one email Id is added
			if (allUsersList.size() < 1) {
				Toast.makeText(this, getString(R.string.email_invalid),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// check for validation of all email addresses
			if (SideKickUtilities.validateEmailaddresses(allUsersList) == false) {
				Toast.makeText(this, getString(R.string.email_invalid),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// return the collected addresses to the caller
			finishThisActivity(
					ACTIVITY_RETURN_CODE_VIEWER_EMAIL,
					ACTIVITY_RETURN_CODE_VIEWER_EMAIL,
					allUsersList.toString(), null);

		} else if (v == findViewById(R.id.cancelEmail)) {
			// Cancel still reports RESULT_OK, and the caller tells it apart by the no-viewer code.
			finishThisActivity(RESULT_OK,
					ACTIVITY_RETURN_CODE_NO_VIEWER_EMAIL, null, null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void showContacts() {

		// Runs from onPostExecute after the background query, so the adapter's list is only
		// changed on the main thread.
		importedContactList.addAll(contactList);

		// set the adapter to display the data
		mAdapter.setItems(importedContactList);
		mAdapter.notifyDataSetChanged();

	}

	// async task
	private class PhoneContactsImportTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			onBegin();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread and only fills contactList; showContacts publishes the
			// results later.
			getPhoneEmailContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onEnd();
			showContacts();
			super.onPostExecute(result);

		}

		public void getPhoneEmailContacts() {

			// Queries all email rows with no projection, filter or sort order. A contact with
			// several addresses produces several rows.
			final Cursor emailCur = managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);

			while (emailCur.moveToNext()) {

				String email = emailCur.getString(emailCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				String name = emailCur.getString(emailCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));

				// Blank addresses are skipped, and an exact repeat of an address already collected
				// is dropped. Matching is case-sensitive, so addresses that differ only in case
				// count as different.
				if (email != null && email.trim().length() > 0) {

					// check if this contact is already present in list
					if (isEmailContactAdded(email) == true) {
						continue;
					}

					// save it to our contact list
					ContactInfo info = new ContactInfo();
					info.setEmailId(email);
					// A display name identical to the address is not split. Otherwise the first
					// space-separated word becomes the first name and the second becomes the last
					// name, so "Mary Ann Smith" gives "Mary" and "Ann".
					if (name != null && name.trim().length() > 0 && email.contentEquals(name) != true)
					{
						StringTokenizer tokenizer = new StringTokenizer(name, " ");
						if (tokenizer.hasMoreTokens()) {
							info.setFirstName(tokenizer.nextToken());
							if (tokenizer.hasMoreTokens()) {
								info.setLastName(tokenizer.nextToken());
							}
						}
					}
					
					// add it to list
					contactList.add(info);

				}
			}

			// The cursor is released from activity management before it is closed, so the activity
			// does not act on the closed cursor later.
			stopManagingCursor(emailCur);
			emailCur.close();
		}

		/**
		 * Linear scan over contactList using exact, case-sensitive matching. The parameter holds
		 * an email address.
		 */
		boolean isEmailContactAdded(String name) {

			for (int i = 0; i < contactList.size(); i++) {
				ContactInfo info = (ContactInfo) contactList.get(i);
				if (info.getEmailId().contentEquals(name)) {
					return true;
				}
			}

			return false;

		}

	}

	@Override
	public boolean onCreateTitleMenu(final TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		return super.onCreateTitleMenu(titleBar);
	}
}
