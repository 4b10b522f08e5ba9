package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallevio.looxcieapp.android.logging.LOG;

import java.util.ArrayList;

/**
 * Holds the caller's list itself, not a copy, so changes to it appear after the adapter is
 * notified.
 */
public class ClipAdapter extends BaseAdapter {

	
  public ClipAdapter(Context c, ArrayList<ClipEntry> items) {
 
	setContext(c);
	setItems(items);
  }

  public int getCount() {
    return getItems().size();
  }
 
  public Object getItem(int position) {
   return getItems().get(position);
  }
 
  public long getItemId(int position) {
    // Ids are positions, so they change whenever items are inserted or removed.
    return position;
  }
 
  public View getView(int position, View convertView, ViewGroup parent) {

    // Get the entry we'll be showing:
	  ClipEntry entry = (ClipEntry) getItem(position);
	  
	  ClipView cv;

	  // Build a ClipView object to show this data if we haven't already created one. 
	  // It may already exist as a view to reuse here.
	  if(convertView == null)
      	cv = new ClipView(getContext(), entry);
	  else {
		  // The cast assumes recycled rows are always ClipViews, which holds because this adapter
		  // creates no other view type.
		  cv = (ClipView) convertView;
      	cv.update(entry);
      } 
    
      // Only request additional data if we don't already have it and there is no pending 
      // request for additional data for this item. 
      if( entry.getTime() == 0  && !entry.isPending() ) {
      	
    	  LOG.D("Time == 0.  Request full clip info for clip at position " + Integer.toString(position));
    	  SidekickApp.getApplication().getChannel().onChannelEvent(1007, entry.getID(), 0);
    	  entry.setPending();
      }
      
      // The same single-request rule applies to thumbnails, tracked by their own pending flag.
      if ((!entry.isThumnailAvailable()) && (!entry.isThumbnailRequestPending())) {
    	  LOG.D("Thumbnail is not available.requesting thumbanail for clip id : "+ entry.getID());
    	  SidekickApp.getApplication().getChannel().onChannelEvent(202, entry.getID(), 0);       
   	      entry.setThumbnailRequestPending(true);
    	  
      }

      return cv;
  }

  private void setContext(Context c) {
	  m_Context = c;
  }
  private Context getContext() {
	  return m_Context;
  }
  
  public void setItems(ArrayList<ClipEntry> items) {
    m_Items = items;
  }
  
  private ArrayList<ClipEntry> getItems() {
    return m_Items;
  }
  
  private ArrayList<ClipEntry> m_Items;
  private Context m_Context;
}
