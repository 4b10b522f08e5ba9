/*
 * Wraps the activity's title bar view group and shows, hides, disables or titles its items by view
 * ID. Item lookups scan only the group's direct children. If the layout has no titleViewGroup,
 * every method does nothing and the boolean ones return false. Clicks on a shown item are
 * forwarded to the listener given to setVisibleItem.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TitleBar {
	private ViewGroup titleBar;
	
	public TitleBar(Activity activity) {
		titleBar = (ViewGroup)activity.findViewById(R.id.titleViewGroup);
	}
	
	public boolean setVisibleItem(int id, final OnTitleBarItemClickListener listener) {
		if(titleBar != null) {
			int childSize = titleBar.getChildCount();
			// Stops at the first child with a matching ID and returns true; false means there is
			// no such direct child.
			for(int i=0;i<childSize;i++) {
				View view = titleBar.getChildAt(i);
				if(view.getId() == id) {
					view.setVisibility(View.VISIBLE);
					view.setClickable(true);
					view.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// The listener's return value is ignored.
							listener.onTitleBarItemSelected(v);
						}
					});
					
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean removeItem(int id) {
		if(titleBar != null) {
			int childSize = titleBar.getChildCount();
			for(int i=0;i<childSize;i++) {
				View view = titleBar.getChildAt(i);
				if(view.getId() == id) {
					view.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean disableItem(int id, int drawable) {
		if(titleBar != null) {
			int childSize = titleBar.getChildCount();
			// Unlike the other lookups, this loop does not stop at a match, so every direct child
			// with the ID is disabled; the result is false in all cases.
			for(int i=0;i<childSize;i++) {
				View view = titleBar.getChildAt(i);
				if(view.getId() == id) {

					view.setClickable(false);
					if(view instanceof ImageView) {
						ImageView imageView = (ImageView) view;
						imageView.setImageDrawable(SidekickApp.getApplication().getResources().getDrawable(drawable));
					}
				}
			}
		}
		return false;
	}

	public void setTitle(String title) {
		if(titleBar != null) {
			// findViewById searches the whole subtree, not only the direct children that the loops
			// scan.
			TextView titlte = (TextView)titleBar.findViewById(R.id.tc_home_text);
			if(titlte != null) {
				titlte.setText(title);
			}
		}
	}
	
	interface OnTitleBarItemClickListener {
		boolean onTitleBarItemSelected(View view);
		boolean onCreateTitleMenu(TitleBar titleBar);
	}
}
