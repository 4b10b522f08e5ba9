/*
 * Controls viewing of a remote live stream from an Android viewer activity. Selection callbacks
 * (gallery thumbnail, friend thumbnail, public channel) stop any active view, record the chosen
 * stream in a ViewerInfo, and start the ViewerTemplate flow. The template then reports back
 * through onStateChanged, onFlowBegin, onFlowEnd and onFlowError, which mark the view active, set
 * titles or show errors, mostly gated by enableDialog. Most handlers re-read the ViewerInfo from
 * DallevioServiceConnection before using it and write it back afterwards, so that copy is what
 * lifecycle calls such as onResume and onPause work from. Decode, audio, mute, chat and timer
 * requests are sent as commands built on the activity's executors.
 */
package com.dallevio.looxcieapp.android;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.ContactStatusAsynMessage;
import com.dallevio.looxcieapp.android.streaming.FriendStatus;
import com.dallevio.looxcieapp.android.streaming.DallevioThumbnail;
import com.dallevio.looxcieapp.android.streaming.StreamAttrChangedAsynMessage;
import com.dallevio.looxcieapp.android.streaming.commands.AVControlCommand;
import com.dallevio.looxcieapp.android.streaming.commands.AudioVolumeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.CloseViewerCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DecodeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetViewerRecvBufferSize;
import com.dallevio.looxcieapp.android.streaming.commands.ViewerTextChatCommand;
import com.dallevio.looxcieapp.android.streaming.commands.ViewerTimerCommand;
import com.dallevio.looxcieapp.android.streaming.responses.StartViewStreamResponse;
import com.dallevio.looxcieapp.android.templates.BaseTemplate;
import com.dallevio.looxcieapp.android.templates.Result;
import com.dallevio.looxcieapp.android.templates.ViewerTemplate;
import com.dallevio.looxcieapp.android.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Drives the viewer screen: it starts and stops a view stream from thumbnail or channel selection,
 * reacts to template flow events, and writes every change to the ViewerInfo back to
 * DallevioServiceConnection so later reads see it.
 */
public class ViewerController implements BaseTemplate.ITemplateEvents, View.OnClickListener, ChatController.OnChatTextChanged {

	private static final String TAG = "Dallevio::ViewerController";

    /**
     * Only written and read through the orientation setter and getter at the end of the class.
     */
    private int broadcasterCameraOrientation =0;
    
	private ViewerActivity parent;
	private ViewerTemplate vTemplate;
	private ImageView viewerThumb;
	/**
	 * Holds the list given to the adapter, rebuilt from thumbList on each thumbnail update.
	 */
	private List<DallevioThumbnail> imgList;
	/**
	 * Deduplicates thumbnails across updates by equality; entries stay until a contact status
	 * change removes them.
	 */
	private Set<DallevioThumbnail> thumbList;

	/**
	 * Never assigned in this class; every use is null-checked, so adapter updates are skipped
	 * while it is null.
	 */
	private ThumbnailAdapter mAdapter;
	/**
	 * Gates progress dialogs and error alerts. It is set true only when a stream is started and
	 * false on pause, stop or broadcaster departure, so system-driven flows run silently.
	 */
	private boolean enableDialog;

	private ViewerControls viewControls;
	private ImageView pushToTalk;
	
	private AnimationDrawable frameAnimation;
	
	private BufferingController bufferingController;
	private ViewerInfo info;

	protected SidekickApp theApp;
	
	/**
	 * The push-to-talk background is set to an animation resource here because pushTalkBegin and
	 * pushTalkEnd cast that background to AnimationDrawable. This controller registers itself as
	 * the template's event listener.
	 */
	public ViewerController(ViewerActivity parent) {
		this.parent = parent;
		viewerThumb = (ImageView) parent.findViewById(R.id.viewer_thumbnail);
		pushToTalk=(ImageView)parent.findViewById(R.id.push_to_talk);
		pushToTalk.setBackgroundResource(R.anim.push_talk);
		imgList = new ArrayList<DallevioThumbnail>();
		thumbList = new HashSet<DallevioThumbnail>();
		vTemplate = ViewerTemplate.getInstance(parent.getExecutor(), parent.getChannelExecutor(), this);
		viewControls = new ViewerControls(parent, this);
		bufferingController = new BufferingController(this.parent);
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		
		theApp = SidekickApp.getApplication();
	}

