/*
 * Lets the user rename a clip. initUI reads the clip id from the intent extras, looks the clip up
 * through theApp, and then init fills the name field, date and thumbnail and wires Save and
 * Cancel. Save cleans up the typed text and sends it with theApp.requestUpdateClipDescription.
 * When the id is 0, Save and Cancel also return the text to the calling activity under CLIP_NAME.
 */
package com.dallevio.looxcieapp.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ClipEditActivity extends DallevioBaseActivity {
	private final static String TAG = "ClipEditActivity";
	
	//Extra Parameters associated with intent coming to this Activity
	public final static String PARAM1 = "p1";
	public final static String CLIP_NAME = "Clip_Name";

	//ClipEntry Id
	int entryId;
	
	//ClipEntry
	ClipEntry entry;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
    }
    
    private void  init() {
    	
    	EditText edt = (EditText)findViewById(R.id.EditClipName);
        // Initialize the edit text with clip's description
    	if (entry!= null) {
	    	if (edt != null)
	    		edt.setText(entry.getDescription());
	    	
	    	TextView tv = (TextView)findViewById(R.id.date);
	    	if (tv != null)
	    		tv.setText(entry.getFormattedDate());
	    	
	    	ImageView iv = (ImageView)findViewById(R.id.thumbnail);
	    	if (iv != null) {
	    		entry.drawThumbnail(iv);
	    		iv.setVisibility(View.VISIBLE);
	    	}
    	}
    	
    	Button btnSave = (Button) findViewById(R.id.save);
    	
    	if (btnSave != null)
    		btnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText edt = (EditText)findViewById(R.id.EditClipName);
		
				        String description = edt.getText().toString();
				        
				        // With id 0 the caller receives the raw text before trimming, and the text
				        // is never trimmed. So "   " stays three characters long and skips the
				        // empty-name fallback below.
				        if (entryId == 0) {
				        	
				        	setResult(description, RESULT_OK);
				        }
				        else {
				        
				        	description = description.trim();
				        }
				        
				        // The fallback applies only when entry is non-null.
				        if (description.length() == 0 && entry != null) {
				        	// An empty description is replaced by the clip's name, so the update
				        	// never clears it.
				        	description = entry.getName();
				        	Log.d(TAG, "Empty string for clip desc .Setting file name as desc :"+description);
				        }
				        
				        //Removing extension .mp4 before passing description to theApp.
				        if (  description.endsWith(".mp4") || description.endsWith(".MP4")) {
				        	Log.d(TAG, "Removing .mp4 extension before updating clip desc :"+description);
				        	// Only an exact ".mp4" or ".MP4" suffix is cut: "Beach.mp4" (9 chars)
				        	// becomes "Beach" (9 - 4 = 5), while "Beach.Mp4" is kept whole.
				        	description = description.substring(0, description.length() - 4);
				        }
				        
				        // The update request goes out on every Save, including when the id is 0.
				        theApp.requestUpdateClipDescription (entryId ,description);

						ClipEditActivity.this.finish();
					}
    			});
    			
    	Button btnCancel = (Button) findViewById(R.id.cancel);
    	if (btnCancel != null)
    		btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// Only the id-0 caller gets an explicit cancelled result with an empty name.
					if (entryId == 0)
						setResult("", RESULT_CANCELED);
					
					ClipEditActivity.this.finish();
				}
    		});
    }
    
    /**
     * Wraps the description under CLIP_NAME in the result intent and hands it to
     * Activity.setResult with the given code.
     */
    private void setResult(String desc, int rslt) {

    	Intent result = new Intent();
    	Bundle bundle = new Bundle();
 
    	//Package data
    	bundle.putString(CLIP_NAME, desc);
    	
    	//Setting package into intent message
    	result.putExtras(bundle);
    	setResult(rslt, result);

    }

	@Override
	public boolean onChangeHSEvent(Message msg) {
		//Currently ignoring connection event.
		return false;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		//ignoring
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

	@Override
	protected void initUI() {
		 // No Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title window feature has to be requested before setContentView; Android rejects
        // it once content is set.
        setContentView(R.layout.clip_edit);
        
        // Get the entry Id
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null) {
        	
        	// A missing PARAM1 extra reads as 0, which gives the id-0 path in the buttons.
        	entryId = bundle.getInt(PARAM1);
        	entry = theApp.findClipFromId(entryId);
        	
        	// finish() does not return from this method, so init still runs with a null entry;
        	// init's null checks on entry cover that case.
        	if(entry==null)
    			finish();
        	
        }
        
        init();

	}
}
