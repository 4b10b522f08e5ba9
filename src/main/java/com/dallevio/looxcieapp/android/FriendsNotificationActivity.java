/*
 * Shows a list of friend invitations, either received or sent, chosen by an int "mode" extra on
 * the launching intent. initUI sets the header text and the list view and builds an adapter.
 * onResume, only while the service is bound, sends a GetInviteMessagesCommand with type "R" or
 * "S". The reply arrives in handleResponseMessage as event 33048 and is passed to
 * handlInviteMessages, which refills pendingList, tags each entry with its type and attaches the
 * adapter. Received rows open the invitation handler when clicked, while sent rows are not
 * clickable; an accepted invitation or a deleted user reloads the screen.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.DeleteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.InviteAsynMessage;
import com.dallevio.looxcieapp.android.streaming.commands.GetInviteMessagesCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.responses.GetInviteMessageResponse;

import java.util.ArrayList;

/**
 * This activity is used to display notification for invitation received and invitation sent based on what user chooses in the previous screen
 * ex: Friends Invites screen can have two options, 1- Invites received. 2- Invites Sent.
 *
 */

public class FriendsNotificationActivity  extends DallevioBaseActivity{

	private static final String TAG = "Dallevio FriendsNotificationActivity";
	/**
	 * 0 selects received invites; any other value selects sent invites, both for the header text
	 * and for which command onResume sends.
	 */
	private int mode ;
	private ListView notificationListView;
	/**
	 * The adapter is given this same list object, so clearing and refilling it is what changes the
	 * rows shown.
	 */
	private ArrayList<InviteAsynMessage> pendingList = new ArrayList<InviteAsynMessage>();
	private NotificationListAdapter mAdapter;
	public static final String MODE = "mode";
	
