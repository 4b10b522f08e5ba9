/*
 * Binds rows of a contact cursor into friend_item views, showing the name, the username and an
 * icon chosen by contact type. Column indexes are looked up once in the constructor, so every
 * cursor later passed to bindView must have the same columns.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.UserContact;

public class UserContactAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    
    private int mFirstNameIndex;
    private int mLastNameIndex;
    private int mUserContactTypeIndex;
    private int mUsernameIndex;
    
    public UserContactAdapter(Context context, Cursor c) {
        super(context, c);
        mInflater = LayoutInflater.from(context);
 
        // The cursor passed in is used right away, so it must be non-null, and getColumnIndex
        // gives -1 for a missing column.
        mFirstNameIndex = c.getColumnIndex("firstname");
        mLastNameIndex = c.getColumnIndex("lastname");
        mUserContactTypeIndex = c.getColumnIndex("contactType");
        mUsernameIndex = c.getColumnIndex("username");
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nameTextView = (TextView) view.findViewById(R.id.name);
        TextView detailTextView = (TextView) view.findViewById(R.id.detail);
        ImageView broadcasterThumbImgView = (ImageView) view.findViewById(R.id.broadcaster_thumb);
        ImageView newFollowerImgView = (ImageView) view.findViewById(R.id.newfriendicon);
        
        // Both names are trimmed and joined by a space, so with both empty tempName is " ", which
        // the check below treats as having no name.
        String tempName = cursor.getString(mFirstNameIndex).trim()+ " " + cursor.getString(mLastNameIndex).trim();    
        nameTextView.setText(tempName);  //name
        detailTextView.setText(cursor.getString(mUsernameIndex));
        detailTextView.setTextColor(Color.GRAY);
        
        int type = cursor.getInt(mUserContactTypeIndex);
        // The stored int is compared with enum ordinals, so it must match the declaration order of
        // UserContact.ContactType.
        if(type == UserContact.ContactType.FACEBOOK.ordinal()) {
            broadcasterThumbImgView.setImageResource(R.drawable.facebookicon);
            detailTextView.setVisibility(View.GONE);
        }
        else if((type == UserContact.ContactType.DALLEVIO.ordinal()) || (type == UserContact.ContactType.DALLEVIO_INVITE_USER.ordinal())) {
            broadcasterThumbImgView.setImageResource(R.drawable.user_icon);
            if(tempName.trim().length() == 0) {
                // no name available, show the username instead
                nameTextView.setText(cursor.getString(mUsernameIndex));
                // The username moves to the name line, and the detail line is hidden so it is not
                // shown twice.
                detailTextView.setVisibility(View.GONE);
            }
            else {
                // Set explicitly because a recycled view may still be hidden from an earlier row.
                detailTextView.setVisibility(View.VISIBLE);
            }
        }
        // DALLEVIO_INVITE_USER rows get both the user icon above and this badge.
        if(type == UserContact.ContactType.DALLEVIO_INVITE_USER.ordinal()) {
            newFollowerImgView.setVisibility(View.VISIBLE);
            newFollowerImgView.setImageResource(R.drawable.newfriendicon);
        }
        else 
            newFollowerImgView.setVisibility(View.GONE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned view itself.
        View view = mInflater.inflate(R.layout.friend_item, parent, false);
        return view;
    }
}
