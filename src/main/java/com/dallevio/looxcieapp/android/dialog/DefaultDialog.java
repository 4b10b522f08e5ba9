/*
 * Single-button dialog whose center button closes it and hands the screen to the next queued
 * dialog.
 */
package com.dallevio.looxcieapp.android.dialog;

import android.os.Bundle;
import android.view.View;

public class DefaultDialog extends BaseDialogActivity 
{
	public static final String DIALOG_NAME = "com.dallevio.looxcieapp.android.dialog.DEFAULT_DIALOG";
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		getCenterButton().setOnClickListener( listner );
	}

	@Override
	public String getDialogName() {
		return DIALOG_NAME;		
	}
	private View.OnClickListener listner = new View.OnClickListener() {
		
		public void onClick(View v) {
				finish();
				// Unregistering after finishing makes DialogManager launch the highest-priority
				// remaining dialog, using this activity as the context.
				DialogManager.getInstance().unregister( DefaultDialog.this);
			
		}
	};
}