	/**
	 * Viewing mode becomes 1 only when the stream's access type is "e", and 0 otherwise, including
	 * when no stream info exists. The mute state is re-sent as AV value 1 (muted) or 0.
	 */
	public void onGalleryThumbnailClicked(DallevioThumbnail thumb) {
		startViewerTimer(1089);
		info = DallevioServiceConnection.getInstance().getViewerInfo();

		ViewStreamsInfo strInfo = parent.mConnection.getViewStreamsInfo(thumb.getStreamId());
		if (strInfo != null && strInfo.getAccessType().equals("e")) {
			theApp.viewingMode = 1;
		} else {
			theApp.viewingMode = 0;
		}
		
		viewControls.setPushToTalkDisplay();
		setAVControl(theApp.viewerMuted ? 1 : 0);
		
		// Stopping replaces info with a fresh ViewerInfo, so type and unique id below are set on
		// that new object, and getChannelType() then returns the fresh object's value.
		if (info.isActive()) {
			//currently Viewing in progress
			stopViewStreaming();
		}
		
		info.setType(thumb.getType());
		info.setUniqueID(thumb.getUniqueID());
		startViewStream(thumb.getUsername(), thumb.getStreamId(),
												thumb.getStreamUri(), thumb.getTimestamp(), thumb.getDisplayUserName(),thumb.getTitle(),info.getChannelType());
	}

	/**
	 * Unlike the gallery path, this always uses viewing mode 0 and the friends channel, without
	 * checking access type.
	 */
	public void onThumbnailClicked(DallevioThumbnail thumb) {
		startViewerTimer(1089);
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		
		theApp.viewingMode = 0;
		viewControls.setPushToTalkDisplay();
		setAVControl(theApp.viewerMuted ? 1 : 0);
		
		if (info.isActive()) {
			//currently Viewing in progress
			stopViewStreaming();
		}
		
		info.setType(thumb.getType());
		info.setUniqueID(thumb.getUniqueID());
		startViewStream(thumb.getUsername(), thumb.getStreamId(),
												thumb.getStreamUri(), thumb.getTimestamp(), thumb.getDisplayUserName(), thumb.getTitle(), StreamingInfo.FRIENDS_CHANNEL);
	}

	/**
	 * Unlike the thumbnail paths, this starts no viewer timer and sets no type on the ViewerInfo.
	 */
	public void onChannelClicked(ChannelStream cStream) {
		info = DallevioServiceConnection.getInstance().getViewerInfo();

		ViewStreamsInfo strInfo = parent.mConnection.getViewStreamsInfo(cStream.streamID);
		if (strInfo != null && strInfo.getAccessType().equals("e")) {
			theApp.viewingMode = 1;
		} else {
			theApp.viewingMode = 0;
		}
		viewControls.setPushToTalkDisplay();
		setAVControl(theApp.viewerMuted ? 1 : 0);

		if (info.isActive()) {
			//currently Viewing in progress
			stopViewStreaming();
		}
		
		//display name and stream id together make the unique id
		info.setUniqueID(cStream.getDisplayName() + cStream.getStreamID());
		startViewStream(cStream.getUserName(), cStream.getStreamID(),
				cStream.getStreamURI(), cStream.getTimestamp(),cStream.getDisplayName(),cStream.getTitle(), StreamingInfo.PUBLIC_CHANNEL);
	}

