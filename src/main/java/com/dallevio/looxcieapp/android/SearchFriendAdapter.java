/*
 * Renders friend-search results, with each row showing a name, an address and a status button. The
 * button's label and enabled state come from the item's status string. For the invite case,
 * tapping the button calls inviteContact on the owning FindFriendActivity, which must first be
 * registered through setFindFriendOwnerActivity.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.SearchResultItem;

import java.util.ArrayList;

public class SearchFriendAdapter extends BaseAdapter
{

    class ViewHolder
    {
        public TextView displayName;
        public TextView address;
        public Button statusButton;
    }

    private Activity myActivity;
    /**
     * Holds the caller's list itself, as assigned in setItems, so the caller's later changes show
     * up after notifyDataSetChanged.
     */
    private ArrayList<SearchResultItem> m_Items;
    private Context m_Context;
    private LayoutInflater  mInflater;

    public SearchFriendAdapter (Context context, ArrayList<SearchResultItem> items)
    {
        mInflater = LayoutInflater.from(context);
        setContext(context);
        setItems(items);
    }

    public int getCount() {
        return getItems().size();
    }

    public Object getItem(int position) {
        return getItems().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_friend_item, null);

            holder = new ViewHolder();
            holder.displayName = (TextView) convertView.findViewById(R.id.displayname);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.statusButton = (Button) convertView.findViewById(R.id.statusimage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try
        {
            // Reads m_Items directly, which is the same list getItems returns.
            final SearchResultItem entry = m_Items.get(position);

            // Prefers userName and falls back to displayName when userName is empty. A null
            // userName throws, and the catch below leaves the row with its recycled values.
            if(entry.userName.length() > 0) {
                holder.displayName.setText(entry.userName);
            } else {
                holder.displayName.setText(entry.displayName);
            }
            holder.address.setText(entry.address);

            // Status "NF" gives an enabled invite button, "F" gives a disabled friend label, and
            // anything else, including null, gives a disabled unknown-status label.
            if("NF".equals(entry.status)) {
                holder.statusButton.setText(SidekickApp.getAppContext().getString(R.string.invite_friend));
                holder.statusButton.setEnabled(true);
                // The listener captures this row's entry, so each bind attaches a listener for the
                // current item.
                holder.statusButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((FindFriendActivity)myActivity).inviteContact(entry.UUID, entry.displayName);
					}
				});
            } else if("F".equals(entry.status)) {
                holder.statusButton.setText(SidekickApp.getAppContext().getString(R.string.your_friend));
                holder.statusButton.setEnabled(false);
            } else {
                holder.statusButton.setText(SidekickApp.getAppContext().getString(R.string.unknown_status));
                holder.statusButton.setEnabled(false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return convertView;
    }

    public void setContext(Context context)
    {
        m_Context = context;
    }
    public Context getContext()
    {
        return m_Context;
    }

    public void setItems(ArrayList<SearchResultItem> items)
    {
        m_Items = items;
    }
    public ArrayList<SearchResultItem> getItems()
    {
        return m_Items;
    }	
	
    /**
     * Must be called before any invite click, because the click handler casts this field to
     * FindFriendActivity.
     */
    public void setFindFriendOwnerActivity(FindFriendActivity findFriendActivity)
    {
    	this.myActivity = findFriendActivity;
    }	   
}
