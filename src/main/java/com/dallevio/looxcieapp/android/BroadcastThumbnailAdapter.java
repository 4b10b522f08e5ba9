/*
 * Builds one list row per DallevioThumbnail held in the inherited imgList, using the ViewHolder
 * pattern: child views are looked up once per inflated row and kept in the row's tag. The entry
 * whose unique id equals currentViewer is drawn with the highlighted frame and a pause icon; every
 * other entry gets the plain frame and a play icon. Any exception while binding is caught and
 * printed, and the row is still returned.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.util.ImageUtils;

/**
 * Custom adapter used to populate the gallery view with broadcast thumbnails.
 */
public class BroadcastThumbnailAdapter extends ThumbnailAdapter {

	public BroadcastThumbnailAdapter(Context c) {
		super(c);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, so only new rows are
        // inflated and searched.
        ViewHolder holder;
    	// Make sure we aren't recreating views we've already done
        if (convertView == null) {
            // Inflating with a null root means the layout params of the row XML's root element are
            // not applied.
            convertView = mInflater.inflate(R.layout.broadcast_thumbnail_row, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.startTime = (TextView) convertView.findViewById(R.id.startTime);
            holder.length = (TextView) convertView.findViewById(R.id.length);
            holder.playStatus = (ImageView) convertView.findViewById(R.id.playstatus);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try { 
	        // A bad position, or a null unique id in the comparison below, throws; the catch
	        // handles both.
	        DallevioThumbnail entry = imgList.get(position);
	        if (entry.getUniqueID().equals(currentViewer)){
	            holder.thumbnail.setBackgroundResource(R.drawable.framebg1);
	            // Both branches scale the bitmap to 80 by 60 and differ only in the framing
	            // helper, the background drawable and the status icon.
	            holder.thumbnail.setImageBitmap(ImageUtils.scaleAndFrameSelf(entry.getBitmap(), 80, 60));
	            holder.playStatus.setImageResource(R.drawable.pause);
	        }else{
	            holder.thumbnail.setBackgroundResource(R.drawable.framebg2);
	            holder.thumbnail.setImageBitmap(ImageUtils.scaleAndFrameColored(entry.getBitmap(), 80, 60));
	            holder.playStatus.setImageResource(R.drawable.play);
	        }
	
	        holder.name.setText(entry.getUsername());
	        holder.title.setText(entry.getTitle());
	
	        // Start time and length are not shown for broadcasts
	        holder.startTime.setVisibility(View.GONE);
	        holder.length.setVisibility(View.GONE);
        } catch (Exception ex) {
        	// After a failure, a recycled row keeps whatever it showed for its previous entry.
        	ex.printStackTrace();
        }
    	
        return convertView;
    }
	
}