	/**
	 * Closes the viewer through the channel executor only; the local and stored ViewerInfo are
	 * left as they are.
	 */
	public void onSessionTerminated() {
		Log.d(TAG, "onSessionTerminated()");
		DallevioCommand command = new CloseViewerCommand(parent.getChannelExecutor());
		command.execute();
	}

	/**
	 * enableDialog is set before the template starts so onFlowBegin shows the dialog. Decoding and
	 * audio are switched to 1 before starting. The info is written back last, after the adapter
	 * highlight, so the stored copy has every field set here.
	 */
	public void startViewStream(String broadcasterName,String sid,String suri,String timestamp, String displayUserName, String title, int channelType) {
		vTemplate.prepare();
		
		// Comparing with the previous username keeps chat history when the same broadcaster is
		// reopened.
		if (!broadcasterName.equals(info.getUsername())) {
			//new broadcaster, so clear chat buffer
			info.setChatBuffer("");
		}
		info.setUsername(broadcasterName);
		info.setStreamID(sid);
		info.setStreamURI(suri);
		info.setReleased(false);
		info.setDisplayUsername(displayUserName);
		info.setBroadcastTitle(title);
		info.setChannelType(channelType);
		vTemplate.setStreamId(sid);
		enableDialog = true;
		onViewerBackground(1);
		startViewStream();
		if (mAdapter != null) {
			mAdapter.setCurrentViewerStreamId(info.getStreamID());
			mAdapter.setCurrentViewer(info.getUniqueID());
		}
		
		DallevioServiceConnection.getInstance().setViewerInfo(info);
		theApp.trackEvent(parent.getString(R.string.track_ViewLiveStream));		
	}

	/**
	 * The parameter shadows the field; this.imgList is the field. Each thumb is removed and
	 * re-added because HashSet.add keeps an existing equal element, so without the removal the
	 * newer bitmap would be dropped.
	 */
	public void onThumbnailReceived(List<DallevioThumbnail> imgList) {

		this.imgList.clear();
		for (DallevioThumbnail thumb : imgList) {
			thumbList.remove(thumb);
			LOG.D("thumbList after removal size :"+thumbList.size());
			info = DallevioServiceConnection.getInstance().getViewerInfo();
			
			thumbList.add(thumb);
			// The small viewer thumbnail is refreshed only while visible and only from the current
			// broadcaster's thumb, scaled through ImageUtils with 90 and 60.
			if (viewerThumb.isShown()) {
				if (thumb.getUsername().equals(info.getUsername())) {
					viewerThumb.setImageBitmap(ImageUtils.scaleAndFrameSelf(thumb.getBitmap(), 90, 60));
				}	
			}
		}
		// Rebuilt from the whole set, so thumbnails from earlier calls remain, in HashSet
		// iteration order rather than input order.
		this.imgList.addAll(thumbList);
		if (mAdapter != null) {
			mAdapter.setImageList(this.imgList);
			mAdapter.setCurrentViewerStreamId(info.getStreamID());
			mAdapter.setCurrentViewer(info.getUniqueID());
		}
	}

	/**
	 * Ignores title changes for any stream other than the one being viewed.
	 */
	public void onStreamAttributeChanged(StreamAttrChangedAsynMessage strmAttrb) {
		if (strmAttrb.getStreamId().equals(info.getStreamID())) {
			info.setBroadcastTitle(strmAttrb.getTitle());			
			DallevioServiceConnection.getInstance().setViewerInfo(info);
			parent.setViewStreamTitle(strmAttrb.getTitle());			
		}
	}

	/**
	 * Only OFFLINE and ONLINE statuses are handled, and both take the same removal path; other
	 * statuses are ignored.
	 */
	public void onContactStatusChanged(List<ContactStatusAsynMessage> statusList) {
		for (ContactStatusAsynMessage asynMsg : statusList) {
			if (asynMsg.status == FriendStatus.OFFLINE || asynMsg.status == FriendStatus.ONLINE) {
				onContactStatusChanged(asynMsg.username);
			}
		}

	}

