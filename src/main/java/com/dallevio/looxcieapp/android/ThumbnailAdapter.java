/*
 * Renders each DallevioThumbnail as a list row showing a framed bitmap, a display name and a
 * title. The row whose stream ID equals currentViewerStreamId gets a pause icon and a different
 * frame. Rows reuse inflated views through a ViewHolder stored as the view's tag. setImageList
 * keeps and sorts the caller's list, and the two setters force a redraw, so callers need not
 * notify the adapter themselves.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.util.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class ThumbnailAdapter extends BaseAdapter {
	private final String TAG = "ThumbnailAdapter";
	/**
	 * Starts empty, so getCount is 0 before setImageList is called.
	 */
	protected List<DallevioThumbnail> imgList = new Vector<DallevioThumbnail>();
	protected LayoutInflater mInflater;
	protected String currentViewer;
	protected String currentViewerStreamId;
	public ThumbnailAdapter(Context c) {
		super();
		mInflater = LayoutInflater.from(c);
		
        TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery1);

        a.recycle();
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the thumbnail at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag supplies the child views without repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.thumbnail_row, null);
			holder = new ViewHolder();
			
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.startTime = (TextView)convertView.findViewById(R.id.startTime);
			holder.length = (TextView)convertView.findViewById(R.id.length);
			holder.playStatus = (ImageView)convertView.findViewById(R.id.playstatus);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		try {

			DallevioThumbnail entry = imgList.get(position);
			// A null currentViewerStreamId never matches, so every row then shows the play state;
			// a null stream ID on the entry throws and is caught below.
			if(entry.getStreamId().equals(currentViewerStreamId)) {
				holder.thumbnail.setBackgroundResource(R.drawable.framebg1);
				// Both branches scale the bitmap to 80 by 60; only the framing helper, the
				// background and the icon differ between the current stream and the others.
				holder.thumbnail.setImageBitmap(ImageUtils.scaleAndFrameSelf(entry.getBitmap(), 80, 60));
				holder.playStatus.setImageResource(R.drawable.pause);
			} else {
				holder.thumbnail.setBackgroundResource(R.drawable.framebg2);
				holder.thumbnail.setImageBitmap(ImageUtils.scaleAndFrameColored(entry.getBitmap(), 80, 60));
				holder.playStatus.setImageResource(R.drawable.play);
			}
			
			holder.name.setText(entry.getDisplayUserName());
			holder.title.setText(entry.getTitle());
			
			// Start time and length are always hidden in this adapter's rows.
			holder.startTime.setVisibility(View.GONE);
			holder.length.setVisibility(View.GONE);				
			
		} catch (Exception ex) {
			// Any failure while binding is printed, and the row is returned with whatever content
			// the reused view already held.
			ex.printStackTrace();
		}
		return convertView;
	}
	class ViewHolder {
		public TextView name;
		public TextView title;
		public ImageView thumbnail;
		public ImageView playStatus;
		public TextView startTime;
		public TextView length;
	}
	
	/**
	 * Parses a UTC timestamp in yyyy-MM-dd HH:mm:ss form and reformats it as MM/dd hh:mm in the
	 * default time zone, using a 12-hour clock with no AM/PM marker. On a parse failure the input
	 * string is returned unchanged.
	 */
	protected String getCurTime(String utcDatetime) {
		String curTime = utcDatetime;
		
		// format time
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm");
		
		SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		df.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		try {
			Date dt = df.parse(utcDatetime);
			curTime = sdf.format(dt);

		} catch (ParseException e) {
			LOG.D(TAG + " error in datetime conversion. " + e.getMessage());
			e.printStackTrace();
		}				
		return curTime;
	}

	public void setImageList(List<DallevioThumbnail> imgList) {
		this.imgList = imgList;
		// Sorts the caller's list in place using DallevioThumbnail's natural order. The list is
		// kept, not copied, and must be mutable.
		Collections.sort(this.imgList);
	}

	public void setCurrentViewer(String currentViewer) {
		this.currentViewer = currentViewer;
		notifyDataSetChanged();
	}
	
	/**
	 * Changing the highlighted stream redraws all visible rows at once.
	 */
	public void setCurrentViewerStreamId(String currentViewerStreamId) {
		this.currentViewerStreamId = currentViewerStreamId;
		notifyDataSetChanged();
	}
}
