/*
 * Runs a user search and sends friend invitations from the results. Typing enables the search
 * button; a click validates the trimmed text and sends a SearchFriendCommand. The search result
 * comes back through handleResponseMessage(ServiceResponse), which fills searchList and updateUI
 * then pushes it into SearchFriendAdapter. inviteContact stores displayName before sending an
 * InviteFriendByUserIdCommand, so its JSON reply, which arrives through
 * handleResponseMessage(Message), can name the invited user. Each command call is preceded by
 * onBegin, and the matching response case calls onEnd.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.SearchResultItem;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendByUserIdCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SearchFriendCommand;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendActivity extends DallevioBaseActivity implements View.OnClickListener
{
	private String TAG = "FindFriendActivity";	
	private ListView l;		
	private EditText searchString;
	private ImageButton searchButton;	
	private TextView foundHeader, resultHeader;
	private SearchFriendAdapter mAdapter;	
	private ArrayList<SearchResultItem> searchList = new ArrayList<SearchResultItem>();		
	/**
	 * Set only when the search reply has completion code 33; updateUI then shows resultHeader even
	 * though the list has rows.
	 */
	private boolean tooManyUserFound;
    /**
     * Name of the last user passed to inviteContact; it is read later when the invite reply is
     * formatted, so a second invite sent before the first reply arrives changes the name in the
     * first reply's message.
     */
    private String displayName;

	@Override
	protected void initUI() 
	{
		setContentViewWithoutSwipe(R.layout.findfriends);				
		
		foundHeader = (TextView)findViewById(R.id.foundHeader);
		foundHeader.setVisibility(View.GONE);
		
		resultHeader = (TextView)findViewById(R.id.resultHeader); 
		resultHeader.setVisibility(View.GONE);
				
		searchString = (EditText)findViewById(R.id.findString);		
		
		// The search button is only enabled while there is text to search for
		searchString.addTextChangedListener(new TextWatcher() 
		{
			
			public void afterTextChanged(Editable s) 
			{
				// Checked on the raw text, so a string of spaces still enables the button; onClick
				// trims it and rejects it with a toast.
				if (s.toString().length() > 0)
				{
					searchButton.setImageDrawable(getResources().getDrawable(R.drawable.search_enabled));
					searchButton.setClickable(true);		
				}
				else 
				{
					searchButton.setImageDrawable(getResources().getDrawable(R.drawable.search_disabled));
					searchButton.setClickable(false);	
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{	
				
			}
			
			public void onTextChanged(CharSequence s, int start, int before, 
					int count) 
			{
				
			}
		});
		
		searchButton = (ImageButton)findViewById(R.id.findbutton);
		searchButton.setOnClickListener(this);	
		// The text watcher only runs on a change, so the button must start out unclickable to
		// match the empty field.
		searchButton.setClickable(false);	
		
		l = (ListView)findViewById(android.R.id.list);	
		mAdapter = new SearchFriendAdapter(this, searchList);	    
	    // A cache color hint of 0 makes the list draw rows over a transparent background while
	    // scrolling.
	    l.setCacheColorHint(0);
	    l.setScrollingCacheEnabled(false);	    	    
	    l.setAdapter(mAdapter);
	    // Gives the adapter a reference back to this activity.
	    mAdapter.setFindFriendOwnerActivity(this);
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() 
	{		
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
			
	@Override
	protected void initCommands() 
	{		
		super.initCommands();
		Log.d(TAG, "initCommands()");
	}

	@Override
	protected void handleResponseMessage(Message msg) 
	{		
		switch (msg.what)
		{			
			case 1106:
				onEnd();
				// msg.obj is cast to String and parsed as JSON; any other object type would throw
				// here.
				handleInviteFriendByUserIdResponse ((String)msg.obj);
				break;
		}	
	}
	
	@Override
    public void handleResponseMessage(ServiceResponse msg) 
	{
		switch (msg.eventID)
		{	
			case 1105:
				onEnd();				
				parseSearchFriendResponse(msg);
				break;
		}				
	}
	
	private void handleInviteFriendByUserIdResponse(String jsonString)
	{
		JsonResponse res;
		
		try
		{
			JSONObject json = new JSONObject(jsonString);
			res = JSONBuilder.create(json);
			
			// Code 0 reports success with displayName, code 1 walks the per-user message list in
			// handleError, and any other code shows the server's message text.
			switch (res.getCompletionCode())
			{
				case 0:
					String message = String.format(SidekickApp.getApplication().getString(R.string.invitation_success_message), displayName);
					AlertManager.show(this, message, getString(R.string.label_info));	
					break;
									
				case 1:				
					handleError(res);
					break;
					
				default:
					AlertManager.show(this, res.getMessage(), getString(R.string.error_title));
					break;
			}
		}	
		catch (JSONException e)
		{
			e.printStackTrace();	
			AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
		}
	}
	
	private void handleError(JsonResponse res) throws JSONException
	{
		// The reply's message is itself a JSON object whose MessageList field holds a JSON array
		// string. Each element is one result handled in the loop.
		JSONObject json = new JSONObject(res.getMessage());
		String jsonString = json.getString("MessageList");	
		JSONArray array = new JSONArray(jsonString);
		
		for (int index = 0; index < array.length(); index++)
		{
			JsonResponse result = JSONBuilder.create(array.getJSONObject(index));
			
			// Codes not listed here are skipped without a message. Code 0 in any element closes
			// the activity.
			switch (result.getCompletionCode())
			{
			case 0:
				finish();
				break;
				
			case 12:
			{
				String dupStr = String.format(getResources().getString(R.string.message_already_friend),
						displayName);
				AlertManager.show(this, dupStr, getString(R.string.label_info));
			}
				break;
				
			case 22:
			case 23:
				String str = String.format(getResources().getString(R.string.message_duplicate_invite),
						displayName);
				AlertManager.show(this, str, getString(R.string.label_info));
				break;				
			}
		}
	}
	
	private void parseSearchFriendResponse(ServiceResponse msg)
	{
		tooManyUserFound = false;
		
		if (msg.isSuccess())
		{
			// On success the service's result list replaces searchList, so the adapter gets a new
			// list object in updateUI.
			searchList = (ArrayList<SearchResultItem>)msg.result;
		}
		else if (msg.completionCode == 33)
		{
			tooManyUserFound = true;
			resultHeader.setText(getResources().getString(R.string.too_many_users));			
			// The service still returns a list with code 33, and it is shown together with the
			// too-many-users header.
			searchList = (ArrayList<SearchResultItem>)msg.result;
			
		}
		else if (msg.completionCode == 31)
		{
			resultHeader.setText(getResources().getString(R.string.invalid_search_string));
		}
		else if (msg.completionCode == 32)
		{
			resultHeader.setText(R.string.no_user_found);
		}		
			
		// For codes 31 and 32 searchList keeps the empty state from onClick, so updateUI shows
		// resultHeader with the text set above.
		updateUI();
	}
	
	private void updateUI()
	{
		foundHeader.setVisibility(View.VISIBLE);
		
		// The header is shown for an empty list or a capped result. Example: 5 rows with code 33
		// show both header and rows; 5 rows on success hide the header.
		if (searchList.size() == 0 || tooManyUserFound)
		{			
			resultHeader.setVisibility(View.VISIBLE);
		}
		else
		{			
			resultHeader.setVisibility(View.GONE);
		}
		
		l.setVisibility(View.VISIBLE);		
		
		mAdapter.setItems(searchList);
		mAdapter.notifyDataSetChanged();		
	}
		
	public void onClick(View v) 
	{			
		if (v == searchButton)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		    
			// The keyboard is hidden first so the result list is not covered.
			imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0); 
		    
		    String str = searchString.getText().toString();
		    
		    if (str.trim().length() > 0)
		    {
		    	// The search runs only when validateString returns false; a true result shows the
		    	// name_char_error toast instead.
		    	if (!SideKickUtilities.validateString(str.trim()))
		    	{	    	
		    		// Old rows are cleared and redrawn before sending, so stale results are not
		    		// shown while the request is pending.
		    		searchList.clear(); 		    		
		    		mAdapter.notifyDataSetChanged();
		    		tooManyUserFound = false;
		    		startSearchFriend(str.trim());	
		    	}
		    	else
		    	{	    	
		    		Toast.makeText(this, getString(R.string.name_char_error), Toast.LENGTH_SHORT).show();
		    	}
		    }
		    else
		    {
		    	Toast.makeText(this, getResources().getString(R.string.empty_search_key), Toast.LENGTH_SHORT).show();
		    }
		}
	}
	
	private void startSearchFriend(String key)
	{
		onBegin();
		DallevioCommand command = new SearchFriendCommand(getExecutor(), key);
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) 
	{		
		titleBar.removeItem(R.id.tc_home);
		titleBar.removeItem(R.id.tc_menu);
		titleBar.setTitle(getString(R.string.search_string));
		
		return super.onCreateTitleMenu(titleBar);
	}	
	
	public void inviteContact(String uuid, String displayName)
	{
		// onBegin is ended by onEnd in the response case that handles the invite reply.
		onBegin();
		
		this.displayName = displayName;
		// The command takes an array, and here it always holds exactly one user id.
		String[] uuidList = {uuid};
		DallevioCommand command = new InviteFriendByUserIdCommand(getExecutor(), uuidList);
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
}