	/**
	 * If the remote lookup throws, the empty string is passed on as the stream id.
	 */
	public void onContactStatusChanged(String username) {
		String streamId = "";
		try {
			streamId = DallevioServiceConnection.getInstance().mDallevioService.getStreamIdForUsername(username);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		onContactStatusChanged(username, streamId);
	}

	/**
	 * Builds a thumbnail carrying only stream id and username, and uses it as the key for removal
	 * from both collections and the stream info cache. If the user is the current broadcaster,
	 * dialogs are disabled first so the system stop runs without prompts.
	 */
	public void onContactStatusChanged(String username, String streamId) {
		DallevioThumbnail thumb = new DallevioThumbnail();
		thumb.setStreamId(streamId);
		thumb.setUsername(username);
		

		thumbList.remove(thumb);
		imgList.remove(thumb);
		parent.mConnection.removeViewStreamsInfo(streamId);
		if (mAdapter != null) {
			mAdapter.setImageList(imgList);
			mAdapter.notifyDataSetChanged();
		}

		if (username.equals(info.getUsername())) {
			enableDialog = false;
			parent.closeShutter();
			stopViewStreamingBySystem();
		}
	}

	/**
	 * Every message goes to the template first; only event 33039 is then handled here. A non-zero
	 * return code clears the stored ViewerInfo to null. On success the JSON payload in msg.obj is
	 * parsed, and orientation 0 maps to normal while any other value maps to rotated. Parse
	 * failures propagate as JSONException.
	 */
	public void onMessageReceived(Message msg) throws JSONException {
		Result result = vTemplate.handleResponse(msg);
		switch (msg.what) {
			case 33039: {
				if (result.getReturnCode() != 0) {
					DallevioServiceConnection.getInstance().setViewerInfo(null);
				} else {
					StartViewStreamResponse response = new StartViewStreamResponse();
					response.parse((String)msg.obj);
					
					Log.d(TAG, "Broadcaster orientation : " +  response.getBroadcastorOrienataion());
					int videoOrientation = response.getBroadcastorOrienataion() == 0 ?
							DallevioViewfinderActivity.VIDEO_ORIENTATION_NORMAL : DallevioViewfinderActivity.VIDEO_ORIENTATION_ROTATED;
					parent.setVideoOrientation(videoOrientation);
				}
				break;
			}

		}
	}

	public void onReplayTimeChanged(int time) {
		Log.d(TAG, "onReplayTimeChanged :: " + time);
	}

	/**
	 * User stop: it differs from the system stop only in the template call and in also clearing
	 * the displayed title and username.
	 */
	public void stopViewStreaming() {
		doPreStopViewStreamActions();
		vTemplate.stop();
		doPostStopViewStreamActions();
		viewControls.onStoppedViewing();
		parent.setViewStreamTitle("");
		parent.setViewStreamuserName("");
	}

	public void stopViewStreamingBySystem() {
		doPreStopViewStreamActions();
		vTemplate.stopBySystem();
		doPostStopViewStreamActions();
		viewControls.onStoppedViewing();
	}

	/**
	 * Runs before the template stops: hides the mute icon, disables controls, silences dialogs,
	 * stops the push-to-talk animation, disposes chat and stores an empty ViewerInfo.
	 */
	private void doPreStopViewStreamActions() {
		parent.setBroadcasterMuteUnmuteIcon(View.INVISIBLE);
		viewControls.disableControls();
		enableDialog = false;
		parent.closeShutter();
		pushTalkEnd();
		ChatController chatController = parent.getChatController();
		chatController.dispose();
		DallevioServiceConnection.getInstance().setViewerInfo(new ViewerInfo());
	}

	/**
	 * Resets the local field to match the stored empty ViewerInfo and clears the adapter's
	 * current-viewer highlight with empty strings.
	 */
	private void doPostStopViewStreamActions() {
		info = new ViewerInfo();
		if (mAdapter != null) {
			mAdapter.setCurrentViewerStreamId("");	
			mAdapter.setCurrentViewer("");
		}
		parent.closeShutter();
	}
	
	/**
	 * The preference is in seconds and sent in milliseconds, truncated: "1.5" becomes 1500. If the
	 * string does not parse, 1.2 is used, giving 1200.
	 */
	private void setViewerRecvBufSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SidekickApp.getAppContext());
		String seconds = prefs.getString("pref_receive_buffer", parent.getString(R.string.default_receive_buffer));
		float recvBuf = 1.2f;
		try {
			recvBuf = Float.parseFloat(seconds);
		} catch (Exception e) {}
		
