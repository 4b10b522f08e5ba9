/*
 * Binds the broadcaster screen's buttons, radio groups, check box and timeout seek bar to the
 * hosting BroadcasterActivity and the BroadcastController. The constructor looks up each view and
 * applies the saved preferences to the selectors. Only after that does it attach the change
 * listeners, so that initial setChecked calls do not fire them. Chat, mute and viewer-list items
 * are enabled (white text) or greyed out by asking DallevioServiceConnection whether a broadcast
 * is running. The activity is expected to call onStreamingStatusChanged or updateControls to
 * refresh them. Selector listeners write changes back to DallevioPreferenceManager and only act
 * when the value really differs.
 */
package com.dallevio.looxcieapp.android;

import android.graphics.Color;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.util.AnimationUtil;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class BroadcasterControls implements View.OnClickListener {

	/**
	 * Activity that owns every view looked up here and receives chat, invite, channel, light-mode
	 * and timeout actions.
	 */
	private BroadcasterActivity parent;
	/**
	 * Handles broadcast start/stop, mic toggling, broadcast mode and AV control.
	 */
	private BroadcastController controller;

	private ImageView broadcastBtn;
	private ImageView home_Btn;
	private ImageView light_Mode_Btn;
	private ImageView broadcast_Timer_Btn;

	SeekBar broadcastSeekBar;
	TextView broadcastTimeTxt;
	/**
	 * Added to the seek bar progress to get the broadcast timeout, so progress 0 means 5 and
	 * progress 10 means 15.
	 */
	private int broadcastTimeoutInitialOffset = 5;

	private LinearLayout textChat;
	private LinearLayout muteBroadcast;
	private LinearLayout viewerList;
	private LinearLayout inviteViewer;
	private LinearLayout selectPublicChannels;
	private LinearLayout cameraType;
	private LinearLayout broadcastQuality;
	private LinearLayout postToFB;

	SidekickApp theApp;

	public BroadcasterControls(BroadcasterActivity parent,
			BroadcastController controller) {
		this.parent = parent;
		this.controller = controller;

		broadcastBtn = (ImageView) parent.findViewById(R.id.broadcast_status_btn);
		broadcastBtn.setOnClickListener(this);
		light_Mode_Btn = (ImageView) parent.findViewById(R.id.light_mode_btn);
		light_Mode_Btn.setOnClickListener(this);

		broadcastTimeTxt = (TextView)parent.findViewById(R.id.broadcast_time_txt);
		broadcastSeekBar = (SeekBar)parent.findViewById(R.id.broadcast_time_bar);

		// Also holds the selected camera type, which the camera listener compares against.
		theApp = SidekickApp.getApplication();

		// A NONE camera type is replaced by the back camera before updateCameraSelection runs.
		// Otherwise that method would fall back to checking the headset button.
		if (theApp.getCameraType() == SidekickApp.CAMERA_TYPE.NONE)
			theApp.setCameraType(SidekickApp.CAMERA_TYPE.CAMERA_BACK);

		// Runs before the radio group and check box listeners below are set, so checking the saved
		// options here does not trigger camera, type, quality or Facebook changes.
		UpdateBroadcastConfigurations();

		textChat = (LinearLayout) parent.findViewById(R.id.text_chat_layout);
		updateChatMenu();

		muteBroadcast = (LinearLayout) parent.findViewById(R.id.mute_unmute_layout);
		updateMuteButton();

		viewerList = (LinearLayout) parent.findViewById(R.id.viewer_list_layout);
		updateViewerListButton();

		inviteViewer = (LinearLayout) parent.findViewById(R.id.invite_viewer_layout);
		inviteViewer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				onInviteButtonPressed();
			}
		});
		selectPublicChannels = (LinearLayout) parent.findViewById(R.id.public_channel_select_layout);
		selectPublicChannels.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				onSelectChannelButtonPressed();
			}
		});
		
		RadioGroup camSelectionRbnGroup = (RadioGroup)parent.findViewById(R.id.rbn_cam_selection_grp);
		camSelectionRbnGroup.setOnCheckedChangeListener(camChangeListner);
		
		RadioGroup broadcastTypeRbnGrp = (RadioGroup)parent.findViewById(R.id.rbn_btype_selection_grp);
		broadcastTypeRbnGrp.setOnCheckedChangeListener(broadcastTypeChangeListner);
		
		RadioGroup broadcastQualityRbnGrp = (RadioGroup)parent.findViewById(R.id.rbn_bquality_selection_grp);
		broadcastQualityRbnGrp.setOnCheckedChangeListener(broadcastQualityChangeListner);
		
		CheckBox post2FBChkBx = (CheckBox)parent.findViewById(R.id.facebook_chkbx);
		post2FBChkBx.setOnCheckedChangeListener(postToFBCheckChangeListner);
		
		broadcastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The timeout is only passed to the activity when the drag ends; intermediate progress
			// only moves the label.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				int timeoutValue = seekBar.getProgress() + broadcastTimeoutInitialOffset; 
				parent.updateBroadcastTimeOutValue(timeoutValue);
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				adjustBroadcastTimeTextPosition(progress + broadcastTimeoutInitialOffset);
				
			}
		});

	}
	
	/**
	 * Shows the timeout in the label and slides the label right to follow the thumb.
	 */
	private void adjustBroadcastTimeTextPosition(int broadcastTimeout) {
		
		broadcastTimeTxt.setText(String.format(parent.getString(R.string.timer_value), broadcastTimeout));
		// Integer division truncates the per-unit width first. For example, width 300 with max 55
		// gives 5 px per unit, and a timeout of 20 gives 100 px of padding. This uses the offset
		// timeout, not raw progress. Before layout the width is 0, so the padding is 0. getMax()
		// must be non-zero or this throws ArithmeticException.
		int pixcelProgress = (broadcastSeekBar.getWidth() / broadcastSeekBar.getMax()) * broadcastTimeout;
		
		int leftPadding = pixcelProgress;
		broadcastTimeTxt.setPadding(leftPadding, 0, 0, 0);
		
		// Re-evaluated on every label update, so the timeout cannot be changed while a broadcast
		// is running.
		broadcastSeekBar.setEnabled(!parent.isBroadcasting());
		
	}
	
	/**
	 * Enables the viewer-list item and whitens its text only while the streaming info reports a
	 * live broadcast. A null info counts as not broadcasting.
	 */
	public void updateViewerListButton(){
		StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
		if (info != null && info.isBroadcasting() )
		{
			viewerList.setClickable(true);
			TextView viewerList_text = (TextView) parent.findViewById(R.id.viewerlist_text);
			viewerList_text.setTextColor(Color.WHITE);
			

		}
		else
		{
			viewerList.setClickable(false);
			
			TextView viewerList_text = (TextView) parent.findViewById(R.id.viewerlist_text);
			viewerList_text.setTextColor(Color.GRAY);

		}
		
		viewerList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The broadcasting state is re-read at tap time because it can change after this
				// method last ran; a tap while idle does nothing.
				StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
				if (info != null && info.isBroadcasting() )
				{
					DallevioActivityManager.getInstance().startBroadcasterStatisticActivity(parent, 3);
				}
					
			}
		});
	}
	

	/**
	 * Same enable/grey logic as the viewer list, applied to the text chat item. Its tap opens the
	 * activity's chat dialog only while broadcasting.
	 */
	public void updateChatMenu()
	{
		
		StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
		if (info != null && info.isBroadcasting() )
		{
			textChat.setClickable(true);
			TextView textChat_text = (TextView) parent.findViewById(R.id.textchat_text);
			textChat_text.setTextColor(Color.WHITE);

		}
		else
		{
			textChat.setClickable(false);
			
			TextView textChat_text = (TextView) parent.findViewById(R.id.textchat_text);
			textChat_text.setTextColor(Color.GRAY);
		}
		
		textChat.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
				if (info != null && info.isBroadcasting() )
				{
					parent.showChatDialog();
				}
			}
		});
	}
	
	/**
	 * While broadcasting, the mute item is enabled, the small status icon is shown and the icons
	 * follow the current mute flag. Otherwise the disabled mic image is set and the status icon is
	 * hidden but keeps its space.
	 */
	public void updateMuteButton()
	{
		StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
		TextView muteTxt = (TextView) parent.findViewById(R.id.speakermute_text);
		ImageView mute_Mike_Img = (ImageView)parent.findViewById(R.id.mute_broadcast_mike);
		ImageView mike_Stat_Img = (ImageView)parent.findViewById(R.id.mike_stat_img);

		if (info != null && info.isBroadcasting() )
		{
			muteBroadcast.setClickable(true);
			
			muteTxt.setTextColor(Color.WHITE);
			
			mike_Stat_Img.setVisibility(View.VISIBLE);
			setMicStatus(info.isMicMute());
		}
		else
		{
			muteBroadcast.setClickable(false);
			
			muteTxt.setTextColor(Color.GRAY);
			
			mute_Mike_Img.setImageResource(R.drawable.button_mic_mute_disabled_new);
			mike_Stat_Img.setVisibility(View.INVISIBLE);

		}
		
		muteBroadcast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
				if (info != null && info.isBroadcasting() )
				{
					// Toggling is left to the controller. The icons are expected to be updated
					// later through onMicMuted or a status change.
					controller.switchOnOffMic();
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sets broadcast mode 0 on the controller before asking it to handle the press.
		case R.id.broadcast_status_btn:
			controller.setBroadcastMode(0);
			onBroadcastButtonPressed();
			break;
		case R.id.light_mode_btn:
			parent.onLightModeButtonClicked();
			break;

		default:
			break;
		}

	}

	private void onBroadcastButtonPressed() {
		controller.onBroadcastButtonPressed();
	}
	
	private void onInviteButtonPressed()
	{
		parent.onInviteButtonPressed();
	}

	private void onSelectChannelButtonPressed()
	{
		parent.onChannelSelectionPressed();
	}
	
	private void onBroadcastConfigurationButtonPressed() {

		parent.onBroadcastConfButtonPressed();
	}
	
	private void onViewerCountButtonPressed() {
		DallevioActivityManager.getInstance().startBroadcasterStatisticActivity(parent, 3);
	}

	private void onMuteButtonPressed() {
		controller.switchOnOffMic();
	}

	public void onMicMuted(boolean mic) 
	{
		setMicStatus(mic);
	}
	
	/**
	 * Changes nothing unless a broadcast is live, so a mute event arriving while idle leaves the
	 * disabled look from updateMuteButton intact.
	 */
	private void setMicStatus(boolean micStatus)
	{
		StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
		if (info != null && info.isBroadcasting() )
		{
			TextView muteTxt = (TextView) parent.findViewById(R.id.speakermute_text);
			ImageView mute_Mike_Img = (ImageView)parent.findViewById(R.id.mute_broadcast_mike);
			ImageView mike_Stat_Img = (ImageView)parent.findViewById(R.id.mike_stat_img);
			// true means the mic is muted. The label then switches to the speakerunmute string and
			// both images show the muted state.
			if (micStatus == true)
			{
				muteTxt.setText(R.string.speakerunmute);
				mute_Mike_Img.setImageResource(R.drawable.button_mic_mute_new);
				mike_Stat_Img.setImageResource(R.drawable.button_mic_mute_off_new_small);

			}
			else
			{
				muteTxt.setText(R.string.speakermute);
				mute_Mike_Img.setImageResource(R.drawable.button_mic_mute_off_new);
				mike_Stat_Img.setImageResource(R.drawable.button_mic_mute_new_small);

			}
		}
	}
	
	public void updateLight(int lightMode) {
		// A new Lighting helper is built on each call and applies the mode to the light button.
		new Lighting(parent, light_Mode_Btn).update(lightMode);
	}

	/**
	 * The idle image depends on the stored channel mode: 0 shows the private stream button, any
	 * other value the public one. While recording, both modes show the same image.
	 */
	public void updateRecordButton(boolean bRecoding) {

		if (DallevioPreferenceManager.getChannelMode() == 0)
		{
			broadcastBtn.setImageResource(bRecoding? R.drawable.broadcastbutton_on_half : R.drawable.btn_stream_private);
			
		}
		else
		{
			broadcastBtn.setImageResource(bRecoding? R.drawable.broadcastbutton_on_half : R.drawable.btn_stream_public);
		}
			
	}

	public void updateViewerCount(StreamingInfo streamInfo) {
		
		// Only when a non-null info reports no broadcast is the viewer label reset to the "me"
		// string with an empty second value. Broadcasting or null info leaves it as is.
		if (streamInfo != null && streamInfo.isBroadcasting() == false)
			parent.setViewerInfo(parent.getString(R.string.me), "");

	}

	public void dispose() {

	}

	/**
	 * With null info only the record button (shown as off) and the Facebook row are refreshed; the
	 * mic, viewer, light and timer updates need a non-null info.
	 */
	public void updateControls(StreamingInfo info) {

		updateRecordButton(info == null ? false : info.isBroadcasting());
		updateFBPost();
		if (info != null) 
		{
			onMicMuted(info.isMicMute());
			updateViewerCount(info);
			updateLight(HeadsetStatus.getInstance().getLightMode());
			updateBroadcastTimer();
		}
	}

	private void updateFBPost() {

		// The post-to-Facebook row is removed from layout entirely (GONE) when no Facebook user is
		// logged in.
		if (theApp.isFacebookUserLoggedin())
		{
			parent.findViewById(R.id.post_fb_layout).setVisibility(View.VISIBLE);
		}
		else
			parent.findViewById(R.id.post_fb_layout).setVisibility(View.GONE);
		
	}

	public void updateBroadcastTimer() {

		StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
		if( info != null && info.isBroadcasting() ){

		}
	}

	/**
	 * A null info is ignored. When the broadcast has stopped, AV control is set to 0 on the
	 * controller before every dependent control is refreshed.
	 */
	public void onStreamingStatusChanged(StreamingInfo info) 
	{
		if (info != null) 
		{
			if (info.isBroadcasting()) 
			{
				onMicMuted(info.isMicMute());
			}
			else 
			{
				controller.setAVControl(0);
			}
			updateRecordButton(info == null ? false : info.isBroadcasting());
			updateViewerCount(info);
			updateLight(HeadsetStatus.getInstance().getLightMode());
			updateBroadcastTimer();
			updateChatMenu();
			updateMuteButton();
			updateViewerListButton();
		}
	}
	
	/**
	 * Reapplies all stored broadcast settings to the views. When called after construction, the
	 * listeners are attached, so each setChecked may fire them. Their equality checks keep
	 * unchanged values from triggering work.
	 */
	public void UpdateBroadcastConfigurations()
	{
		// The stored broadcast time is a string and must parse as an integer, otherwise
		// NumberFormatException is thrown.
		adjustBroadcastTimeTextPosition(Integer.parseInt(DallevioPreferenceManager.getBroadcastTime()));
		
		// Availability runs before selection so that a hidden camera button is already gone when
		// the stored camera is checked.
		updateCameraOptionsAccordingToAvailability();
		
		updateCameraSelection();
		
		updateBroadcastQualitySelection();
		
		updateBroadcastTypeSelection();
		
		updatePostToFaceBookSelection();
	}
	
	private void updateCameraSelection()
	{
		SidekickApp.CAMERA_TYPE cam_type = theApp.getCameraType();
		
		// The headset button is the fallback for any camera type not matched below.
		int camBtnId = R.id.rbn_cam_looxie;
		if (cam_type == SidekickApp.CAMERA_TYPE.HEADSET_CAMERA)
			camBtnId = R.id.rbn_cam_looxie;
		else if (cam_type == SidekickApp.CAMERA_TYPE.CAMERA_BACK)
			camBtnId = R.id.rbn_cam_back;
		else if (cam_type == SidekickApp.CAMERA_TYPE.CAMERA_FRONT)
			camBtnId = R.id.rbn_cam_front;
		
		RadioButton selectedCam = (RadioButton)parent.findViewById(camBtnId);
		selectedCam.setChecked(true);
		
		// While broadcasting, the broadcast type group is made non-clickable; this method does not
		// restore it when idle.
		if (parent.isBroadcasting()) {
			
			RadioGroup broadcastTypeRbnGrp = (RadioGroup)parent.findViewById(R.id.rbn_btype_selection_grp);
			broadcastTypeRbnGrp.setClickable(false);
		}

	}
	
	/**
	 * Only the front and back options depend on device availability; the headset option always
	 * stays visible.
	 */
	private void updateCameraOptionsAccordingToAvailability()
	{
		if (SidekickApp.isFrontCameraAvailable())
			parent.findViewById(R.id.rbn_cam_front).setVisibility(View.VISIBLE);
		else
			parent.findViewById(R.id.rbn_cam_front).setVisibility(View.GONE);
		
		if (SidekickApp.isBackCameraAvailable())
			parent.findViewById(R.id.rbn_cam_back).setVisibility(View.VISIBLE);
		else
			parent.findViewById(R.id.rbn_cam_back).setVisibility(View.GONE);
	}
	
	private void updateBroadcastTypeSelection()
	{
		int broadcastType = DallevioPreferenceManager.getChannelMode();
		
		// Any channel mode other than PUBLIC_CHANNEL ends up checking the private button.
		int bcastTypeBtnId = R.id.rbn_bcast_private;
		if (broadcastType == SidekickApp.PUBLIC_CHANNEL)
			bcastTypeBtnId = R.id.rbn_bcast_public;
		else
			if (broadcastType == SidekickApp.FRIENDS_CHANNEL)
				bcastTypeBtnId = R.id.rbn_bcast_private;
		
		RadioButton selectedCam = (RadioButton)parent.findViewById(bcastTypeBtnId);
		selectedCam.setChecked(true);
		
		parent.findViewById(R.id.rbn_bcast_private).setClickable(!parent.isBroadcasting());
		parent.findViewById(R.id.rbn_bcast_public).setClickable(!parent.isBroadcasting());
		
		// The public channel picker is hidden only for FRIENDS_CHANNEL and shown for every other
		// mode.
		if (broadcastType == SidekickApp.FRIENDS_CHANNEL)
			parent.findViewById(R.id.public_channel_select_layout).setVisibility(View.GONE);
		else
			parent.findViewById(R.id.public_channel_select_layout).setVisibility(View.VISIBLE);
	}
	
	private void updateBroadcastQualitySelection()
	{
		int broadcastQuality = DallevioPreferenceManager.getBroadcastQuality();
		
		// 0 = auto, 1 = low, 2 = high
		int bcastQualityBtnId = R.id.rbn_bquality_auto;
		// A stored value outside 0 to 2 checks the auto button without changing the stored value.
		if (broadcastQuality == 0)
			bcastQualityBtnId = R.id.rbn_bquality_auto;
		else
			if (broadcastQuality == 1)
				bcastQualityBtnId = R.id.rbn_bquality_low;
			else
				if (broadcastQuality == 2)
					bcastQualityBtnId = R.id.rbn_bquality_high;
		
		RadioButton selectedQuality= (RadioButton)parent.findViewById(bcastQualityBtnId);
		selectedQuality.setChecked(true);
		
		// The three quality options are locked while broadcasting and unlocked when idle, each
		// time this runs.
		parent.findViewById(R.id.rbn_bquality_auto).setClickable(!parent.isBroadcasting());
    	parent.findViewById(R.id.rbn_bquality_low).setClickable(!parent.isBroadcasting());
    	parent.findViewById(R.id.rbn_bquality_high).setClickable(!parent.isBroadcasting());
	}
	
	private void updatePostToFaceBookSelection()
	{
		CheckBox post2FBChkBx = (CheckBox)parent.findViewById(R.id.facebook_chkbx);
		post2FBChkBx.setChecked(DallevioPreferenceManager.getIsFBSetupSwitchON());
	}
	
	/**
	 * Maps the checked button to a camera type. An unrecognised id keeps the current type, so
	 * nothing happens.
	 */
	private RadioGroup.OnCheckedChangeListener camChangeListner = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			SidekickApp.CAMERA_TYPE cam_type = theApp.getCameraType();
			
			if (checkedId == R.id.rbn_cam_looxie)
				cam_type = SidekickApp.CAMERA_TYPE.HEADSET_CAMERA;
			else
				if (checkedId == R.id.rbn_cam_back)
					cam_type = SidekickApp.CAMERA_TYPE.CAMERA_BACK;
				else
					if (checkedId == R.id.rbn_cam_front)
						cam_type = SidekickApp.CAMERA_TYPE.CAMERA_FRONT;
			
			if (cam_type != theApp.getCameraType())
			{
				// The camera is switched before the main page is reloaded, so the reloaded page
				// sees the new camera.
				parent.changeCamera(cam_type);
				
				parent.loadMainPage();

			}
			
		}
	};
	
	/**
	 * Front-end for the stored channel mode; only the public and private buttons change it.
	 */
	private RadioGroup.OnCheckedChangeListener broadcastTypeChangeListner = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			int broadcastType = DallevioPreferenceManager.getChannelMode();
			
			if (checkedId == R.id.rbn_bcast_public)
				broadcastType = SidekickApp.PUBLIC_CHANNEL;
			else
				if (checkedId == R.id.rbn_bcast_private)
					broadcastType = SidekickApp.FRIENDS_CHANNEL;
			
			if (broadcastType != DallevioPreferenceManager.getChannelMode())
			{
				DallevioPreferenceManager.setChannelMode(broadcastType);
				
				StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
				boolean isBroadcasting = (info == null) ? false :info.isBroadcasting();
				
				// The record button image depends on the channel mode, so it is refreshed after
				// the new mode is saved. updateBroadcastTypeSelection then re-checks the same
				// button, which this listener ignores because the mode now matches.
				updateRecordButton(isBroadcasting);
				updateBroadcastTypeSelection();
				
			}
			
		}
	};
	
	private RadioGroup.OnCheckedChangeListener broadcastQualityChangeListner = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			int bqualtiy = DallevioPreferenceManager.getBroadcastQuality();
			
			if (checkedId == R.id.rbn_bquality_auto)
				bqualtiy = 0;
			else
				if (checkedId == R.id.rbn_bquality_low)
					bqualtiy = 1;
				else
					if (checkedId == R.id.rbn_bquality_high)
						bqualtiy = 2;
			
			// The app is notified only when the stored quality actually changes, so re-checking
			// the saved option during a refresh does not trigger a transmission change.
			if (bqualtiy != DallevioPreferenceManager.getBroadcastQuality())
			{
				DallevioPreferenceManager.setBroadcastQuality(bqualtiy);
				
				theApp.onTransmissionQualityChanged();
			}
			
		}
	};
	
	private CompoundButton.OnCheckedChangeListener postToFBCheckChangeListner = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unlike the radio listeners, this writes the preference on every check change without
			// comparing to the stored value.
			DallevioPreferenceManager.setIsFBSetupSwitchON(isChecked);
			
		}
	};
	
	/**
	 * Only the broadcast button is animated, from the current rotation to the new one.
	 */
	public void rotateControlLayout(int currentCntrlRotation, int newRotation)
	{
		RotateAnimation anim = AnimationUtil.getRotateAnimation(currentCntrlRotation, newRotation);
		
		broadcastBtn.startAnimation(anim);
	
	}

}
