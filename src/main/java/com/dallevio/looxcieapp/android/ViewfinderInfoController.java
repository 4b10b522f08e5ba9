/*
 * Finds the name and title text views in the given activity once and sets their text on request;
 * each setter does nothing when its view is missing from the layout.
 */
package com.dallevio.looxcieapp.android;

import android.widget.TextView;

/**
 * Fills the user name and title labels of the viewfinder
 */
public class ViewfinderInfoController {

	private TextView mDuration, mUsername, mTitle;
	public ViewfinderInfoController(DallevioBaseActivity parent) {
		mUsername = (TextView) parent.findViewById(R.id.name_info);
		mTitle = (TextView) parent.findViewById(R.id.title_info);
	}
	
	public void setUserName(String username){
		if(mUsername != null)
			mUsername.setText(username);
	}
	public void setTitle(String title){
		if(mTitle != null)
			mTitle.setText(title);
	}
}
