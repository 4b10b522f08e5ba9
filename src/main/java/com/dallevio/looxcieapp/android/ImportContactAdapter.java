/*
 * Binds a list of ImportContact entries to rows, each showing a name, a source label or contact
 * detail, and an invite button. An invite click is forwarded by row position to the owner activity
 * registered through one of the three setters. That setter must be called before rows are clicked,
 * because with no owner registered the click does nothing. Rows are recycled through a ViewHolder
 * stored as the view tag.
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

import com.dallevio.looxcieapp.android.streaming.ImportContact;

import java.util.ArrayList;

public class ImportContactAdapter extends BaseAdapter implements View.OnClickListener
{
	private LayoutInflater mInflater;
    
    private Context m_Context;    
    private ArrayList<ImportContact> m_Items;
    
    private Activity myActivity;
    /**
     * Stays 0 until a set...OwnerActivity method runs. It decides which activity type myActivity
     * is cast to when an invite button is clicked.
     */
    private int ownerActivity;
    
    final int PHONEBOOKACTIVITY = 1;
    final int FACEBOOKACTIVITY = 2;
    final int TWITTERACTIVITY = 3;
    
    public ImportContactAdapter(Context context, ArrayList<ImportContact> items)
    {
    	mInflater = LayoutInflater.from(context);
        setContext(context);
        setItems(items);
    }    
        
    public int getCount() 
    {
        return getItems().size();
    }    

    public Object getItem(int position) 
    {
        return getItems().get(position);
    }

    public long getItemId(int position) 
    {
        return position;
    }

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
        // A row is inflated only when no recycled view is offered. Recycled rows keep their old
        // holder contents, so each field below must be set again on every bind, as the button
        // state is.
        if (convertView == null) 
        {
        	convertView = mInflater.inflate(R.layout.contact_item, null);

        	holder = new ViewHolder();
        	holder.name   = (TextView) convertView.findViewById(R.id.name);
        	holder.detail = (TextView) convertView.findViewById(R.id.detail);
        	holder.inviteButton = (Button) convertView.findViewById(R.id.inviteBtn);
        	
            convertView.setTag(holder);
        } 
        else 
        {
            //Get the ViewHolder back to get fast access to the TextView
            holder = (ViewHolder) convertView.getTag();
        }
        
        try
        {
	        ImportContact data =  m_Items.get(position);
	        // Builds the name from whichever parts are present. First name "Ann" with a null last
	        // name gives "Ann"; a null first name with last name "Lee" gives " Lee".
	        String firstAndLastName = "";
	
	        if(data.getFirstName() != null)
	        {
	        	firstAndLastName = data.getFirstName();
	        }
	        if(data.getLastName() != null)
	        {
	        	firstAndLastName += " " + data.getLastName();
	        }
	        holder.name.setText(firstAndLastName);
	        // Types "f" and "t" show a fixed Facebook or Twitter label, and any other type shows
	        // the contact name as the detail. A null nameType throws and is caught below, leaving
	        // the recycled row's old text.
	        if(data.getNameType().contentEquals("f"))
	        {
	        	holder.detail.setText(SidekickApp.getAppContext().getString(R.string.setup_title_facebook));
	        }
	        else if(data.getNameType().contentEquals("t"))
	        {
	        	holder.detail.setText(SidekickApp.getAppContext().getString(R.string.setup_title_twitter));
	        }
	        else
	        {
	        	holder.detail.setText((data.getContactName()));
	        }
	        
	        //for phone, if contact has no firstName and lastName, pick contact name as the name.
	        if(!data.getNameType().contentEquals("f") && !data.getNameType().contentEquals("t") &&
	        		(firstAndLastName.contentEquals(" ") || firstAndLastName.contentEquals("")))
	        {
	        	// Reached when both names are empty strings ("" + " " + "" gives " ") or both
	        	// are null (the name stays "").
	        	holder.name.setText(data.getContactName());
	        	holder.detail.setText("");
	        }
	        //if for facebook, or twitter, NO transport address found, then disable the Invite button
	        if((data.getNameType().contentEquals("f") || data.getNameType().contentEquals("t")) &&
	        		data.getUserName().contentEquals(""))
	        {
	        	// Facebook and Twitter contacts with an empty user name have their invite button
	        	// disabled.
	        	holder.inviteButton.setEnabled(false);
	        }
	        else
	        {
	        	holder.inviteButton.setEnabled(true);
	        }
	        // A new listener is attached on every bind, so a recycled button reports this row's
	        // position and not the position it was first built for.
	        holder.inviteButton.setOnClickListener(new View.OnClickListener()
			{
	
				public void onClick(View v) 
				{
					if(ownerActivity == PHONEBOOKACTIVITY)
						((PhoneBookImportActivity) myActivity).inviteContact(position);
					else if(ownerActivity == FACEBOOKACTIVITY)
						((FacebookActivity) myActivity).inviteContact(position);
					else if(ownerActivity == TWITTERACTIVITY)
						((TwitterActivity) myActivity).inviteContact(position);
				}
			});
        }
        catch(Exception ex)
        {
        	// A failure while binding is only printed. The row is still returned, possibly only
        	// partly filled.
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
    
    public void setItems(ArrayList<ImportContact> items) 
    {
        m_Items = items;
    }
    
    public ArrayList<ImportContact> getItems()
    {
    	return m_Items;
    }
    
    class ViewHolder
    {
    	public TextView name;
    	public TextView detail;
    	public Button inviteButton;
    }
	
	@Override
	public void onClick(View v)
	{
		// Only logs. The invite buttons use the listeners set in getView instead.
		Log.d("************", "clicked");
	}
	/**
	 * Each setter replaces the previous owner, so only the last activity registered receives
	 * invites.
	 */
	public void setPhoneBookOwnerActivity(PhoneBookImportActivity parentActivity)
	{
		myActivity = parentActivity;
		ownerActivity = PHONEBOOKACTIVITY;
	}
	public void setFaceBookOwnerActivity(FacebookActivity parentActivity)
	{
		myActivity = parentActivity;
		ownerActivity = FACEBOOKACTIVITY;
	}
	public void setTwitterOwnerActivity(TwitterActivity parentActivity)
	{
		myActivity = parentActivity;
		ownerActivity = TWITTERACTIVITY;
	}
}