	@Override
	protected void initUI() {	
		
		setContentView(R.layout.friendsnotification);
		
		// A missing extra defaults to 0, so the received view is the default.
		mode = this.getIntent().getIntExtra(MODE, 0);
		if(mode == 0){
			((TextView)findViewById(R.id.header_text)).setText("Invites Received");
		}
		else{
			((TextView)findViewById(R.id.header_text)).setText("Invites Sent");
		}
		notificationListView = (ListView) findViewById(android.R.id.list);
		notificationListView.setScrollingCacheEnabled(false);
		notificationListView.setCacheColorHint(0);    
		notificationListView.setItemsCanFocus(true);
		notificationListView.setClickable(true);
		this.registerForContextMenu(notificationListView);  
		// The adapter is attached only in handlInviteMessages, after setItems, because getCount
		// calls size() on the item list, which is null until then.
		mAdapter = new NotificationListAdapter();
		
	}
	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		
		return DallevioBaseActivity.DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
	}
	
	/**
	 * Binds each InviteAsynMessage to a row whose icons, name and click behaviour depend on the
	 * entry's "R" or "S" type.
	 */
	public class NotificationListAdapter extends BaseAdapter{
		private ArrayList<InviteAsynMessage> m_Items;
		private Context m_Context;
		private LayoutInflater mInflater;
	
		public  NotificationListAdapter() {
			// Inflates rows from the application context.
			mInflater = LayoutInflater.from(FriendsNotificationActivity.this.getApplicationContext());
		}
    	
    	public void setContext(Context context){
    		m_Context = context;
    	}
    	
    	public Context getContext(){
    		return m_Context;
    	}
    	
    	public void setItems(ArrayList<InviteAsynMessage> items){
    		m_Items = items;
    	}
    	
    	public ArrayList<InviteAsynMessage> getItems(){
    		return m_Items;
    	}

		@Override
		public int getCount() {

			// Needs setItems to have been called first, or this throws on a null list.
			return getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; entries carry no separate id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Inflates and caches the child views only for a new row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friend_notification_child_row, null);
				holder = new ViewHolder();
				
				holder.notificationRow = (LinearLayout)convertView.findViewById(R.id.friendnotificationrow);
				holder.statusImage = (ImageView) convertView.findViewById(R.id.notificationStatus);			
				holder.notifyName = (TextView) convertView.findViewById(R.id.notifyName);
				holder.actionImage = (ImageView) convertView.findViewById(R.id.actionImg);
				
				convertView.setTag(holder);
			} else {   
				holder = (ViewHolder) convertView.getTag();
			}
			
			try{
				// Final so the click listener below can capture the entry of this row.
				final InviteAsynMessage entry = m_Items.get(position);
				if("R".equals(entry.getType())){
					holder.statusImage.setImageDrawable(getResources().getDrawable(R.drawable.received_pending));
					holder.notifyName.setText(entry.getOriginator());
					holder.actionImage.setImageDrawable(getResources().getDrawable(R.drawable.option_btn));
					
					// setOnClickListener also makes the row clickable again, which matters when a
					// recycled view last showed a sent row.
					holder.notificationRow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Open Edit and Invitation Dialog
							DallevioActivityManager.getInstance().startInvitationHandlerActivity(FriendsNotificationActivity.this, entry);
						}
					});

				}
				else if("S".equals(entry.getType())){
					holder.statusImage.setImageDrawable(getResources().getDrawable(R.drawable.invite_sent));
					holder.notifyName.setText(entry.getFriend());
					holder.actionImage.setImageDrawable(getResources().getDrawable(R.drawable.pending_btn));
					holder.actionImage.setEnabled(false);
					holder.actionImage.setClickable(false);
					// Sent rows get no click listener, so tapping them does nothing.
					holder.notificationRow.setClickable(false);
				}
			}
			catch (Exception ex){
				// Any failure while binding is only printed, and the row is still returned.
				ex.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Commands are sent only while the service is bound; otherwise the list keeps its previous
		// contents.
		if ((mConnection.getDallevioService() != null && isServiceBound())) {
			if (mode == 0) {
				// start an command to get the invites received
				startGetRecvInviteMessageCommand();
			} else {
				// start a command to get the invites sent
				startGetSentInviteMessageCommand();
			}
		}
	}
	
	private void startGetRecvInviteMessageCommand(){
		
		// Only the received path shows a pending-data progress message before sending the command.
		String msg = getString(R.string.data_pending);
		updateDialogMessage(msg );

		DallevioCommand command = new GetInviteMessagesCommand(getExecutor(), "R");
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
	private void startGetSentInviteMessageCommand(){
		DallevioCommand command = new GetInviteMessagesCommand(getExecutor(), "S"); 
		command.setOnDallevioCommandErrorListener(this);
		command.execute();
	}
	
	@Override
	public void handleResponseMessage(ServiceResponse message) {
		// Only event 33048 is handled; every other event ID is ignored.
		switch(message.eventID){	
			case 33048:
				// stop the progress bar 
				onEnd();
				//handle the invite messages
				handlInviteMessages(message);
				break;
		}
	}
	
	/**
	 * The onInvitationAccepted will be invoked when invitation is accepted from any screen, 
	 * so we need to refresh the friends notification screen
	 */
	@Override
	protected void onInvitationAccepted(String responseStatus) {
		// refresh activity
		super.onInvitationAccepted(responseStatus);
		// Reloads so the list shows the invites as they are after the acceptance.
		reloadActivity();
	}
	
	/**
	 * The onUserDeleted will be invoked when user is deleted from any screen, 
	 * so we need to refresh the friends notification screen
	 */
	@Override
	public void onUserDeleted(DeleteAsynMessage msg) {
		// refresh activity
		super.onUserDeleted(msg);
		reloadActivity();
	}
	
	
	
	private void handlInviteMessages(ServiceResponse message){
		// The result is cast before the success check, so a failed reply just leaves the list
		// unchanged.
		final GetInviteMessageResponse result = (GetInviteMessageResponse)message.result;
        if(message.isSuccess()){
           	// For example, a reply of type "R" with three received invitations replaces the list
           	// with those three entries, each marked "R" so getView shows them as received.
           	if("R".equals(result.responseType)){
        		pendingList.clear();
        		pendingList.addAll(result.receivedInvitations);
        		for(InviteAsynMessage entry : pendingList) {
        			entry.setType("R");
        		}
        		mAdapter.setItems(pendingList);
        		notificationListView.setAdapter(mAdapter);
        		mAdapter.notifyDataSetChanged();
        	}

    		if("S".equals(result.responseType)){
    			// stop the progress bar 
    			onEnd();
        		pendingList.clear();
        		pendingList.addAll(result.sendInvitations);
        		for(InviteAsynMessage entry : pendingList) {
        			entry.setType("S");
        		}
        		mAdapter.setItems(pendingList);
        		notificationListView.setAdapter(mAdapter);
        		mAdapter.notifyDataSetChanged();
        	}
        }
		
	}
	
	/**
	 * Caches a row's child views in its tag, so findViewById runs only once per inflated row.
	 */
	static class ViewHolder { 
		ImageView statusImage;
		TextView notifyName;
		ImageView actionImage;
		LinearLayout notificationRow;
	}
	
	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar){
		return super.onCreateTitleMenu(titleBar);
	}
	/**
	 * Left empty; invite replies come through the ServiceResponse overload above.
	 */
	@Override
	protected void handleResponseMessage(Message msg) {
	}
		
}
