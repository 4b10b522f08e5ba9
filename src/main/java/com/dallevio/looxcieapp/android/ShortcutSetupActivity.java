/*
 * Shows the saved share contacts in a list and lets the user pick one, set the default, or add,
 * edit and delete entries. initUI must run first, because every other handler here uses the
 * cursor, adapter and mode fields it sets. The PREF_SHARE_PICK_MODE intent extra picks one of two
 * behaviours. In pick mode, tapping a row returns that contact to the caller, and the footer opens
 * the system contacts picker; the contact's email addresses are resolved there, with a chooser
 * dialog when it has several. In the other mode, tapping saves that row as the default and closes
 * the screen, a long press offers delete or edit, and the footer offers new YouTube or email
 * entries. Every change to the stored contacts is followed by cursor.requery so the list redraws.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ClipShareContact;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

public class ShortcutSetupActivity extends DallevioBaseActivity implements View.OnClickListener {

	/**
	 * Result extra key; finishPickActivity fills it with the display name, the same value it puts
	 * under PREF_NAME.
	 */
	public static final String PREF_UNAME = "UNAME";

	public static final String PREF_ADDR = "ADDR";

	public static final String PREF_NAME = "NAME";

	public static final String PREF_TYPE = "TYPE";

	public static final String PREF_TYPE_DEFAULT = "DEFAULT";

	// indicates this activity is used for picking a share contact that is returned to the caller
	public static final String PREF_SHARE_PICK_MODE = "SHARE_PICK_MODE";

	private View footer;

	private Cursor cursor;

	private ShareContactAdapter mAdapter;

	/**
	 * True when the activity was started in pick mode. Read once in initUI, it decides the footer
	 * action, what a row tap returns, whether the radio icon shows, and whether the context menu
	 * is registered.
	 */
	private boolean mode;

	/**
	 * Cached default address that bindView compares with each row to choose the radio-on or
	 * radio-off icon. It is re-read after a tap saves a new default.
	 */
	private String defaultShareAddress;

	@Override
	protected DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	};

	/**
	 * Callback that lets pickContactResult hand a resolved email contact back. The same instance
	 * travels through the multi-address dialog and back into pickContactResult.
	 */
	private interface OnContactPickResult {
		public void onResult(ClipShareContact entry);
	}

	private OnContactPickResult pickContact = new OnContactPickResult() {
		public void onResult(ClipShareContact entry) {
			finishPickActivity(entry);
		}
	};

	private AdapterView.OnItemClickListener listItemPickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The list has no header views, so the position indexes the cursor directly. The
			// footer is added as not selectable and is handled by its own click listener in
			// onClick.
			Cursor c = (Cursor) mAdapter.getItem(position);
			ClipShareContact contact = ClipShareContact.getClipShareContact(c);
			// set the default selected share contact here
			theApp.saveDefaultShareAddress(contact.address);
			defaultShareAddress = theApp.getDefaultShareAddress();
			cursor.requery();
			mAdapter.notifyDataSetChanged();

			if (mode) {
				finishPickActivity(contact);
			} else {
				finish();
			}
		}
	};

	/**
	 * Both PREF_NAME and PREF_UNAME get the display name. setResult must come before finish so the
	 * caller receives RESULT_OK with the bundle.
	 */
	private void finishPickActivity(ClipShareContact entry) {
		Intent result = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(PREF_NAME, entry.displayName);
		bundle.putString(PREF_ADDR, entry.address);
		bundle.putString(PREF_UNAME, entry.displayName);
		result.putExtras(bundle);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((null != data) && (resultCode == ACTIVITY_RETURN_CODE_VIEWER_EMAIL)) {
			String addrs = (String) data.getExtras().get("Activity return param 1");
			addrs = addrs.replace("[", "");
			addrs = addrs.replace("]", "");

			String[] results = addrs.split(",");
			for (String addr : results) {
				String emailAddress = addr.trim();
				if (SideKickUtilities.validateEmailaddress(emailAddress, null)) {
					ClipShareContact contact = new ClipShareContact();
					contact.address = emailAddress;
					contact.shareType = ClipShareContact.ShareType.EMAIL;
					contact.displayName = emailAddress;

					contact.createOrUpdate();
					cursor.requery();
				} else {
					Toast.makeText(this, String.format(getString(R.string.invalid_email_name), emailAddress),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Request code 3 is the contacts picker started from the footer in pick mode. The last
		// segment of the returned URI is the contact id, and it is used to collect every Email row
		// belonging to that contact.
		switch (requestCode) {
		case 3:
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				String id = data.getData().getLastPathSegment();
				ArrayList<String> emails = new ArrayList<String>();
				Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { id }, null);
				if (emailCur != null) {
					int emailColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
					while (emailCur.moveToNext()) {
						emails.add(emailCur.getString(emailColumn));
					}
					emailCur.close();
				}
				pickContactResult(id, emails.toArray(new String[emails.size()]), pickContact);
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Looks up the contact's display name, then branches on the number of addresses. A single
	 * address is validated and passed to the callback. With several, a single-choice dialog
	 * re-enters this method with a one-element array, so validation always happens in the
	 * single-address branch. With none, a toast is shown.
	 */
	private void pickContactResult(final String id, final String[] choices, final OnContactPickResult resultInterface) {
		String name = null;

		// Grab info to display in pick dialog
		Cursor nameCur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts._ID + "=?", new String[] { id }, null);

		if (nameCur != null) {
			int nameColumn = nameCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			if (nameCur.moveToFirst()) {
				name = nameCur.getString(nameColumn);
			}
			nameCur.close();
		}

		if (choices.length == 1) {

			String address = choices[0];

			LOG.D("Pick: " + name + " Email: " + address);

			if (SideKickUtilities.validateEmailaddress(address, null)) {
				ClipShareContact contact = new ClipShareContact();
				contact.address = address;
				contact.shareType = ClipShareContact.ShareType.EMAIL;
				contact.displayName = name;
				resultInterface.onResult(contact);

			} else {
				Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
			}

		} else if (choices.length > 1) {
			// Multiple email addresses.
			// Create a dialog box for choosing
			// the correct email address for the contact.
			class resolveEmailDialog {
				String myId;
				String myName;
				String[] myChoices;
				OnContactPickResult myResultInterface;

				public resolveEmailDialog(String id, String name, String[] choices,
						OnContactPickResult resultInterface) {
					myId = id;
					myName = name;
					myChoices = choices;
					myResultInterface = resultInterface;
				}

				public Dialog create() {

					// The dialog is built on the static current activity rather than on this
					// instance. Item 0 is pre-checked, but nothing happens until the user taps a
					// choice.
					AlertDialog ad = new AlertDialog.Builder(SidekickActivity.getCurrentActivity()).setIcon(
							android.R.drawable.ic_menu_more).setSingleChoiceItems(myChoices, // items
							0, // default checked item
							new DialogInterface.OnClickListener() {
								// Callback when item selected
								public void onClick(DialogInterface dialog, int whichButton) {
									String[] choice = { myChoices[whichButton] };
									pickContactResult(myId, choice, myResultInterface);
									dialog.dismiss();
								}
							}).create();

					// If we have the name from the lookup, use that as the dialog title
					if (myName != null)
						ad.setTitle(myName);
					else
						ad.setTitle(R.string.email_address);
					return ad;
				}
			}
			resolveEmailDialog dialog = new resolveEmailDialog(id, name, choices, resultInterface);
			dialog.create().show();
		} else { // no choices to pick
			// The name is null when the contact row was not found, so an empty string is put into
			// the message instead.
			String toastMessage = String.format(getResources().getString(R.string.no_email), name != null ? name : "");
			Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.shortcut_list);
		defaultShareAddress = theApp.getDefaultShareAddress();
		mode = getIntent().getBooleanExtra(PREF_SHARE_PICK_MODE, false);
		ListView l = (ListView) findViewById(android.R.id.list);
		// The footer is inflated without a parent and added below the list rows further down.
		footer = getLayoutInflater().inflate(R.layout.shortcut_footer, null);
		footer.setOnClickListener(this);

		cursor = ClipShareContact.getAllContacts();
		// The activity manages the cursor's lifecycle. Later changes only need requery.
		startManagingCursor(cursor);

		mAdapter = new ShareContactAdapter(this, cursor);
		// Both modes add the footer as not selectable. Pick mode hides its thumbnail and retitles
		// it for contacts. The context menu is registered only outside pick mode, so delete and
		// edit exist only there.
		if (mode) {
			l.addFooterView(footer, null, false);
			((ImageView) footer.findViewById(R.id.thumbnail)).setVisibility(View.GONE);
			((TextView) footer.findViewById(R.id.footer_title)).setText(R.string.setup_title_contacts);
		} else {
			l.addFooterView(footer, null, false);
			registerForContextMenu(l);
		}
		l.setAdapter(mAdapter);
		l.setCacheColorHint(0);
		l.setScrollingCacheEnabled(false);
		l.setOnItemClickListener(listItemPickListener);
	}

	@Override
	protected void handleResponseMessage(Message response) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The adapter was built on this same cursor, so moving it to the long-pressed row makes
		// mAdapter.getCursor() read that row.
		cursor.moveToPosition(info2.position);
		ClipShareContact contact = ClipShareContact.getClipShareContact(mAdapter.getCursor());

		menu.setHeaderTitle(contact.displayName);
		// Item id 40 deletes and 39 edits. Edit is offered only for entries that are not email
		// contacts, because the edit dialog is the YouTube form.
		menu.add(0, 40, 0, R.string.clip_menu_delete).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		if (contact.shareType != ClipShareContact.ShareType.EMAIL) {
			menu.add(0, 39, 0, R.string.menu_edit).setIcon(android.R.drawable.ic_menu_view);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for every item, including ids it does not handle.
		super.onContextItemSelected(item);
		LOG.D("sharing onContextItemSelected()");

		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
		cursor.moveToPosition(info2.position);
		ClipShareContact contact = ClipShareContact.getClipShareContact(mAdapter.getCursor());
		switch (item.getItemId()) {
		case 40: // delete
			contact.delete();
			cursor.requery();
			break;
		case 39: // edit
			showAddYoutubeDialog(contact);
			break;
		}
		return true;
	}

	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		return super.onCreateTitleMenu(titleBar);
	}

	public void onClick(View v) {
		// Only the footer registers this activity as its click listener.
		if (v == footer) {
			if (mode) {
				Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(i, 3);
			} else {
				showAddShortcutDialog();
			}
		}
	}

	private void showAddShortcutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_add_shortcut);

		CharSequence[] sizedlist = new CharSequence[] { getString(R.string.setup_title_youtube),
				getString(R.string.setup_title_contacts) };
		builder.setSingleChoiceItems(sizedlist, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
				// Index 1 is the contacts entry and starts the add-email activity. Index 0 opens
				// an empty YouTube form.
				if (whichButton == 1) {
					DallevioActivityManager.getInstance().startAddEmailActivity(ShortcutSetupActivity.this);
				} else {
					showAddYoutubeDialog(null);
				}
			}
		});

		builder.create().show();
	}

	private void showAddYoutubeDialog(final ClipShareContact editContact) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setup_title_youtube);
		builder.setIcon(android.R.drawable.ic_menu_share);

		View view = getLayoutInflater().inflate(R.layout.setup_shortcut, null, false);
		final EditText txtEmail = (EditText) view.findViewById(R.id.email);
		// When editing, the hint_youtube suffix is stripped so only the prefix is editable. For
		// example, "abc" plus the suffix shows as "abc", and saving re-appends the domain label.
		if (editContact != null) {
			String address = editContact.address;
			String domain = getString(R.string.hint_youtube);
			if (address != null && address.endsWith(domain)) {
				address = address.substring(0, address.length() - domain.length());
			}
			txtEmail.setText(address);
		}
		final TextView txtDomain = (TextView) view.findViewById(R.id.domain);
		((TextView) view.findViewById(R.id.description)).setText(R.string.setup_description_youtube);
		((TextView) view.findViewById(R.id.example)).setText(R.string.example_youtube_txt);
		txtDomain.setText(R.string.hint_youtube);

		builder.setView(view);
		builder.setPositiveButton(R.string.saveBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ClipShareContact contact = new ClipShareContact();
				// The stored address is the typed text followed by the domain label. When editing,
				// the existing id is copied into the contact passed to createOrUpdate.
				contact.address = txtEmail.getText().toString() + txtDomain.getText().toString();
				contact.shareType = ClipShareContact.ShareType.YOUTUBE;
				contact.displayName = getString(R.string.setup_title_youtube);
				if (editContact != null)
					contact.id = editContact.id;
				contact.createOrUpdate();
				dialog.dismiss();
				cursor.requery();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * newView inflates a shortcut_item row. bindView fills it from the current cursor row through
	 * ClipShareContact.getClipShareContact.
	 */
	private class ShareContactAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public ShareContactAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			TextView email = (TextView) convertView.findViewById(R.id.email);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView thumbImg = (ImageView) convertView.findViewById(R.id.thumbnail);

			ClipShareContact contact = ClipShareContact.getClipShareContact(cursor);

			email.setText(contact.address);
			title.setText(contact.displayName);

			if (contact.address.equals(defaultShareAddress)) {
				thumbImg.setImageResource(R.drawable.btn_radio_on);
			} else {
				thumbImg.setImageResource(R.drawable.btn_radio_off);
			}
			// In pick mode the radio icon is hidden, because a tap returns the contact instead of
			// only marking it as the default.
			if (mode)
				thumbImg.setVisibility(View.GONE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.shortcut_item, parent, false);
		}

	}

}
