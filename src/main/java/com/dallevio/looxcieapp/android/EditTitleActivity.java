/*
 * Lets the user enter or change the title of a stream and either sends it to the server or returns
 * it to the caller. initUI reads the old title, mode, stream id and update flag from the intent
 * and fills in the header and text field. onClick compares the trimmed input with the old title:
 * an unchanged title returns with no title, and a changed one either returns at once or goes to
 * updateTitle. After updateTitle sends the request, handleResponseMessage finishes the activity
 * once the server reports success. The static callingActivty is told to start or stop rendering as
 * this screen resumes and pauses.
 */
package com.dallevio.looxcieapp.android;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetStreamAttributeCommand;

/**
  Activity used to change the title on a stream
 *
 */
public class EditTitleActivity extends DallevioBaseActivity implements View.OnClickListener
{
    private final static String TAG					= "Dallevio EditTitleActivity";


    public static String EXTRA						= "EXTRA";
    public static String EXTRA1						= "EXTRA1";
    public static String EXTRA2						= "EXTRA2";
    public static String EXTRA_DO_UPDATE			= "extra_do_update";

    /**
     * Static, so it is shared by every instance. It is only used when non-null, and its rendering
     * calls are made only when its exact class is DallevioViewfinderActivity.
     */
    static DallevioBaseActivity callingActivty;

    private Button ok;
    private Button cancel;
    private TextView editTitleHeader;
    private EditText broadcastTitle;

    private String old_title;
    private int mode;
    private String entryStreamId;
    private boolean doUpdate = true;
    /**
     * Set only by updateTitle, so a success response that arrives before this screen sent its own
     * request is logged and does not close it.
     */
    private boolean finishOnSetStreamAttributeSuccess = false;
    private String newTitle;

    @Override
    public void onResume()
    {
    	super.onResume();
    	if (callingActivty != null  && callingActivty.getClass() == DallevioViewfinderActivity.class)
    		 ((DallevioViewfinderActivity)callingActivty).prepareToStartRender();

    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	if (callingActivty != null && callingActivty.getClass() == DallevioViewfinderActivity.class)
    		 ((DallevioViewfinderActivity)callingActivty).prepareToStopRendering();
    	// Leaving the screen for any reason ends the edit; no result is set on this path.
    	finish();
    }

	@Override
	protected void initCommands() {
		//do nothing
	}


	@Override
	protected void initUI() {
		this.setContentView(R.layout.edit_title);

		editTitleHeader = (TextView) findViewById(R.id.edittitleheader);

		broadcastTitle = (EditText) findViewById(R.id.broadcastTitle);
		ok = (Button) findViewById(R.id.okTitle);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancelTitle);
		cancel.setOnClickListener(this);

		old_title = getIntent().getStringExtra(EXTRA);
		mode = getIntent().getIntExtra(EXTRA1, 0);
		entryStreamId = getIntent().getStringExtra(EXTRA2);
		// The update flag defaults to true, so when the caller passes nothing the title is sent to
		// the server.
		doUpdate = getIntent().getBooleanExtra(EXTRA_DO_UPDATE,true);


		// mode 1 is replay, anything else is broadcast
		if(mode==1)
		{
			if(old_title!=null && old_title.length() > 0)
			{
				editTitleHeader.setText(getResources().getString(R.string.edit_replay_title));
			}
			else
				// no existing title
			{
				editTitleHeader.setText(getResources().getString(R.string.edit_replay_title_new));
			}
		}
		else
		{
			editTitleHeader.setText(getResources().getString(R.string.edit_broadcast_title));
		}

		if(old_title!=null && old_title.length() > 0)
		{
			broadcastTitle.setText(old_title);
			// Puts the cursor after the old text; for "Trip" the selection is at index 4.
			broadcastTitle.setSelection(old_title.length());  //make it easy to append
		}
	}


	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		//not used
	}

	@Override
    public void handleResponseMessage(ServiceResponse msg) {
    	
        // Only event 1108 is handled; all other events are ignored.
        switch(msg.eventID)
        {
        case 1108:
        	if (msg.isSuccess())
			{
				if (finishOnSetStreamAttributeSuccess) {
					// Returns the title saved by onClick, so it must be set before updateTitle
					// sends the request.
					finishThisActivity(ACTIVITY_RETURN_CODE_TITLE,ACTIVITY_RETURN_CODE_TITLE,newTitle,null);
				} else {
					Log.d(TAG, "Stream sttrib set success from previous request");
				}
			}
        	else
        	{
        		Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        	}
        	break;
        default:
        	break;
        }
    }

	@Override
	public void onClick(View v)
	{
		if(v==findViewById(R.id.okTitle))
		{
			// Trimming means an old title of "Trip " left untouched becomes "Trip", which does not
			// equal the old title and counts as a change. A null old title with an empty field
			// also counts as a change, so an empty title is sent.
			newTitle = broadcastTitle.getText().toString().trim();
			if(old_title==null || !old_title.equals(newTitle))
			{
				if(doUpdate)
					updateTitle(newTitle);
				else
					finishThisActivity(ACTIVITY_RETURN_CODE_TITLE,ACTIVITY_RETURN_CODE_TITLE,newTitle,null);
			}
			else if(old_title.equals(newTitle))
			{
				finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_NO_TITLE,null,null);
			}
			else
			{
				Toast.makeText(this, getString(R.string.title_error), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==findViewById(R.id.cancelTitle))
		{
			finishThisActivity(RESULT_OK, ACTIVITY_RETURN_CODE_NO_TITLE,null,null);
		}
	}

	/**
	 * Method to send the new title for the stream to server
	 * @param newTitle
	 */
	private void updateTitle(String newTitle) {

		Log.d(TAG, "SetStreamAttribute: Title : " + newTitle);

		// The flag is set before execute() so that a fast response still sees it and closes the
		// activity.
		onBegin();
		finishOnSetStreamAttributeSuccess = true;
		// Only the title and entryStreamId are supplied; the other arguments are 0 or null.
		DallevioCommand command = new SetStreamAttributeCommand(getExecutor(), 0, null, newTitle,null,entryStreamId, null,null);
		command.execute();

	}


	@Override
	public void onChannelImage()
	{
		if (callingActivty!=null)
		 callingActivty.onChannelImage();
	}
}
