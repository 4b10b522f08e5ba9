/*
 * Wires the viewer screen's chat, report-abuse, broadcaster-list and mute controls to
 * ViewerController and the parent activity, and runs push-to-talk. Pressing the talk button sets
 * volume mode 0, tells the controller a talk began and starts the shared recorder with this object
 * as listener. Each recorded buffer comes back through onAudioDataAvailable and is sent as a typed
 * audio fragment on the parent's channel executor. stopRecording ends the talk, restores volume
 * mode 1 and closes the fragment sequence. The constructor ends in the disabled state, so
 * enableControls or updateControls must run before a talk can start.
 */
package com.dallevio.looxcieapp.android;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.commands.AudioVolumeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SendAudioCommentCommand;
import com.dallevio.looxcieapp.android.util.DallevioAudioRecorder;

import java.nio.ByteBuffer;

/**
 * Viewer controls UI
 */
public class ViewerControls implements View.OnClickListener,
		DallevioAudioRecorder.AudioBufferAvailableListener {
	/**
	 * Fragment type codes that onAudioDataAvailable puts in the high 16 bits of the fragment word.
	 */
	public static final int DALLEVIO_FRAG_FIRST = 0x01;
	public static final int DALLEVIO_FRAG_INTER = 0x02;
	public static final int DALLEVIO_FRAG_LAST=0x03;
	/**
	 * Bytes sent in the current talk; zero means the next buffer is tagged FIRST, and
	 * stopRecording resets it.
	 */
	private int wavePos;
	private ViewerActivity parent;
	protected SidekickApp theApp;
	private ImageView muteBtn, pushToTalk;
	private ViewerController viewerController;
	private LinearLayout ViewerOptions_Chat;
	private ImageView ViewerOptions_Mute_Icon;
	private TextView ViewerOptions_Mute_Text;
	private LinearLayout ViewerOptions_Mute_Options;

	public ViewerControls(ViewerActivity parent,
			ViewerController viewerController) {
		this.viewerController = viewerController;
		this.parent = parent;
		theApp = SidekickApp.getApplication();

		ViewerOptions_Mute_Options=(LinearLayout) parent.findViewById(R.id.viewer_mute_unmute_layout);

		muteBtn = (ImageView) parent.findViewById(R.id.mute_unmute_btn);

		pushToTalk = (ImageView) parent.findViewById(R.id.audio_comment_btn);

		ViewerOptions_Mute_Options.setOnClickListener(this);
		muteBtn.setOnClickListener(this);
		

		ViewerOptions_Chat=(LinearLayout) parent.findViewById(R.id.text_chat_layout);
		ViewerOptions_Chat.setOnClickListener(this);
		// Chat visibility is decided once, from the login state at construction time.
		if(theApp.isUserLoggedIn())
		{
			ViewerOptions_Chat.setVisibility(View.VISIBLE);
		}
		else
		{
			ViewerOptions_Chat.setVisibility(View.GONE);
		}
		ViewerOptions_Mute_Text =(TextView) parent.findViewById(R.id.report_abuse_text);
		// Same id as muteBtn, so this field and muteBtn refer to the same ImageView.
		ViewerOptions_Mute_Icon= (ImageView) parent.findViewById(R.id.mute_unmute_btn);
		parent.findViewById(R.id.report_abuse_layout).setOnClickListener(this);
		parent.findViewById(R.id.broadcaster_list_btn).setOnClickListener(this);
		parent.findViewById(R.id.chat_btn).setOnClickListener(this);

		// A press starts a talk only outside viewingMode 1 and when none is running, so repeated
		// DOWN events are ignored; release or cancel ends it only in viewingMode 0.
		pushToTalk.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (theApp.viewingMode != 1
							&& !isRecording) {

						pushToTalk
								.setImageResource(R.drawable.button_push_to_talk_pressed);
						isRecording = true;
						setVolume(0);
						v.performHapticFeedback(
								HapticFeedbackConstants.LONG_PRESS,
								HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
						viewerController.pushTalkBegin();
						// Registering this object as listener routes every recorded buffer to
						// onAudioDataAvailable.
						dallevioAudioRecorder = DallevioAudioRecorder
								.getInstanse(ViewerControls.this);
						dallevioAudioRecorder.startRecording();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:

					if (theApp.viewingMode == 0) {
						pushToTalk
								.setImageResource(R.drawable.button_push_to_talk);
						stopRecording();
					}

					break;
				}
				// Returning true keeps the rest of the gesture, including UP and CANCEL, coming to
				// this listener.
				return true;
			}
		});

		// isRecording is still false here, so stopRecording is not reached while
		// dallevioAudioRecorder is unset.
		disableControls();
	}

	/**
	 * Null until the first talk starts; stopRecording relies on it being set.
	 */
	private DallevioAudioRecorder dallevioAudioRecorder;
	/**
	 * Set on a talk press and cleared in stopRecording; onAudioDataAvailable reads it to tag the
	 * closing fragment.
	 */
	private boolean isRecording;

	/**
	 * Hides the talk button in viewingMode 1, the same mode in which a press is refused.
	 */
	public void setPushToTalkDisplay(){
		if (theApp.viewingMode == 1) {
			pushToTalk.setVisibility(View.GONE);
		} else {
			pushToTalk.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_chat_layout:
			viewerController.showChat();
			break;
		case R.id.report_abuse_layout:
			parent.handleReportAbuse();
			break;
		case R.id.broadcaster_list_btn:
			onBroadcasterListButtonPressed();
			break;
		case R.id.chat_btn:
			viewerController.showChat();
			break;
		case R.id.viewer_mute_unmute_layout:
			onMuteButtonPressed();
			break;
		case R.id.mute_unmute_btn:
			onMuteButtonPressed();
			break;
		}
	}

	private void onMuteButtonPressed() {
		viewerController.switchOnOffMic();
	}

	private void onBroadcasterListButtonPressed() {
		viewerController.openBroadcasterList();
	}

	/**
	 * The mute button is changed only when info is non-null and the app-wide viewerMuted flag is
	 * set; otherwise it keeps its current image and visibility.
	 */
	public void enableControls(ViewerInfo info) {
		//Show MuteUnmuteBUtton only for the case where Viewer is muted
		muteBtn.setEnabled(true);
		pushToTalk.setEnabled(true);
		if (info != null && theApp.viewerMuted) {
			muteBtn.setImageResource(R.drawable.viewer_mute);
			muteBtn.setVisibility(View.VISIBLE);
			
		}
		pushToTalk.setImageResource(R.drawable.button_push_to_talk);
	}

	public void disableControls() {
		pushToTalk.setEnabled(false);
		pushToTalk
				.setImageResource(R.drawable.button_push_to_talk_disabled);
		// stopRecording uses dallevioAudioRecorder, which is only assigned once a talk has started.
		if (isRecording)
			stopRecording();
	}

	/**
	 * Builds a volume command on the parent's channel executor and runs it at once.
	 */
	private void setVolume(int mode) {
		DallevioCommand command = new AudioVolumeCommand(
				parent.getChannelExecutor(), mode);
		command.execute();
	}

	public void onAudioDataAvailable(byte[] audioBuffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(audioBuffer);
		int len = audioBuffer.length;

		int frag;
		// wavePos is checked before isRecording, so the first buffer of a talk is FIRST even if
		// recording has already stopped. Example: two 3200-byte buffers become FIRST (wavePos 0 to
		// 3200) and INTER (3200 to 6400).
		if (wavePos == 0) {
			frag = DALLEVIO_FRAG_FIRST;
		} else if (!isRecording) {
			frag = DALLEVIO_FRAG_LAST;
		} else {
			frag = DALLEVIO_FRAG_INTER;
		}
		wavePos += len;
		// fragment type in the high 16 bits, length in the low 16 bits
		frag = (frag <<16) | len ;
		DallevioCommand command = new SendAudioCommentCommand(
				parent.getChannelExecutor(),
				16660, byteBuffer.array(), frag);
		command.execute();
	}
	
	/**
	 * True shows the unmute icon and text; false shows the mute ones.
	 */
	public void enableMuteButton(boolean enable){
		int ButtonID;
		int TextID;
		if(enable)
		{
			ButtonID=R.drawable.viewer_unmute;
		}
		else
		{
			ButtonID=R.drawable.viewer_mute;
		}
		
		if(enable){
			
			TextID=R.string.viewer_options_unmute;
		}
		else
		{
			TextID=R.string.viewer_options_mute;

		}
		ViewerOptions_Mute_Text.setText(TextID);
		ViewerOptions_Mute_Icon.setImageDrawable(parent.getResources().getDrawable(ButtonID));
		
		// Because muteBtn is the same view as ViewerOptions_Mute_Icon, this image replaces the one
		// set just above: viewer_mute for true, viewer_unmute for false.
		if(enable){
			muteBtn.setVisibility(View.VISIBLE);
			muteBtn.setImageResource(R.drawable.viewer_mute);
		}else{
			muteBtn.setVisibility(View.VISIBLE);
			muteBtn.setImageResource(R.drawable.viewer_unmute);
		}
	
		
	}

	public void onReplayEnabled(ViewerInfo v) {
		pushToTalk.setEnabled(false);
		muteBtn.setEnabled(true);
		pushToTalk
				.setImageResource(R.drawable.button_push_to_talk_disabled);
		
		// The mute button follows the mic-mute state from the given info.
		if(v!=null)
		{
			// Update the on-screen mute/unmute button
			enableMuteButton(v.isMicMute());
		}
		
	}

	/**
	 * Null info leaves the controls unchanged; an inactive channel disables them and an active one
	 * enables them.
	 */
	public void updateControls(ViewerInfo info) {
		if (info != null) {
			if (!info.isActive())
				disableControls();
			else {
				enableControls(info);
			}
		}
	}

	public void enableReplayButton(int index) {
	}

	/**
	 * A talk that sent audio ends with an empty LAST fragment. Resetting wavePos makes the next talk
	 * start with a FIRST fragment.
	 */
	private void stopRecording() {
		dallevioAudioRecorder.stopRecording();
		setVolume(1);
		viewerController.pushTalkEnd();
		// Cleared before the trailing call so the empty buffer is tagged LAST, while wavePos above
		// zero keeps it from being FIRST.
		isRecording = false;
		// A talk in which no buffer arrived sends no fragment at all.
		if (wavePos > 0)
			onAudioDataAvailable(new byte[0]);
		wavePos = 0;
	}

	/**
	 * The chat hooks have empty bodies, so only the shutter changes here.
	 */
	public void onStartedViewing(){
		enableChatButton();
		parent.openShutter();
	}
	public void onStoppedViewing(){
		disableChatButton();
		parent.closeShutter();
	}
	public void enableChatButton(){
		
	}
	public void disableChatButton(){
		
	}
}
