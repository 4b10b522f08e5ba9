/*
 * Builds the friends screen with two cursor-backed lists from UserContact, and shows only one of
 * them depending on whether the app user logged in through Facebook. Commands send requests to the
 * service. Their replies arrive in handleResponseMessage by event id and mostly just requery a
 * cursor, so the adapters redraw from the local store. Each onResume refreshes the pending invite
 * counts, and those counts decide whether the received and sent rows open the notification screen.
 * The Facebook list pages through onScroll, with loading, previousTotal and currentPage shared
 * between getFacebookFriends and the scroll callback.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.DeleteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.commands.GetFacebookFriendListCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetFriendsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.RemoveFriendsCommand;
import com.dallevio.looxcieapp.android.streaming.responses.FacebookFriendsResponse;
import com.dallevio.looxcieapp.android.streaming.responses.GetInfoResponse;

import java.util.ArrayList;

/**
 * Lists friends from the Dallevio contacts or, when logged in through Facebook, from Facebook
 * contacts. The Facebook list is fetched 20 per page as it is scrolled.
 */
public class FriendsActivity extends DallevioBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener

{
	private static final String TAG = "FriendsActivity";
	
	private ListView dallevioList, facebookList;
	private Cursor cursorDallevio, cursorFB;
	private UserContactAdapter mDallevioUserAdapter, mFBUserAdapter;
	private LinearLayout inviteEmail, addAddressBook, searchUsers;
	private LinearLayout recvLayout, sentLayout;
	private ImageButton createBtn, recordBtn;
	/**
	 * Loading row added below the Facebook list; it is shown while a page request is in flight and
	 * hidden when a page arrives.
	 */
	private View footer;
	private boolean loading;
	/**
	 * previousTotal starts at 1 because the footer alone counts as one list item before any friend
	 * rows load.
	 */
	private int previousTotal = 1,currentPage, pendingRcvdInvites, pendingSentInvites;
	
