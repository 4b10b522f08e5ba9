/*
 * Backs the phone book list with ContactInfo entries, one contact_item row each, showing a name,
 * an email and an invite button. A button click is forwarded to the owning PhoneBookImportActivity
 * with the row's position, but only after setPhoneBookOwnerActivity has registered that owner.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.ContactInfo;

import java.util.ArrayList;

public class PhoneBookAdapter extends BaseAdapter implements View.OnClickListener {
	private Context  m_Context;
	private LayoutInflater mInflater;
	private ArrayList<ContactInfo> m_Items;
	private Activity myActivity;
	/**
	 * Owner code compared against ownerActivity, which stays 0 until setPhoneBookOwnerActivity
	 * sets it to this value.
	 */
	final int PHONEBOOKACTIVITY = 1;
	private int ownerActivity;
	
	public PhoneBookAdapter(Context context, ArrayList<ContactInfo> items) {
		mInflater = LayoutInflater.from(context);
		setContext(context);
		setItems(items);
	}
	
	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.inviteButton = (Button) convertView.findViewById(R.id.inviteBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
		try {
			ContactInfo entry = m_Items.get(position);
			// The name is the first name, then a space and the last name when present: only "Ann"
			// gives "Ann", only "Lee" gives " Lee".
			String name ="";
			if (entry.getFirstName()!=null) name=entry.getFirstName();
			if (entry.getLastName()!=null) name+=" "+entry.getLastName();
			
			holder.name.setText(name);
			holder.detail.setText(entry.getEmailId());

			// With no usable name, " " or "", the email moves to the name line and the detail line
			// is cleared.
			if (name.contentEquals(" ") || name.contentEquals("")) {
				holder.name.setText(entry.getEmailId());
				holder.detail.setText("");
			}
			
			// A new listener is set on every bind, so a recycled row invites the contact at its
			// current position rather than the one it was first built for.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ownerActivity == PHONEBOOKACTIVITY) {
						((PhoneBookImportActivity)myActivity).inviteContact(position);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}
	
    class ViewHolder {
        public TextView name;
        public TextView detail;
	    public Button inviteButton;
    }
    
	public void setContext(Context context) {
    	m_Context = context;
	}

	public Context getContext() {
    	return m_Context;
    }
	
	public void setItems(ArrayList<ContactInfo> items) {
    	m_Items = items;
	}

	public ArrayList<ContactInfo> getItems() {
    	return m_Items;
    }

	@Override
	public void onClick(View v) {
		Log.d("************", "clicked");
	}


	/**
	 * Must be called before invite buttons do anything; the adapter keeps this activity to call
	 * inviteContact on it.
	 */
	public void setPhoneBookOwnerActivity(PhoneBookImportActivity parentActivity) {
		myActivity = parentActivity;
		ownerActivity = PHONEBOOKACTIVITY;
	}
}
