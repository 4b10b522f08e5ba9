/*
 * Shows the no_internet_dialog layout and closes itself when the continue_without_internet_btn
 * view is clicked.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class NoInternetActivity extends Activity
{
	private static final String TAG = "Dallevio::NoInternetActivity";

	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "initUI");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet_dialog);
        View continueBtn = findViewById(R.id.continue_without_internet_btn);
        // Finishing only closes this activity, without setting a result, returning to whichever
        // screen started it.
        continueBtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				finish();
			}
        });
    }
}
