/*
 * Shows an action menu for one replay clip, using clip values passed in the launching intent and
 * read once in initUI. Mode 0 gives a public-broadcast layout with only report abuse; any other
 * mode gives the owner's actions, shown or hidden by whether status is "b". Edit title, share
 * link, cancel, viewers, social share and report abuse end the screen through finishThisActivity
 * with a distinct numeric code. Make private and delete instead send a SetStreamAttributeCommand
 * between onBegin and onEnd, and the event-1108 reply is turned into a result code or an error
 * toast by either handleResponseMessage overload.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.AddReplayViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.streaming.responses.SetStreamResponse;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EditClipPropertiesActivity extends DallevioBaseActivity implements View.OnClickListener{

	/**
	 * Intent extra keys for the clip's values; initUI reads each one back under the same name.
	 */
	public static final String STATUS="status";
	public static final String TITLE="title";
	public static final String CONVERTEDTIME="convertedtime";
	public static final String VIDEOURL="videourl";
	public static final String DISPLAYNAME="displayname";
	public static final String STREAMID="streamid";
	public static final String MODE="mode";
	private String status;
	private String title;
	private String convertedTime;
	private String videoURL;
	private String displayname;
	private String streamId;
	String loggedInUserFLName;
	/**
	 * 0 selects the public-broadcast layout, which has report abuse only; any other value selects
	 * the my-broadcast layout with the owner actions.
	 */
	private int mode;
	private TextView editHeader;
	private Button deleteBtn;
	private Button editTitleBtn;
	private Button makePrivateBtn;
	private Button emailMeLink;
	private Button shareLink;
	private ImageButton cancel;
	private Button copyUrl;
	/**
	 * Looked up only in the non-zero mode branch, which is also the only branch that gives copyUrl
	 * a listener, so the copy handler never sees it unset.
	 */
	private Button copyUrl_tick;
	private Button addRemoveViewers;
	private Button socialShare;
	private Button reportAbuse;

	
	
	@Override
	protected void initUI() {
		 setContentView(R.layout.edit_clip_properties);
		 //Get All the Extras and Store them in instance variables
		status = getIntent().getStringExtra(STATUS);
		title = getIntent().getStringExtra(TITLE);
		convertedTime = getIntent().getStringExtra(CONVERTEDTIME);
		videoURL = getIntent().getStringExtra(VIDEOURL);
		displayname = getIntent().getStringExtra(DISPLAYNAME);
		streamId = getIntent().getStringExtra(STREAMID);
		// A missing mode extra defaults to 0, the public layout.
		mode= getIntent().getIntExtra(MODE, 0);
		editHeader =(TextView)findViewById(R.id.editheader);
		deleteBtn = (Button) findViewById(R.id.deletebtn);
		editTitleBtn = (Button) findViewById(R.id.edittitlebtn);
		makePrivateBtn = (Button) findViewById(R.id.makeprivatebtn);
		emailMeLink = (Button) findViewById(R.id.emailmelink);
		shareLink = (Button) findViewById(R.id.sharelink);
		cancel = (ImageButton) findViewById(R.id.cancelbutton);
		//Register Clicklistener
		cancel.setOnClickListener(this);
		
		copyUrl = (Button) findViewById(R.id.copyurl);
		addRemoveViewers = (Button) findViewById(R.id.addremoveviewer);
		socialShare = (Button) findViewById(R.id.socialshare);
		reportAbuse = (Button) findViewById(R.id.reportabuse);
		
		loggedInUserFLName = mPreferences.getString( "pref_user_display", "" );
		
		// Keeps the text before the first '@', so "user@host" becomes "user"; the report-abuse
		// check compares displayname with this value.
		if(loggedInUserFLName.contains("@")) {
			String id = (String) loggedInUserFLName.subSequence(0, (loggedInUserFLName.indexOf("@")));
			loggedInUserFLName = id;
		}
		
		if(mode == 0)
		{	
			editHeader.setText(getResources().getString(R.string.publicbroadcastheader));
			reportAbuse.setVisibility(View.VISIBLE);
			reportAbuse.setOnClickListener(this);
			deleteBtn.setVisibility(View.GONE);
			editTitleBtn.setVisibility(View.GONE);
			makePrivateBtn.setVisibility(View.GONE);
			emailMeLink.setVisibility(View.GONE);
			shareLink.setVisibility(View.GONE);
			copyUrl.setVisibility(View.GONE);
			addRemoveViewers.setVisibility(View.GONE);
			socialShare.setVisibility(View.GONE);
		}
		else{
			editHeader.setText(getResources().getString(R.string.mybroadcastheader));
			deleteBtn.setOnClickListener(this);
			editTitleBtn.setOnClickListener(this);
			// Status "b" counts as already private: the private button gets the other label,
			// email-me-link is shown, and share link, copy URL, viewers and social share are
			// hidden.
			if(status.contentEquals("b"))
			{
				makePrivateBtn.setText(getResources().getString(R.string.menu_private));
			}else{
				makePrivateBtn.setText(getResources().getString(R.string.menu_make_private));
			}
			
			makePrivateBtn.setOnClickListener(this);
			
			emailMeLink.setOnClickListener(this);
			if(status.contentEquals("b"))
			{
				emailMeLink.setVisibility(View.VISIBLE);
			}else{
				emailMeLink.setVisibility(View.GONE);
			}
			
			
			shareLink.setOnClickListener(this);
			if(status.contentEquals("b"))
			{
				shareLink.setVisibility(View.GONE);
			}else{
				shareLink.setVisibility(View.VISIBLE);
			}
			
			copyUrl.setOnClickListener(this);
			copyUrl_tick = (Button) findViewById(R.id.copyurl_tick);
			if(status.contentEquals("b"))
			{
				copyUrl.setVisibility(View.GONE);
			}else{
				copyUrl.setVisibility(View.VISIBLE);
			}
			addRemoveViewers.setOnClickListener(this);
			if(status.contentEquals("b") || mode==0)
			{
				addRemoveViewers.setVisibility(View.GONE);
			}else{
				addRemoveViewers.setVisibility(View.VISIBLE);
			}
			socialShare.setOnClickListener(this);
			if(status.contentEquals("b"))
			{
				socialShare.setVisibility(View.GONE);
			}else{
				socialShare.setVisibility(View.VISIBLE);
			}
			// Report abuse is hidden for the owner's own clips and is the only action left in mode
			// 0.
			reportAbuse.setVisibility(View.GONE);
		}
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_DALLEVIO_ONLY;
	}

	@Override
	public void onClick(View v) {
		// Each branch compares v by identity with a stored button; socialShare and reportAbuse use
		// separate if statements after the chain, but v equals at most one button, so only one
		// branch runs.
		if(v == deleteBtn){
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle( getResources().getString( R.string.label_delete_replayclip_header ) );
			String str;
			
			// A non-empty title selects the format that takes both title and time; otherwise only
			// convertedTime is formatted. title must not be null here.
			if(title.length() > 0)
			{
				str = String.format( getResources().getString( R.string.label_delete_replayclip ), title, convertedTime );
			}else{
				str = String.format( getResources().getString( R.string.label_delete_replayclip_notitle ),convertedTime );
			}
			
			ad.setInverseBackgroundForced(true);
			ad.setMessage(str);
			ad.setPositiveButton(
				getString(R.string.OK),
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only OK deletes; Cancel passes a null listener, so the dialog just
						// closes.
						deleteClip();
					}
					
				});
			ad.setNegativeButton(getString(R.string.label_cancel), null);
			ad.show();
		}
		else if(v == editTitleBtn)
		{
			// Editing the title happens elsewhere; this screen only ends with code 142 and
			// RESULT_OK.
			finishThisActivity( 142, RESULT_OK );
		}
		else if(v == makePrivateBtn)
		{
			if(status.contentEquals("b"))
			{
				// The clip is already private, so no command is sent; the screen ends with plain
				// finish(), not with a coded result.
				AlertManager.show(this,getString(R.string.already_private),getString( R.string.label_info ));
				finish();
			}
			else{
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(getString(R.string.label_private_replayclip));
				ad.setInverseBackgroundForced(true);
				String msg;
				if(title.length() > 0)
				{
					msg = String.format(getString(R.string.msg_private_replayclip), title, convertedTime );
				}else{
					msg = String.format(getString(R.string.msg_private_replayclip_notitle), convertedTime );
				}
				
				ad.setMessage(msg);
				ad.setPositiveButton(
					getString(R.string.OK),
					new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The reply arrives as event 1108 and is handled in
							// handleResponseMessage.
							makeClipPrivate();
						}
					});
				ad.setNegativeButton(getString(R.string.label_cancel), null);
				ad.show();
			}
		}else if(v == shareLink)
		{
			finishThisActivity( 143, RESULT_OK );
		}else if (v == cancel) {
			
			finishThisActivity( 134, RESULT_OK );
		}else if (v == copyUrl){
			//Copy The URL to Clipboard
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// The screen stays open; the tick button takes copyUrl's place to show the copy
			// happened.
			clipboard.setText(videoURL);
			
			Toast.makeText(this, getResources().getString(R.string.copied_url),Toast.LENGTH_SHORT).show();
			copyUrl_tick.setVisibility(View.VISIBLE);
			copyUrl.setVisibility(View.GONE);
		}else if(v == addRemoveViewers){
			finishThisActivity( 144, RESULT_OK );
		}else if(v == emailMeLink){
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getString(R.string.email_me_link));
			ad.setInverseBackgroundForced(true);
			// The confirmation message names the logged-in username, which is the single address
			// sent below.
			ad.setMessage(String.format(getString(R.string.msg_email_me_link),theApp.getUsername()));
			ad.setPositiveButton(
				getString(R.string.OK),
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Set<String> users = new HashSet<String>();
						// A one-member set holding the current user, sent with name type "e".
						users.add(theApp.getUsername());
						addReplayViewers(users,"e");
					}
					
				});
			ad.setNegativeButton(getString(R.string.label_cancel), null);
			ad.show();
		}
		if (v==socialShare){
			// With the switch off, the user is asked to turn it on. Cancel only dismisses the
			// dialog, leaving the switch off and the screen open.
			if(!DallevioPreferenceManager.getIsFBSetupSwitchON()) {
				AlertDialog.Builder ad = new AlertDialog.Builder( this );
				ad.setTitle(getResources().getString(R.string.setup_fb_off));
				ad.setInverseBackgroundForced(true);
				ad.setMessage(getResources().getString(R.string.setup_fb_off_msg));
				ad.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							DallevioPreferenceManager.setIsFBSetupSwitchON( true ); //change switch first
							finishThisActivity( 147, RESULT_OK );
						}
								
					});
				ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				ad.show();
			} else {
			finishThisActivity( 147, RESULT_OK );
			}
		}
		if (v==reportAbuse){
			// The clip counts as the user's own when displayname equals the my-broadcast string or
			// the trimmed user name. That dialog has only an OK button, which ends the screen with
			// 149.
			if (displayname.equals(getResources().getString(R.string.mybroadcast)) || displayname.equals(loggedInUserFLName)) {
				
				AlertDialog.Builder ad = new AlertDialog.Builder( this );
				ad.setTitle( getResources().getString( R.string.report_abuse ) );
				ad.setInverseBackgroundForced( true );
				ad.setMessage( getResources().getString( R.string.report_abuse_ownclip ) );
				ad.setPositiveButton( getString( R.string.OK ),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface arg0, int arg1 ) {
							finishThisActivity( 149, RESULT_OK );
						}
					}
				);
				ad.show();
			} else {
			// The clip belongs to someone else: OK confirms and ends with 148, Cancel just closes
			// the dialog.
			AlertDialog.Builder ad = new AlertDialog.Builder( this );
			ad.setTitle( getResources().getString( R.string.report_abuse ) );
			ad.setInverseBackgroundForced( true );
			ad.setMessage( getResources().getString( R.string.report_abuse_confirm ) );
			ad.setPositiveButton( getString( R.string.OK ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface arg0, int arg1 ) {
						finishThisActivity( 148, RESULT_OK );
					}
				}
			);
			ad.setNegativeButton( getString( R.string.label_cancel ), null );
			ad.show();
			}
		}
	}

	@Override
	protected void handleResponseMessage( Message msg ) {
		// Clears the busy state set by onBegin in makeClipPrivate or deleteClip, whatever the
		// outcome.
		onEnd();
		switch(msg.what)
		{
			// Event 1108 answers both make-private and delete. Completion code 0 with a video key
			// ends with 141 and the URL; code 0 without one ends with 140 and -1; any other code
			// shows a toast and keeps the screen. A JSONException is only printed.
			case 1108:
				try 
				{
					JSONObject json = new JSONObject((String) msg.obj); 
					JsonResponse res = JSONBuilder.create( json );
					if ( res.getCompletionCode() == 0 ) {
						String videoUrl = null;
						if (json.has( JSONBuilder.JsonKey.Video.getKey() )) {
							videoUrl = json.getString( JSONBuilder.JsonKey.Video.getKey() );
							finishThisActivity( 141, 141, videoUrl, null );	
						} else
							finishThisActivity( 140,-1 );
					} else{
						Toast.makeText( this, getResources().getString( R.string.error_msg ), Toast.LENGTH_SHORT ).show();
					}
				}catch (JSONException e) {e.printStackTrace();}
				break;

		}
		
	}
	
	/**
	 * Same result as the string-message overload, but it reads a typed SetStreamResponse: a
	 * non-null, non-empty videoURL gives 141, otherwise 140; a failed response shows the error
	 * toast.
	 */
	@Override
	public void handleResponseMessage(ServiceResponse msg) {
		onEnd();
		switch(msg.eventID)
		{
			case 1108:
				if (msg.isSuccess()) {
					SetStreamResponse result = (SetStreamResponse)msg.result;
					
					if(result.videoURL != null && result.videoURL.length() > 0 )
					{
						finishThisActivity( 141, 141, result.videoURL, null );
					}
					else{
						finishThisActivity( 140,-1 );
					}
				}
				else
					Toast.makeText(this, getResources().getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
					break;
		}
		
	}
	/**
	 * An empty set sends nothing. No onBegin is called here, so no reply is tracked through onEnd.
	 */
	private void addReplayViewers(Set<String> users, String nameType){
		LOG.D("users list : " + users);
		if(users.size() != 0)
		{
			DallevioCommand command;
			command = new AddReplayViewerCommand(getExecutor(),users,streamId,nameType);
			command.execute();
		}
	}
	/**
	 * "b" in the last argument is the same status value initUI treats as private.
	 */
	private void makeClipPrivate(){
		onBegin();
		DallevioCommand command = new SetStreamAttributeCommand(getExecutor(),0,null ,null ,null,streamId,null,"b");
		command.execute();
	}
	/**
	 * "d" in the fifth argument marks the stream for deletion; the other attribute slots are left
	 * null.
	 */
	private void deleteClip()
	{
		onBegin();
		DallevioCommand command = new SetStreamAttributeCommand(getExecutor(),0,null ,null ,"d",streamId,null,null);
		command.execute();
	}
}
