/*
 * A list row that inflates clip_item into itself and shows one ClipEntry's description, formatted
 * date, name and thumbnail. update can be called again to rebind the row to another clip.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClipView extends LinearLayout {

	private TextView m_Title;
	private TextView m_Date;
	private TextView m_Name;
	private ImageView m_Thumb;
	
	public ClipView(Context context, ClipEntry clip) {
		
		super(context);
		
		LayoutInflater inflater = 
			(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		inflater.inflate(R.layout.clip_item, this, true);
		m_Title = (TextView)findViewById(R.id.title);
		m_Date = (TextView)findViewById(R.id.date);
		m_Name = (TextView)findViewById(R.id.name);
		m_Thumb = (ImageView)findViewById(R.id.thumbnail);
		update(clip);
	}
	
	public void update(ClipEntry clip) {
		
		String type = clip.getDescription();
		m_Title.setText((type));
	    m_Date.setText(clip.getFormattedDate());
	    // A null name leaves this view empty. Otherwise the name gets a " - " prefix so it reads
	    // after the title.
	    m_Name.setText(clip.getName()!=null?" - "+clip.getName():"");
	    clip.drawThumbnail(m_Thumb);
	}
}