		DallevioCommand command = new SetViewerRecvBufferSize(parent.getChannelExecutor(), (int)(recvBuf*1000));
		command.execute();
	}
	/**
	 * The buffer size is resent on every resume. Decoding, audio (value 1) and timer mode 1089
	 * resume only for an active view with a username. The mute icon follows stored state 1
	 * (visible) or 0 (hidden), and other values leave it unchanged.
	 */
	public void onResume() {
		
		setViewerRecvBufSize();
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		
		if (info.getUsername() != null && info.isActive()) {
			onViewerBackground(1);
			startViewerTimer(1089);
			if(info.getBroadcasterMuteUnmuteState()==1){
				parent.setBroadcasterMuteUnmuteIcon(View.VISIBLE);
			}else if(info.getBroadcasterMuteUnmuteState()==0){
				parent.setBroadcasterMuteUnmuteIcon(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Restores only the broadcaster mute icon from the stored state, using the same 1/0 mapping as
	 * onResume.
	 */
	public void onConfigurationChanged(){
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		if(info.getBroadcasterMuteUnmuteState()==1){
			parent.setBroadcasterMuteUnmuteIcon(View.VISIBLE);
		}else if(info.getBroadcasterMuteUnmuteState()==0){
			parent.setBroadcasterMuteUnmuteIcon(View.INVISIBLE);
		}
	}
	/**
	 * Writes the local info back before deciding, so the stored copy matches what onResume will
	 * read.
	 */
	public void onPause() {
		enableDialog = false;
		
		DallevioServiceConnection.getInstance().setViewerInfo(info);
		
		//don't setViewerBackground if user has turned off the live stream
		if (info.isActive()) {
			onViewerBackground(0);
			startViewerTimer(1088);
		}
	}

	/**
	 * The same value goes to both the decode and audio volume commands: 1 in the foreground, 0
	 * when paused. Nothing is sent while the channel executor is null.
	 */
	private void onViewerBackground(int value) {
		if (parent.getChannelExecutor() != null) {
			DallevioCommand command = new DecodeCommand(parent.getChannelExecutor(), value);
			command.execute();
			DallevioCommand audioVolumCommand = new AudioVolumeCommand(parent.getChannelExecutor(), value);
			audioVolumCommand.execute();
		}
	}

	/**
	 * Controls switch to their viewing state right after the template starts, before any flow-end
	 * callback.
	 */
	private void startViewStream() {
		vTemplate.prepare();
		vTemplate.start();
		viewControls.onStartedViewing();
	}

	/**
	 * Shown only while dialogs are enabled; two template states map to dialog messages and all
	 * others are ignored.
	 */
	@Override
	public void onStateChanged(BaseTemplate template) {
		if (enableDialog) {
			int state = template.getState();
			switch (state) {
				case 33036: {
					parent.updateDialogMessage(parent.getString(R.string.state_stop_broadcast));
					break;
				}

				case 34826: {
					parent.updateDialogMessage(parent.getString(R.string.state_switchoff_camera));
					break;
				}

			}
		}
	}

	@Override
	public void onFlowBegin(BaseTemplate template) {
		if (enableDialog) {
			parent.onBegin();
		}
	}

	/**
	 * parent.onEnd runs even when dialogs are disabled, unlike onFlowBegin. On success the title
	 * and name come from ViewStreamsInfo when it has a non-empty title. An empty full name (both
	 * names empty gives " ", which trims to "") falls back to the username. Otherwise the values
	 * stored when the stream was started are used.
	 */
	@Override
	public void onFlowEnd(BaseTemplate template) {
		parent.onEnd();

		if (template.getState() == 34823 || template.getState() == 34833) { //start view stream success
			info.setActive(true);
			DallevioServiceConnection.getInstance().setViewerInfo(info);
			viewControls.updateControls(info);
			ViewStreamsInfo viewInfo = DallevioServiceConnection.getInstance().getViewStreamsInfo(info.getStreamID());
			if(viewInfo != null && viewInfo.getTitle() != null && viewInfo.getTitle().length()>0){
				parent.setViewStreamTitle(viewInfo.getTitle());
				String fullName=viewInfo.getFirstName()+" "+viewInfo.getLastName();
				if(fullName.trim().length()==0){
					fullName=viewInfo.getUsername();
				}
				parent.setViewStreamuserName(fullName);
			} else {
				parent.setViewStreamTitle(info.getBroadcastTitle());
				parent.setViewStreamuserName(info.getDisplayUsername());
			}
		}
	}

	/**
	 * Event 33039 shows the not-invited error and then runs the contact-status path for the
	 * current broadcaster, which removes its thumbnail and stops the view through the system path.
	 * Any other code shows the template's own message.
	 */
	@Override
	public void onFlowError(BaseTemplate template, Result result) {
		if (enableDialog) {
			parent.onEnd();

			switch (result.getEventCode()) {
				case 33039: {
					AlertManager.showError(parent, parent.getString(R.string.view_stream_not_invited), parent.getString(R.string.error_title));
					onContactStatusChanged(info.getUsername());
					break;
				}
				default:{
					AlertManager.showError(parent, result.getErrorMessage(), parent.getString(R.string.error_title));
				}
			}
		}
	}

	/**
	 * Tapping the viewer thumbnail sends decode and audio value 1 directly, without the executor
	 * null check in onViewerBackground, then prepares the template and restores the mute icon for
	 * an active view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.viewer_thumbnail: {
				DallevioCommand command = new DecodeCommand(parent.getChannelExecutor(), 1);
				command.execute();
				DallevioCommand audioVolumCommand = new AudioVolumeCommand(parent.getChannelExecutor(), 1);
				audioVolumCommand.execute();
				vTemplate.prepare();
				if(info !=null && info.isActive()){
					if (info.getBroadcasterMuteUnmuteState() == 1) {
						parent.setBroadcasterMuteUnmuteIcon(View.VISIBLE);
					} else if (info.getBroadcasterMuteUnmuteState() == 0) {
						parent.setBroadcasterMuteUnmuteIcon(View.INVISIBLE);
					}	
				}
				
				break;
			}
		}
	}
	
	/**
	 * Toggles the shared mute flag and sends AV value 1 when now muted and 0 when unmuted.
	 */
	public void switchOnOffMic(){
		theApp.viewerMuted = !theApp.viewerMuted;
		setAVControl(theApp.viewerMuted ? 1 : 0);
		viewControls.enableMuteButton(theApp.viewerMuted);
	}
	
	private void setAVControl(int value){
    	DallevioCommand command = new AVControlCommand(parent.getChannelExecutor(), 0, value);
    	command.execute();
	}

	/**
	 * With isNewText the text is appended: buffer "hi\n" plus "yo" gives "hi\nyo\n". Without it
	 * the buffer is replaced, giving "yo\n". The chat view is refreshed only for new text, flagged
	 * as public when the channel is the public one.
	 */
	public void onChatTextChanged(String text, boolean isNewText) {
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		StringBuffer buffer = new StringBuffer();
		
		if (isNewText && info.getChatBuffer() != null) {
			buffer.append(info.getChatBuffer());
		}
		buffer.append(text).append("\n");
		info.setChatBuffer(buffer.toString());
		DallevioServiceConnection.getInstance().setViewerInfo(info);
		ChatController chatController = parent.getChatController();
		if (isNewText) {
			chatController.setChatContent(info.getChatBuffer(), info.getChannelType() == StreamingInfo.PUBLIC_CHANNEL);
			chatController.updateChat(this);
		}
	}

	/**
	 * New state 1 is stored as 1 with the icon shown, and 2 is stored as 0 with the icon hidden,
	 * matching the 1/0 checks elsewhere. Any other state changes nothing, but the info is still
	 * written back.
	 */
	public void updateMuteUnmuteIcon(int oldState, int newState) {
		Log.d(TAG, "updateMuteUnmuteIcon old " + oldState + " new" + newState);
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		if (newState == 1) {
			info.setBroadcasterMuteUnmuteState(1);
			parent.setBroadcasterMuteUnmuteIcon(View.VISIBLE);
		} else if (newState == 2) {
			info.setBroadcasterMuteUnmuteState(0);
			parent.setBroadcasterMuteUnmuteIcon(View.INVISIBLE);
		}
		DallevioServiceConnection.getInstance().setViewerInfo(info);
	}

	/**
	 * The main page is loaded before the chat controller is fetched and filled with the stored
	 * buffer.
	 */
	public void showChat() {
		parent.loadMainPage();
		
		info = DallevioServiceConnection.getInstance().getViewerInfo();
		ChatController chatController = parent.getChatController();
		chatController.setChatContent(info.getChatBuffer(), info.getChannelType() == StreamingInfo.PUBLIC_CHANNEL);
		chatController.showChat(this);
	}

	/**
	 * Always passes false, so the stored chat buffer is replaced by this text.
	 */
	@Override
	public void onChatTextChanged(String text) {
		onChatTextChanged(text, false);
	}

	public void onBufferingMessage(Message msg) {
		bufferingController.onBufferingMessage(msg);
	}

	public void dispose() {
		bufferingController.dispose();
	}

	public void openBroadcasterList() {
		DallevioActivityManager.getInstance().startThumbListActivity(parent, 0);
	}

	public void connectToHeadset() {
		parent.requestConnection();
	}
	
	/**
	 * Keeps the running animation in the field; pushTalkEnd reads the background again into a
	 * local variable instead.
	 */
	public void pushTalkBegin() {
		pushToTalk.setVisibility(View.VISIBLE);
		frameAnimation = (AnimationDrawable) pushToTalk.getBackground();
		frameAnimation.start();
	}
	
	public void pushTalkEnd() {
		AnimationDrawable frameAnimation = (AnimationDrawable) pushToTalk.getBackground();
		frameAnimation.stop();
		pushToTalk.setVisibility(View.INVISIBLE);
	}

	@Override
	public void startChatCommand(String text) {
		DallevioCommand command = new ViewerTextChatCommand(parent.getChannelExecutor(), text);
		command.execute();
	}

	/**
	 * Uses the info field as last refreshed, without re-reading it from the service connection.
	 */
	public void onReplayControlsEnabled() {
		viewControls.onReplayEnabled(info);
		
	}

	public void onUpdateReplayCount(int count) {
		viewControls.enableReplayButton(count);
	}
	
	/**
	 * Runs on the general executor, unlike the other commands here, which use the channel
	 * executor.
	 */
	private void startViewerTimer(int mode){
    	DallevioCommand command = new ViewerTimerCommand(parent.getExecutor(), mode);
    	command.execute();
	}

	/**
	 * Writes a static field, so the value is shared across all ReplayControls users.
	 */
	public void setPlayState(boolean state) {
		ReplayControls.playState = state;		
	}
	
	public void setBroadcastorCameraOrientation(int camOrientation){
		broadcasterCameraOrientation=camOrientation;
	}
	
	public int getBroadcastorCameraOrienataion(){
		return  broadcasterCameraOrientation;
	}
}
