/*
 * Shows the contacts held by the parent PhoneBookAdapter as check-box rows and tracks which email
 * addresses are ticked. getView fills each row and tags its box with the address, and
 * onCheckedChanged adds or removes that tag in one set that getSelectedItems returns.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dallevio.looxcieapp.android.streaming.ContactInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone-book contacts of PhoneBookAdapter as check boxes (viewer_item rows); the checked
 * email addresses are the selected viewers.
 */
public class AddEmailViewerAdapter extends PhoneBookAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Addresses currently ticked, keyed by email, so two contacts with the same address share one
	 * state.
	 */
	private Set<String> selectedItems = new HashSet<String>();

	public AddEmailViewerAdapter(Context context, ArrayList<ContactInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every property of its box is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.viewer_item, parent, false);
		}
		CheckBox name = (CheckBox) convertView.findViewById(R.id.name);
		ContactInfo entry = getItems().get(position);
		// First and last names join with a space and are then trimmed, so a last name Lee alone
		// gives "Lee"; with neither name the row shows only the address.
		String displayName = "";
		if (entry.getFirstName() != null) displayName = entry.getFirstName();
		if (entry.getLastName() != null) displayName += " " + entry.getLastName();
		displayName = displayName.trim();

		// The tag is set before the listener and setChecked, so the callback they trigger sees
		// this row's address.
		name.setTag(entry.getEmailId());
		name.setOnCheckedChangeListener(this);
		name.setText(displayName.length() > 0 ? displayName + "\n" + entry.getEmailId() : entry.getEmailId());
		// The box follows the set, so a row scrolled back into view keeps its tick.
		name.setChecked(selectedItems.contains(entry.getEmailId()));
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			selectedItems.add((String) buttonView.getTag());
		} else {
			selectedItems.remove(buttonView.getTag());
		}
	}

	/**
	 * Returns the adapter's own set, so later ticks change what the caller holds.
	 */
	public Set<String> getSelectedItems() {
		return selectedItems;
	}
}
