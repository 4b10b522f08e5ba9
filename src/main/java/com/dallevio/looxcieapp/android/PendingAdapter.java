/*
 * Backs a list view with InviteAsynMessage entries, inflating one pending_item row per entry and
 * caching its views in a ViewHolder stored as the row's tag. Only entries of type "R" get a name,
 * an originator and an icon.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.InviteAsynMessage;

import java.util.ArrayList;

public class PendingAdapter extends BaseAdapter {
	private Context  m_Context;
	private LayoutInflater mInflater;
	private ArrayList<InviteAsynMessage> m_Items;
	
	/**
	 * Keeps the given list reference, so entries added to that list appear after
	 * notifyDataSetChanged.
	 */
	public PendingAdapter(Context context, ArrayList<InviteAsynMessage> items) {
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
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its ViewHolder as its tag, so the view lookups run once
		// per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pending_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.firstlastname = (TextView) convertView.findViewById(R.id.fnamelname);
			holder.imagePending = (ImageView) convertView.findViewById(R.id.imgPending);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		// Only entries of type "R" fill the row. For other types the views are cleared, so a
		// recycled row shows nothing of an earlier entry.
		try {
			InviteAsynMessage entry = m_Items.get(position);
			if ("R".equals(entry.getType())) {
				holder.firstlastname.setText(entry.getFirstName() + " " + entry.getLastName());
				holder.name.setText(entry.getOriginator());
				holder.imagePending.setImageDrawable(SidekickApp.getApplication().getResources().getDrawable(R.drawable.received_pending));
			} else {
				holder.firstlastname.setText("");
				holder.name.setText("");
				holder.imagePending.setImageDrawable(null);
			}
		} catch (Exception ex) {
			// A failure, such as a position past the end of the list, leaves the row showing
			// whatever it held before.
			ex.printStackTrace();
		}

		return convertView;
	}
	
    /**
     * Holds the three views of one row so they are looked up once per inflated view.
     */
    class ViewHolder {
        public TextView name;
        public TextView firstlastname;
	    public ImageView imagePending;

    }
    
	public void setContext(Context context) {
    	m_Context = context;
	}

	public Context getContext() {
    	return m_Context;
    }
	
	public void setItems(ArrayList<InviteAsynMessage> items) {
    	m_Items = items;
	}

	public ArrayList<InviteAsynMessage> getItems() {
    	return m_Items;
    }
}