	@Override
	protected int getRightScreenLayoutId() 
	{
		return R.layout.friendsoptions;
	}

	
	@Override
	protected void initUI() 
	{		
		setContentView(R.layout.video_friends_list);
		dallevioList = (ListView) findViewById(R.id.l_list);
		facebookList = (ListView) findViewById(R.id.fb_list);
		cursorDallevio = UserContact.getContacts();
		cursorFB = UserContact.getFacebookContacts();
		
		inviteEmail = (LinearLayout)findViewById(R.id.invite_email_layout);
		addAddressBook = (LinearLayout)findViewById(R.id.address_book_layout);
		searchUsers = (LinearLayout)findViewById(R.id.search_user_layout);
		
		inviteEmail.setOnClickListener(this);
		addAddressBook.setOnClickListener(this);
		searchUsers.setOnClickListener(this);		
		
		recvLayout = (LinearLayout)findViewById(R.id.received_invite_layout);
		recvLayout.setOnClickListener(this);
		sentLayout = (LinearLayout)findViewById(R.id.sent_invite_layout);
		sentLayout.setOnClickListener(this);		
		
		mDallevioUserAdapter = new UserContactAdapter(this, cursorDallevio);
		mFBUserAdapter = new UserContactAdapter(this, cursorFB);

		// Handing the cursors to the activity lets Android deactivate and requery them with the
		// activity lifecycle.
		startManagingCursor(cursorDallevio);
		startManagingCursor(cursorFB);
		
		dallevioList.setCacheColorHint(0);
		dallevioList.setScrollingCacheEnabled(false);
		registerForContextMenu(dallevioList);
		
		// A long click offers to remove the contact from the friends list
		dallevioList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{

			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
			{		
				AlertDialog.Builder ad;
				ad = new AlertDialog.Builder(FriendsActivity.this);
				
				Cursor c = (Cursor) mDallevioUserAdapter.getItem(position);
				
				// getUserContact may return null; the long click is still consumed, but no dialog
				// appears.
				final UserContact contact = UserContact.getUserContact(c);
				
				if (contact != null)
				{
					ad.setTitle(getString(R.string.label_delete_contacts));
					ad.setInverseBackgroundForced(true);
					ad.setMessage(contact.getDisplayName());
					ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
					{						
						public void onClick(DialogInterface dialog, int which) 
						{							
							ArrayList<String> emailList = new ArrayList<String>();
							// Only the contact's userName is sent, wrapped in a one-element array
							// for RemoveFriendsCommand.
							emailList.add(contact.userName);
							
							String[] emails = new String[emailList.size()];
							emailList.toArray(emails);
							
							doDeleteDallevioContacts(emails);
							// The local row is deleted right away, without waiting for the server
							// reply, and the requery below then drops it from the list.
							contact.delete();
							
							cursorDallevio.requery();
						}
					});

					ad.setNegativeButton(getString(R.string.label_cancel), null);
					ad.show();					
				}						
				
				return true;
			}
		});
		
		dallevioList.setAdapter(mDallevioUserAdapter);		
		// The Dallevio list is loaded whole, so it gets no paging listener.
		dallevioList.setOnScrollListener(null);
		
		footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		footer.setVisibility(View.VISIBLE);
		
		facebookList.setCacheColorHint(0);
		facebookList.setScrollingCacheEnabled(false);
		facebookList.setAdapter(mFBUserAdapter);
		facebookList.setOnScrollListener(this);
		// The footer is added after setAdapter, which older Android versions allow only through a
		// wrapping adapter they build themselves.
		facebookList.addFooterView(footer);
		
		createBtn = (ImageButton)findViewById(R.id.broadcasticon);
		createBtn.setOnClickListener(this);
		recordBtn = (ImageButton)findViewById(R.id.recordicon);
		recordBtn.setOnClickListener(this);		
		
		// Paging state is reset here because initUI also runs again on configuration changes.
		currentPage = 0;
		previousTotal = 1;
		if (theApp.isFacebookUserLoggedin())
		{
			((LinearLayout)findViewById(R.id.invitation_header)).setVisibility(View.GONE);
			recvLayout.setVisibility(View.GONE);
			sentLayout.setVisibility(View.GONE);			
			dallevioList.setVisibility(View.GONE);
			facebookList.setVisibility(View.VISIBLE);
			// Page 0 is requested here; onScroll asks for the following pages.
			getFacebookFriends(currentPage);
		}
		else
		{
			facebookList.setVisibility(View.GONE);
			dallevioList.setVisibility(View.VISIBLE);
			startGetFriendsCommand();
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{		
		// The whole layout is rebuilt before super, which resets paging and fires a fresh friends
		// request.
		initUI();
		super.onConfigurationChanged(newConfiguration);
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() 
	{		
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		onEnd();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Subscription is redone only when the service connection exists and is bound.
		if ((mConnection.getDallevioService() != null) && isServiceBound())
		{    	
			subscribe();
		}			
		
		executeGetInfo();		
	}
	
	// Requests one page of 20 Facebook friends
	private void getFacebookFriends(int page)
	{
		loading = true;
		// Asks for 20 rows starting at offset 20 times page, so page 2 starts at row 40. loading
		// stays true until onScroll sees the list grow.
		DallevioCommand command = new GetFacebookFriendListCommand(getExecutor(), 20, 20 * page, "FN", "t");
		command.execute();
	}
	
	private void startGetFriendsCommand()
	{
		DallevioCommand command = new GetFriendsCommand(getExecutor());	
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
	@Override
	protected void onInvitationAccepted(String message)
	{
		super.onInvitationAccepted(message);
		startGetFriendsCommand();
	}
	
	@Override 
    public void onUserDeleted(DeleteAsynMessage msg)
    {
    	super.onUserDeleted(msg);
    	cursorDallevio.requery();
    }
	
	@Override
	public void handleResponseMessage(ServiceResponse msg) 
	{		
		switch (msg.eventID)
		{		
		case 33031:
			onEnd();
			handleFriendsResponse(msg);
			break;
			
		case 33030:
			handleDeleteResponse(msg);
			break;			
			
		case 33048:
			handlInviteMessages(msg);
			break;
			
		case 1124:
			handleFacebookFriendsResponse(msg);
			break;			
			
		case 40961:
			handleGetInfoResponse(msg);
			break;
		}
    }
	
	public void handleGetInfoResponse(ServiceResponse response) 
	{		
		if (response.isSuccess())
		{
			GetInfoResponse result = (GetInfoResponse) response.result;
			
			pendingRcvdInvites = result.pendingRcvdInvites;
            pendingSentInvites = result.pendingSentInvites;
            
			// The hint texts are written only for positive counts; zero leaves the previous text
			// in place.
			if (result.pendingRcvdInvites > 0)
			{
				((TextView)findViewById(R.id.invite_receive_hint_text)).setText(Integer.toString(result.pendingRcvdInvites));
			}
			
			if (result.pendingSentInvites > 0)
			{
				((TextView)findViewById(R.id.invite_sent_hint_text)).setText(Integer.toString(result.pendingSentInvites));
			}
		} 
	}	
	
	private void handleFriendsResponse(ServiceResponse msg)    	
	{    	
		cursorDallevio.requery();
	}	
	
	private void handleFacebookFriendsResponse(ServiceResponse msg)
	{
		// The Facebook cursor is requeried on every reply, successful or not, and the footer is
		// hidden so a new page can be requested.
		cursorFB.requery();
		footer.setVisibility(View.INVISIBLE);
		
		if (msg.isSuccess())
		{			
			FacebookFriendsResponse result = (FacebookFriendsResponse)msg.result;
			
			if (cursorFB.getCount() == 0)
			{
				if (result.numOfRecords < 20)
				{
					int numOfAutoFriends =  result.numOfAutoFriends;
					int numOfRecords = result.numOfRecords;
				}
			}
		}
	}
	
	private void doDeleteDallevioContacts(String[] emailList)
	{		
		DallevioCommand command = new RemoveFriendsCommand(getExecutor(), emailList, theApp.getUsername());
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
	private void handleDeleteResponse(ServiceResponse response)
	{
		// Only a failure is reported. On success the list already reflects the local delete done
		// in the dialog.
		if (!response.isSuccess())
		{
			AlertManager.show(this, getString(R.string.unable_to_remove_friend), getString(R.string.error_title));
		}
	}
	
	private void handlInviteMessages(ServiceResponse msg)
	{	
		cursorDallevio.requery();
	}		
	
	@Override
	protected void handleResponseMessage(Message msg) 
	{		
		
	}
	
	public void onClick(View v) 
	{		
		if (v == inviteEmail)
		{
			DallevioActivityManager.getInstance().startInviteFriendActivity(this);	
		}
		else if (v == addAddressBook)
		{
			DallevioActivityManager.getInstance().startPhoneBookImportActivity();
		}
		else if (v == searchUsers)
		{
			DallevioActivityManager.getInstance().startFindFriendActivity(this);
		}
		else if (v == recvLayout)
		{
			// The notification screen opens only when a pending count is known to be positive;
			// argument 0 is passed for received invites and 1 for sent invites.
			if (pendingRcvdInvites > 0)
			{
				DallevioActivityManager.getInstance().startFriendsNotificationActivity(this, 0);
			}
		}
		else if (v == sentLayout)
		{
			if (pendingSentInvites > 0)
			{
				DallevioActivityManager.getInstance().startFriendsNotificationActivity(this, 1);
			}
		}		
		else if (v == createBtn)
		{
			setupStreamingMode();
		}
		else if (v == recordBtn)
		{
			DallevioActivityManager.getInstance().startRecordActivity(this);
		}
	}
	
	@Override public void reloadActivity()
	{
		Log.e("TAG", "FriendsActivity: reloadActivity");
		Intent intent = getIntent();
		// Restarts this activity with its own intent; CLEAR_TOP removes any activities stacked
		// above it if it is already in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) 
	{		
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setVisibleItem(R.id.tc_menu, this);
		titleBar.setTitle(getString(R.string.label_friend));
		
		return super.onCreateTitleMenu(titleBar);
	}

	// Loads the next page of Facebook friends once the list is scrolled to its end
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{		
		// A grown item count means the requested page has arrived. Example: with previousTotal 1
		// and 20 new rows plus the footer, the total of 21 clears loading, previousTotal becomes
		// 21, and currentPage becomes 1.
		if (loading && (totalItemCount > previousTotal))
		{
	         loading = false;
	         previousTotal = totalItemCount;
	         currentPage++;
		}
		
		// When the last item is visible, for example first 12 + visible 9 reaching a total of 21,
		// the next page (offset 20) is requested and loading turns true again, so further scroll
		// events send nothing until the list grows.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem))
		{
			footer.setVisibility(View.VISIBLE);
			getFacebookFriends(currentPage);
		} 
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{	
		
	}
}
