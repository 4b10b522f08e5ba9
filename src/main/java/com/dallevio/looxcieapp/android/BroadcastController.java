/*
 * Runs the broadcaster screen: it starts and stops previews and broadcasts from either the headset
 * camera or a built-in front or back camera, and reacts to headset, template and service
 * callbacks. Broadcast state is shared through the StreamingInfo held by the
 * DallevioServiceConnection singleton, which most methods re-read into the info field before use
 * and write back after changing it. Built-in camera capture is scheduled through delayHandler:
 * startRecording posts startThread after CAM_START_DELAY, and stopRecording cancels it before
 * stopping the recorders. Recorder buffers come back through onVideoDataAvailable and
 * onAudioDataAvailable and reach the app channel only while a broadcast is running. When the
 * headset is not yet connected, broadcastOnConnected defers the camera start until onHSConnected.
 */
package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.dallevio.looxcieapp.android.SidekickApp.CAMERA_TYPE;
import com.dallevio.looxcieapp.android.SidekickApp.DALLEVIO_CONN_TYPE;
import com.dallevio.looxcieapp.android.channel.HeadsetStatus;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.UserContact.UserState;
import com.dallevio.looxcieapp.android.streaming.commands.AVControlCommand;
import com.dallevio.looxcieapp.android.streaming.commands.BroadcastTextChatCommand;
import com.dallevio.looxcieapp.android.streaming.commands.CloseBroadcastCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DebugStatusCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetCamParamCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.NotifyViewersCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SetStreamAttributeCommand;
import com.dallevio.looxcieapp.android.streaming.commands.SwitchOnCameraCommand;
import com.dallevio.looxcieapp.android.streaming.commands.VideoThrottlingCommand;
import com.dallevio.looxcieapp.android.templates.BaseTemplate;
import com.dallevio.looxcieapp.android.templates.BroadcastTemplate;
import com.dallevio.looxcieapp.android.templates.Result;
import com.dallevio.looxcieapp.android.util.ImageUtils;
import com.dallevio.looxcieapp.android.util.DallevioAudioRecorder;
import com.dallevio.looxcieapp.android.util.DallevioHiPri;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.DallevioVideoRecorder;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives flow and state callbacks from the broadcast template, chat text from ChatController,
 * and raw buffers from the device video and audio recorders.
 */
public class BroadcastController implements BaseTemplate.ITemplateEvents, ChatController.OnChatTextChanged, DallevioVideoRecorder.VideoBufferAvailableListener , DallevioAudioRecorder.AudioBufferAvailableListener
{
	private static final String TAG = "Dallevio::BroadcastController";
	private BroadcasterActivity parent;
	private ImageView selfThumb;
	private ImageView anim;
	private Batmobile battery;
	private TextView mTimer;
	private TextView netstatus;
	private ScrollView scroller;
	private ImageView indicator;
	private BroadcasterControls broadcastControls;
	private BroadcastTemplate bTemplate;
	private SidekickApp theApp;
	/**
	 * Cached copy of the service's StreamingInfo; most methods reload it from
	 * DallevioServiceConnection first, and isBroadcasting reloads it as a side effect.
	 */
	private StreamingInfo info;
	private ProgressDialog connectionDialog;
	private RetainState retainState;
	private int bMode;	
	private String remoteUsername;
	private String remoteAction;
	/**
	 * Set when a headset start had to wait for a connection; onHSConnected clears it and then
	 * turns the headset camera on and starts streaming.
	 */
	private boolean broadcastOnConnected;
	/**
	 * Parsed from preferences; 0 when the value does not parse, and diagnostics text is shown only
	 * when it is above 0 and showDiagnostics is set.
	 */
	private int diagInterval;
	private boolean showDiagnostics;
	/**
	 * Interval handed to the template when the stored diagnosis interval is negative.
	 */
	final int default_tuning_interval = 30;
	/**
	 * Non-null only between startVideoRecording and stopVideoRecording; the light-mode getters and
	 * rotateControlLayout check it for null.
	 */
	DallevioVideoRecorder  dallevioVideoRecorder ;
	 DallevioAudioRecorder dallevioAudioRecorder ;
	 /**
	  * Static so getLockedBroadcastOrientation can read it without an instance; captured at
	  * construction and again when a broadcast is started from the button.
	  */
	 private static int mLockedRotation; 
	 
	
	class RetainState
	{
		public boolean isDrawing;
		public boolean isTimedout;
	}

    /**
     * The template must be obtained before setDiagnosisInterval and setPacketDrop run, because
     * both write their values into bTemplate.
     */
    public BroadcastController(BroadcasterActivity parent)
    {
        this.parent = parent;
        selfThumb = (ImageView) parent.findViewById(R.id.self_thumbnail);
        anim = (ImageView)parent.findViewById(R.id.anim);
		battery = new Batmobile((ImageButton) parent.findViewById(R.id.statusbtnBattery), parent);
		mTimer = (TextView) parent.findViewById(R.id.timer);
		netstatus = (TextView) parent.findViewById(R.id.netstatus_txt);
		scroller = (ScrollView)parent.findViewById(R.id.scroller);
		indicator =(ImageView) parent.findViewById(R.id.indicator);
		broadcastControls = new BroadcasterControls(parent, this);
		bTemplate = BroadcastTemplate.getInstance(parent.getExecutor(), parent.getChannelExecutor(), this);
		theApp = SidekickApp.getApplication();		
		setDiagnosisInterval();
		setPacketDrop();
		retainState = new RetainState();
		mLockedRotation = parent.getCurrentOrienataion();

    }
    
    /**
     * Worked cases: a stored "10" sends 10 to the template, "-5" sends 30 (the default), and "abc"
     * fails to parse, becomes 0 and sends 0.
     */
    private void setDiagnosisInterval(){
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SidekickApp.getAppContext());
        String interval = prefs.getString("pref_diagnosis_interval", "0");
        showDiagnostics = prefs.getBoolean("pref_show_diagnostics", false);
        
        try{
        	diagInterval = Integer.parseInt(interval);
        }catch(Exception e){
        	diagInterval = 0;
        }
        
        // Only negative values fall back to the default; zero is passed through unchanged.
        bTemplate.setDiagInterval(diagInterval < 0 ? default_tuning_interval : diagInterval);
        
    }
    
    /**
     * Packs three packet-drop preferences into a three-byte buffer for the template; a stored
     * string that does not parse throws, is printed, and setPacketBuff is not called.
     */
    private void setPacketDrop()
    {
    	try
    	{
	    	SharedPreferences pPref = parent.getSharedPreferences("PacketDropPrefs", Context.MODE_PRIVATE);
	    	int dropPacket = Integer.valueOf(pPref.getString("packetPrefDrop", "0"));
	    	int fromPacket = Integer.valueOf(pPref.getString("packetPrefFrom", "0"));
	    	byte[] buff = new byte[3];
	    	// The cast keeps only the low 8 bits, so a stored "300" becomes 44 in the buffer.
	    	buff[0] = (byte)dropPacket;
	    	buff[1] = (byte)fromPacket;
	    	buff[2] = (byte) pPref.getInt("packetTypeSetting",0);
	    	bTemplate.setPacketBuff(buff);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Must stay paired with onPause, which unregisters the progress callback registered here.
     */
    public void onResume() 
    {
    	parent.registerProgressCallback();
    	updateWatchList();
    	// While broadcasting, preferences may have changed in settings, so they are re-read into
    	// the template before debugging is enabled.
    	if (isBroadcasting() && bTemplate != null ) 
    	{
    		setDiagnosisInterval();
    		setPacketDrop();
    		bTemplate.enableDubugging();    		
			mTimer.setVisibility(View.VISIBLE);			
		} 
    	else 
    	{
    		indicator.setVisibility(View.GONE);
			mTimer.setText("");
	    	mTimer.setVisibility(View.INVISIBLE);
	    	
	    	if(info != null)			
				parent.resetTitleDisplay(info.getStreamTitle());
		}
    	
		// Built-in cameras get their shutter reopened on resume; the headset camera and NONE leave
		// it as is.
		if(theApp.getCameraType() != CAMERA_TYPE.HEADSET_CAMERA && theApp.getCameraType() != CAMERA_TYPE.NONE)
			parent.openShutter_DeviceCam();
		
		if(!isBroadcasting())//Since while broadcasting it will be updated in onStreamingStatusChanged
			broadcastControls.onStreamingStatusChanged(info);
		
		if(theApp.isHeadsetConnected())
			battery.show();
		else
			battery.hide();		
		
		// Uses a fresh StreamingInfo from the service rather than the cached field.
		broadcastControls.updateControls(DallevioServiceConnection.getInstance().getStreamingInfo());	
		
    }
    
    /**
     * Reopens the shutter and schedules capture on the camera id last stored in the app; an
     * IllegalStateException or IOException is only printed.
     */
    public void resumeRecording(Surface previewSurface)
    {
    	
    	parent.openShutter_DeviceCam();    	
    	
    	try 
    	{
			startRecording(previewSurface, theApp.camera_ID);
		} 
    	catch (IllegalStateException e) 
    	{			
			e.printStackTrace();
		} 
    	catch (IOException e) 
    	{			
			e.printStackTrace();
		}
    }

    public void onPause() 
    {
        parent.unregisterProgressCallback();
    }

	public void setStreamingInfo(StreamingInfo info) {
		this.info = info;
	}
	
	public void onSelfThumbnailReceived(Bitmap bm) 
	{
		selfThumb.setImageBitmap(ImageUtils.scaleAndFrameSelf(bm, 90, 60));	
		selfThumb.setEnabled(true);
	}

	/**
	 * Both handled codes parse the message string into the HeadsetStatus singleton; the first also
	 * refreshes streaming controls and the battery, the second only the light setting. Other codes
	 * are ignored.
	 */
	public void onHeadsetMessage(Message msg) 
	{
		switch (msg.what) {
		
			case 1018:
				HeadsetStatus.getInstance().parse((String)msg.obj);
				info = DallevioServiceConnection.getInstance().getStreamingInfo();
				broadcastControls.onStreamingStatusChanged(info);				
				updateBattery(HeadsetStatus.getInstance().getBattery(), HeadsetStatus.getInstance().isCharging());
				updateLightSettings(HeadsetStatus.getInstance().getLightMode());
				break;
		
			case 1025:
				HeadsetStatus.getInstance().parse((String)msg.obj);
				updateLightSettings(HeadsetStatus.getInstance().getLightMode());
				break;	
				
			default:
				break;
			
		}
	}

	/**
	 * The four grouped codes go through the template's generic handler, and a non-zero return code
	 * shows an error alert. The start-broadcast response is handled on its own so that a
	 * successful start can post to Facebook.
	 */
	public void handleStartResponse(Message msg) throws JSONException
	{
		Result result;		
		switch (msg.what)
		{
			case 1026:
			case 1056:
			case 33034:
			case 34824:			
				result = bTemplate.handleResponse(msg);
				if (result != null && result.getReturnCode()!=0)
					AlertManager.show(parent, result.getErrorMessage(), parent.getString(R.string.error_title));	
				
				break;
				
			case 33035:	
				
				// Uses the cached info as it stands, without reloading it from the service.
				broadcastControls.onStreamingStatusChanged(info);
				Result broadcastStartResult = bTemplate.handleStartbroadcastResponse((String) msg.obj);
				if ( broadcastStartResult.getReturnCode()==0 )
				{    				
					
					String thumbnailURl = "";

					try
					{			    
						// Derives the thumbnail from the video value, e.g. "clip.mp4" becomes
						// "clip-lo.jpg"; on any failure the URL stays "" and the post below still
						// goes ahead.
						thumbnailURl = new JSONObject((String) msg.obj).getString(JSONBuilder.JsonKey.Video.getKey()).replace(".mp4", "-lo.jpg");

					}
					catch(Exception e)
					{
						e.printStackTrace();
						Log.d(TAG, "invalid value for video string"+msg.obj);

					}

					postonMyFBPage(thumbnailURl);	

				}

				break;
			default: 
				break;
		}
	}

	/**
	 * The stream is closed and the broadcast ended even when the response reports an error; the
	 * alert is shown first.
	 */
	public void handleStopResponse(Message msg) throws JSONException {
		Result result = bTemplate.handleResponse(msg);
		if (result != null && result.getReturnCode()!=0)
			AlertManager.show(parent, result.getErrorMessage(), parent.getString(R.string.error_title));
		
		closeBroadcasterStream();
		parent.endBroadcast();		   
	 }
    
    /**
     * Sends the close command on the channel executor; callers also call parent.endBroadcast or
     * onBroadcastStopped to update the UI.
     */
    private void closeBroadcasterStream()
	{
		Log.d("STREAMINGCHECK", "Inside closeBroadcasterStream");
		DallevioCommand command = new CloseBroadcastCommand(parent.getChannelExecutor());
		command.execute();	
	}
    
    /**
     * Only status 1 triggers onBroadcasterReady; any other value does nothing.
     */
    public void handleStatusResponse(int status)
    {
    	if (status == 1)
			onBroadcasterReady();
    	
    	return;    	
    }

	/**
	 * Whether the timer text is shown depends on the service's broadcasting flag, so a late tick
	 * after the broadcast ends clears the timer instead of writing it.
	 */
	public void updateTimer(String timerText) 
	{
		if (isBroadcasting()){
			mTimer.setText(timerText);
			indicator.setVisibility(View.VISIBLE);}
		else{
			mTimer.setText("");
			indicator.setVisibility(View.GONE);
		}
	}

    /**
     * Alternates between two images using the view tag as a flag; a missing tag counts as true, so
     * the first call shows broadcast1 and stores false.
     */
    private void updateIndicator() 
    {    	
    	boolean blink = (Boolean) ((indicator.getTag() != null) ? indicator.getTag() : true);    	
    	if (blink)
    		indicator.setImageResource(R.drawable.broadcast1);
    	else
    		indicator.setImageResource(R.drawable.broadcast2);    	
    	indicator.setTag(!blink);		
    	indicator.setVisibility(View.VISIBLE);    	
    }
    
    public void updateWatchList() 
	{    	
		info = DallevioServiceConnection.getInstance().getStreamingInfo();
		broadcastControls.updateViewerCount(info);
	}
    
    //////////////////////////////////////// User actions
    public void onBroadcastButtonPressed() 
    {
    	parent.findViewById( R.id.surface_draw ).getVisibility();
    	parent.findViewById( R.id.draw ).getVisibility();   	
    	
    	if (isBroadcasting()) //User cancelled broadcast
    	{
    		
    		showBroadcastCancelConfirmDialog_onCamChange(theApp.getCameraType().getCamName(),false, 1);
    	}
    	else
    	{
    		//hide broadcast config controls    		
    		parent.hideBroadcastConfigControls();
    		
    		//User wants to start a broadcast    		
    		
    		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA)    			
				parent.onDallevioCameraSelectedForBroadcasting();		
	
    		
    		System.out.println("------------------Neon supported--------------:" + SidekickApp.neonSupported);
    		// The headset camera skips the NEON check; built-in cameras on devices without it only
    		// get the information dialog.
    		if(!SidekickApp.neonSupported && theApp.getCameraType() != CAMERA_TYPE.HEADSET_CAMERA)
    		{
    			showBroadcastNotSupportedDialog();
    			
    		}
    		else
    		{
			        if(theApp.getCameraType() == CAMERA_TYPE.CAMERA_BACK)
			        	parent.onDeviceCamSelectedForBroadcasting(CAMERA_TYPE.CAMERA_BACK);
			        		
					if(theApp.getCameraType() == CAMERA_TYPE.CAMERA_FRONT)	    				
						parent.onDeviceCamSelectedForBroadcasting(CAMERA_TYPE.CAMERA_FRONT);	    				
	
							
					mTimer.setVisibility(View.VISIBLE);
								
					// This rotation is the reference that getDisplayOrientationForLockedState uses
					// while the broadcast runs.
					mLockedRotation = parent.getCurrentOrienataion(); // keep the locked roatiom when broadcast is started				
    		}  		
   		
    	}    	
    }
    
	/**
	 * Tells the user that the device can't broadcast with the built-in camera, with a "more info" link.
	 */
    private void showBroadcastNotSupportedDialog()
	{    	
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(parent.getString(R.string.label_info));
		builder.setMessage(R.string.broadcast_not_supported);
		builder.setPositiveButton(R.string.OK, null);
		// The positive button has no listener and only closes the dialog; this button opens the
		// learn-more URL from resources in a browser.
		builder.setNegativeButton(R.string.hmp_moreinfo_btntxt, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				//redirect to android supported links page.			
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parent.getString(R.string.android_learn_more_url)));
				parent.startActivity(intent);			
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
    
    /** Broadcast complete utilities **/

    
    public void stopBroadcast_onCameraChange(CAMERA_TYPE newCamera,boolean finishParentOnOk)
    {
    	// Action 5 is passed so the statistics activity knows the stop came from a camera change.
    	showBroadcastCancelConfirmDialog_onCamChange(newCamera.getCamName(),finishParentOnOk,5);
    }
	    
    /**
     * Returns true when the preview was stopped. A built-in camera that is recording is always
     * stopped, ending any broadcast first and showing its summary. A headset preview is stopped
     * only when not broadcasting, so a headset broadcast keeps running and the method returns
     * false.
     */
    public boolean  onAppGoingBackground() 
    {
    	Log.d(TAG, "On app going background()");
		
    	boolean closePreview = false;
    	if (theApp.isDeviceCamRecording)
		{
		    if (isBroadcasting())
			{
			   Log.d(TAG, "Stopping broadcasting with device cam as app is going to background");
			   parent.mConnection.endBroadcast();
	      	   onBroadcastStopped();
	      	   showBroadcastSummaryDialog(theApp.getCameraType().getCamName(),false);
			} 
			Log.d(TAG, "Stopping preview with device cam as app is going to background");
		    stopPreview(); 
		    closePreview = true;
		} 
		else if ((theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA) && !isBroadcasting())
		{    
			stopPreview();
		   	closePreview = true;
		}
		
		return closePreview;
	
    }
     

	
    /**
     * While broadcasting, the broadcast is ended and the stream closed; otherwise the preview and
     * device recorders are stopped with the shutter closed.
     */
    public void onSessionTerminated() 
    {
		if( isBroadcasting())
		{
		   Log.d(TAG, "Stopping broadcasting Since sesstion terminated");
           parent.mConnection.endBroadcast();
           onBroadcastStopped();
           closeBroadcasterStream();
		}
        else
        { //We are not broadcasting. So stop preview and disconnect from HS if needed.
            theApp.releaseKeepScreenOn();
            stopPreview();
    		
    		// Passing true also closes the device-cam shutter and resets the camera type to NONE.
    		stopRecording(true);
    		 
    	}
    }
    
    /**
     * Built-in cameras stop their recorders but keep the shutter and camera type. A connected
     * headset stops playback, clears the preview flag, requests record off and polls status.
     */
    public void stopPreview()
    {
    	CAMERA_TYPE currentCamera = theApp.getCameraType();
        if(currentCamera != CAMERA_TYPE.HEADSET_CAMERA)
            stopRecording(false);    	      
    		
        if(currentCamera == CAMERA_TYPE.HEADSET_CAMERA && theApp.isHeadsetConnected())
        {    		
        	stopStremingFromDallevio();
        	parent.isDallevioPreviewStarted = false;
        	theApp.requestRecord(false);
        	theApp.getStatus();
        	battery.hide();
        	
        	// onBegin and the delayed onEnd bracket the progress display around the stop.
        	if( DallevioPreferenceManager.getDallevioDeviceType() == 4 )
        	{
        		parent.onBegin();
        		
        		//Device type 4: keep the progress cycle open for a second while streaming stops
        		delayHandler.postDelayed(new Runnable() {
					public void run() {
						parent.onEnd();
					}
				}, 1000);
        	}    	            	
        }
    	           
    }
    
    
    /**
     * Device-cam recording is stopped first so it cannot keep feeding the channel. Without a
     * headset connection the start is deferred by CAM_START_DELAY, and onHSConnected later turns
     * the camera on and starts streaming.
     */
    public void StartBroadcastUsingDallevio()
    {       	
    	stopRecording(false);
    	
    	if (!theApp.isHeadsetConnected())
		{
    		broadcastOnConnected = true;
    		Handler mHandler = new Handler();
    		mHandler.postDelayed(new Runnable() 
    		{
    			public void run() {
    				connectToHeadset();
    			}
    		}, CAM_START_DELAY);    		
		}
		else
		{    		
    		// Camera on, status poll and camera-parameter request are sent before
    		// onBroadcasterReady prepares the template and the service is asked to start
    		// broadcasting.
    		switchOnCamera();
    		theApp.getStatus();
    		executeCamParamCommand();
    		
    		onBroadcasterReady();
    		parent.onBegin();
    		parent.mConnection.startBroadcastingWithDallevioCam(theApp.getDallevioDeviceName(), "0");
		}
    }	
    
    /**
     * Delay in milliseconds used both for deferred headset connection and for the posted
     * device-cam start.
     */
    private static int CAM_START_DELAY = 200;
    
    /**
     * Forces the camera type to HEADSET_CAMERA before anything else, so later callbacks such as
     * onHSConnected and stopPreview take the headset path.
     */
    public void startPreviewWithDallevio() 
    {
    	    	
    	stopRecording(false);    	
    		    		
     	//Preview cam is always the dallevio Camera
		theApp.setCameraType(CAMERA_TYPE.HEADSET_CAMERA);
		
		if (!theApp.isHeadsetConnected())
		{
		    // The shutter is closed while waiting; broadcastOnConnected makes onHSConnected
		    // restart the preview.
		    parent.closeShutter();
			broadcastOnConnected = true;//To start preview again when headset is connected.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					connectToHeadset();
				}
			}, CAM_START_DELAY);			
		}
		else
		{	    	
			theApp.setMomentsMode();
			// Streaming quality is picked from the currently connected network type before the
			// camera is switched on.
			theApp.setStreamingQuality(theApp.getVideoQualityBasedOnNetworktype(theApp.getCurrentConnectedNetworkType()));
			switchOnCamera();
			onBroadcasterReady();					
			theApp.getStatus();
			battery.show();		    	
		}
    }	

    /**
     * Before a broadcast, the activity orientation is locked to the current display rotation, e.g.
     * ROTATION_90 requests LANDSCAPE and ROTATION_180 REVERSE_PORTRAIT; if already broadcasting,
     * rotation is released to full sensor. Then the template is prepared and the service starts
     * the device-cam broadcast.
     */
    public void StartBroadcastUsingPhoneCam(CAMERA_TYPE camType) throws IllegalStateException, IOException
    {
    	//lock the rotation
    	        	
    	if (!isBroadcasting()){
    		WindowManager windowManager =  (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
    		int rotation = windowManager.getDefaultDisplay().getRotation(); 
    		
    		switch (rotation) {
                case Surface.ROTATION_0: 
                	parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                	break; //portrait landscape                    	
                case Surface.ROTATION_90: 
                	parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                	break; 
                
                case Surface.ROTATION_180:                	
                	parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                	break;//reverse portrait, reverse landscape
                	
                case Surface.ROTATION_270:
                	parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                	break;
    		}
    	}
    	else
    		parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);    	
    	
    	theApp.onDevicecamConnected();
        onBroadcasterReady();
        parent.onBegin();        
        // The server receives the camera name and the activity's orientation hint as a decimal
        // string.
        parent.mConnection.startBroadcastingWithDeviceCam(camType.getCamName(),Integer.toString(parent.getOrientationHintForServer()));
        parent.setBroadcastOrientationForThumbnail();
        theApp.setKeepScreenOn();
    }
    
    
    
    /**
     * Releases the orientation lock set in StartBroadcastUsingPhoneCam and refreshes the controls
     * from the service's current state.
     */
    public void onBroadcastStopped() 
	{		
		// unlocked after broadcasting stopped
    	parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    	info = DallevioServiceConnection.getInstance().getStreamingInfo();
		broadcastControls.onStreamingStatusChanged(info);    	
		parent.resetTitleDisplay(null);	
		theApp.releaseKeepScreenOn();		
	}

    /**
     * Flips the stored mute flag: when isMicMute is false the new value is true, 1 is sent to the
     * channel and true is stored, and the reverse when it is true. Nothing happens when the
     * service has no StreamingInfo.
     */
    public void switchOnOffMic()
    {
    	info = DallevioServiceConnection.getInstance().getStreamingInfo();
    	
    	if (info != null)
    	{    		
			boolean mic = (info.isMicMute()) ? false : true;
			setAVControl(mic ? 1 : 0);
			info.setMicMute(mic);
			DallevioServiceConnection.getInstance().setStreamingInfo(info);
			broadcastControls.onMicMuted(mic);
			Log.d(TAG, "setAVControl finished "+ mic);
		}
    }
    
    
    
	/**
	 * Sends an AV control command on the channel executor with the given value; switchOnOffMic
	 * passes 1 or 0.
	 */
	public void setAVControl(int control) 
	{
		Log.d(TAG, "setAVControl "+control);
		DallevioCommand command = new AVControlCommand(parent.getChannelExecutor(), 1, control);
		command.execute();
    }
    
    /**
     * onBroadcastBegin sends 1 and onBroadcastEnd sends 0.
     */
    private void setDBControl(int control) {
    	DallevioCommand command = new DebugStatusCommand(parent.getChannelExecutor(), control);
		command.execute();
    }
        
    /**
     * Preferences are reloaded into the template before prepare so the new session uses current
     * settings; for the headset camera, playback starts and the shutter opens.
     */
    private void onBroadcasterReady() 
    {
    	dismissConnectionProgress();
    	setDiagnosisInterval();
    	setPacketDrop();
    	bTemplate.prepare();    	
    	 
    	if (theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA) 
    		startStreamingFromDallevio();
    	
    	
    }

    public void connectToHeadset() {
    	parent.requestConnection();   	
    }
    
    /**
     * Only acts when the headset camera is selected: it clears the timer and indicators, shows the
     * summary if a broadcast was running, and falls back to a device-cam preview.
     */
    public void onHSDisconnected()
    {
    	if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA)
    	{
    		battery.ondisConnected();
    		mTimer.setText("");
            mTimer.setVisibility(View.INVISIBLE);
            indicator.setVisibility(View.GONE);
           
            if(anim!=null)
        	   anim.setVisibility(View.INVISIBLE);
           
            if(isBroadcasting())
            {
            	showBroadcastSummaryDialog(CAMERA_TYPE.CAMERA_BACK.getCamName(),false);
            }
            
            //Since we are not recording video from camera, start recording
            if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA)
            	parent.onBegin_BroadcastPreview_DeviceCam();
    	}
    }
    
    /**
     * onBroadcasterReady always runs; the camera start happens only when a start was deferred by
     * StartBroadcastUsingDallevio or startPreviewWithDallevio.
     */
    public void onHSConnected() {
    	
    	onBroadcasterReady();
    	if (broadcastOnConnected) 
    	{
    		broadcastOnConnected = false;
    		theApp.setMomentsMode();
    		theApp.setStreamingQuality(theApp.getVideoQualityBasedOnNetworktype(theApp.getCurrentConnectedNetworkType()));    		
			switchOnCamera();
			startStreamingFromDallevio();
		}
	
	}

	private void dismissConnectionProgress() {
		if (connectionDialog != null && connectionDialog.isShowing())
			connectionDialog.dismiss();
		
	}
	
	/**
	 * Maps template states to progress-dialog text; any other state leaves the current message.
	 */
	public void onStateChanged(BaseTemplate template) {
		int state = template.getState();
		switch (state) {
			case 1056:
				parent.updateDialogMessage(parent.getString(R.string.state_start_broadcast));
				break;
			case 1026:
				parent.updateDialogMessage(parent.getString(R.string.state_get_serial_number));
				break;
			case 33034:
				parent.updateDialogMessage(parent.getString(R.string.state_auth_serial_number));
				break;
			case 33035:
				parent.updateDialogMessage(parent.getString(R.string.state_send_broadcast));
				break;
			case 33036:
				parent.updateDialogMessage(parent.getString(R.string.state_stop_broadcast));
				break;
		}
	}

	public void onFlowBegin(BaseTemplate template) {
		parent.onBegin();
	}

	/**
	 * Only the broadcast template finishing in state 34824 starts the broadcast in the activity.
	 * The service info is then marked broadcasting, and the saved mute flag is restored from
	 * preferences.
	 */
	public void onFlowEnd(BaseTemplate template)
	{ 
		parent.onEnd();
	    if (template == bTemplate && 34824 == bTemplate.getState()){
	    	parent.beginBroadcast();
	    	info = DallevioServiceConnection.getInstance().getStreamingInfo();
	    	if(info != null)
	    	{	    		
	    		info.setBroadcasting(true);
	    		
	    		// The same string names both the preferences file and the key inside it.
	    		SharedPreferences preferences = parent.getSharedPreferences(MUTE_MIC_PREFS, 0);
		        boolean micStatus = preferences.getBoolean(MUTE_MIC_PREFS, false);
	    		info.setMicMute(micStatus);
	    		
	    		DallevioServiceConnection.getInstance().setStreamingInfo(info);
	    	}
	    }
	}

	public void onFlowError(BaseTemplate template, Result result) {
		parent.onEnd();
	}

	/**
	 * Stream options
	 * **/	
	public void showChat()
	{	   
	    if(isBroadcasting())
	    {
	    		   
		   info = DallevioServiceConnection.getInstance().getStreamingInfo();
	
		   ChatController chatController = parent.getChatController();
		   chatController.setChatContent(info.getChatBuffer(), info.getBCChannelType() == StreamingInfo.PUBLIC_CHANNEL);
		   chatController.showChat(this);
		   parent.loadMainPage();
	    }
	}
	
	private String MUTE_MIC_PREFS = "MuteMicPrefs";

	/**
	 * Acts only when the cached info is non-null, then reloads it. With updateUI true the line is
	 * appended, e.g. buffer "a\n" plus "b" gives "a\nb\n"; with false the buffer is replaced by
	 * just "b\n".
	 */
	public void onChatTextChanged(String chatText, boolean updateUI) 
	{
		if (info != null)
		{
			info = DallevioServiceConnection.getInstance().getStreamingInfo();
			StringBuffer sb = new StringBuffer();
				
			if (updateUI && info.getChatBuffer() != null) {
				sb.append(info.getChatBuffer());
			}
			sb.append(chatText).append("\n");
			info.setChatBuffer(sb.toString());
			DallevioServiceConnection.getInstance().setStreamingInfo(info);
				
			ChatController chatController = parent.getChatController();
	
			if (updateUI) {
			chatController.setChatContent(info.getChatBuffer(), info.getBCChannelType() == StreamingInfo.PUBLIC_CHANNEL);
			chatController.updateChat(this);
			}
		}
	}
	
	/**
	 * Skipped when the cached info is null; otherwise the title is stored in the service's info.
	 */
	public void onStreamTitleChanged(String title) {
		if (info != null) {
			info = DallevioServiceConnection.getInstance().getStreamingInfo();
			info.setStreamTitle(title);
			DallevioServiceConnection.getInstance().setStreamingInfo(info);
		}
	}
	
	/**
	 * Returns "" when the service has no StreamingInfo.
	 */
	public String getStreamTitle() {
		info = DallevioServiceConnection.getInstance().getStreamingInfo();
		return info == null ? "" : info.getStreamTitle();
	}
	
	/**
	 * Refreshes the info field as a side effect, which several callers rely on before using info.
	 */
	public boolean isBroadcasting() {
		info = DallevioServiceConnection.getInstance().getStreamingInfo();
		return info != null ? info.isBroadcasting() : false;
	}
	
	/**
	 * The viewer set is copied to an array in the set's iteration order before the template flow
	 * starts; an empty set gives an empty list.
	 */
	public void startBroadcast(Set<String> viewerList) {
		parent.registerProgressCallback();
		String[] emailList = new String[viewerList.size()];
		viewerList.toArray(emailList);
		bTemplate.setViewerList(emailList);
		bTemplate.start();
	}
	
	public void showBroadcastCancelConfirmDialog_onCamChange(String camera,boolean finishParent, int action)
	{
		DallevioActivityManager.getInstance().startBroadcasterStatisticActivity_CameraChange(parent,camera, finishParent, action);
	}
	
	public void showBroadcastSummaryDialog(String camera,boolean finishParent)
    {	
		 DallevioActivityManager.getInstance().startBroadcastSummaryActivity(parent,camera,finishParent);
    }
    
    public void showBroadcastCancelConfirmDialog_onLeavingScreen()
	{
		DallevioActivityManager.getInstance().startBroadcasterStatisticActivity_onLeavingScreen(parent);
	}
	
	/**
	 * Both diagnostic codes append the message to the on-screen log when diagnostics are enabled;
	 * only 33794 is also checked for throttling.
	 */
	public void handleVideoThrottling(Message msg) 
	{
		//{t=5000.0, j=20:45:34.931, s=1, bytes=64256, lost=6, sent=17}
		switch (msg.what) 
		{
			case 33793:
			case 33794:
				if(msg.what == 33794)
				{
					checkVideoThrottling((String) msg.obj);
				}
				
				if(diagInterval > 0 && showDiagnostics)
				{
					Log.d("###Diagnostics", (String) msg.obj);
		    		netstatus.append("\n" + (String) msg.obj);
		    		// Posting the scroll lets it run after the appended text has been laid out, so
		    		// the view reaches the new bottom.
		    		scroller.post(new Runnable() {
		    	        public void run() {
		    	        	scroller.fullScroll(View.FOCUS_DOWN);
		    	    }});
		    	 }
		    	break;
		default:
			break;
		}
	}

	/**
	 * Parses comma-separated key=value pairs, taking "t" as the total and "lost" as lost packets.
	 * With the sample shown above, total 5000 and lost 6 give a limit of 5000*2/100 = 100, so
	 * throttling stays off.
	 */
	private void checkVideoThrottling(String netStat)
	{
		boolean throttle = false;
		int total = 0;
		int lost = 0;
		String[] array = netStat.replace("{", "").replace("}", "").split(",");
		for(String s : array)
		{
			String[] v = s.split("=");
			// split always yields at least one element, so v[0] is safe. A missing value makes
			// v[1] throw, which the empty catch absorbs and leaves the counter at 0. The same
			// happens with a value that does not parse as a number.
			if(v[0].trim().equals("t"))
			{
				try
				{
					total = (int) Double.parseDouble(v[1].trim());
				}
				catch(Exception e)
				{
					
				}
			}
			else if(v[0].trim().equals("lost"))
			{
				// Reset for each "lost" key, so the last occurrence wins and a bad value leaves 0.
				lost = 0;
				try
				{
					lost = Integer.parseInt(v[1].trim());
				}
				catch(Exception e)
				{
					
				}
			}
		}
		
		// throttle when more than 2% of the packets were lost
		if(total > 0)
		{
			// Integer division rounds the limit down: with total 40 the limit is 0, so a single
			// lost packet turns throttling on.
			if(lost > total * 2 / 100)
				throttle = true;
		}
			
		// The command is sent after every check, so a false result also turns throttling back off.
		DallevioCommand command = new VideoThrottlingCommand(parent.getChannelExecutor(), throttle);
		command.execute();
	}

	/**
	 * Opens the statistics activity with action 2.
	 */
	public void onTimedout() {
		DallevioActivityManager.getInstance().startBroadcasterStatisticActivity(parent,2);
	}

	/**
	 * Incoming chat uses updateUI false, which replaces the stored buffer with this line and
	 * leaves the chat view untouched.
	 */
	@Override
	public void onChatTextChanged(String chatText) {
		onChatTextChanged(chatText, false);		
	}
	public  void executeCamParamCommand()
	{
		DallevioCommand command = new GetCamParamCommand(parent.getChannelExecutor());
		command.execute();
	
	}

	/**
	 * Rebuilds the controls from service state after a retained-state restore; the battery is
	 * updated only while the headset is connected.
	 */
	public void onStateRetained() {
		info = DallevioServiceConnection.getInstance().getStreamingInfo();
		broadcastControls.updateControls(info);
		
		if(theApp.isHeadsetConnected())			
			updateBattery(HeadsetStatus.getInstance().getBattery(), HeadsetStatus.getInstance().isCharging());
		
		parent.setViewerInfo(parent.getString(R.string.me), "");
		
		 
	}
	
	/**
	 * Each call marks the shared state as drawing before returning the same instance.
	 */
	public	RetainState getRetainState()
	{
		retainState.isDrawing = true;
		return retainState;
	}

	public void dispose() {
		
	}

	public void onUserDeleted(String username) {
		
	}

	public void onAudioCommentReceived() 
	{		
		Toast.makeText(parent.getApplicationContext(), parent.getString(R.string.label_got_audio), Toast.LENGTH_SHORT).show();
		
	}

	public void updateLightSettings(int newLevel) 
	{
		broadcastControls.updateLight(newLevel);		
	}

	public void updateBattery(int newLevel, boolean isCharging) 
	{
		battery.update(newLevel, isCharging);		
	}

	/**
	 * On Wi-Fi, the stream host's IP is added to the high-priority route, and that connection is
	 * started if it is not already connected. The title typed in the view is sent to the server
	 * and stored, debug status is turned on, and the broadcast timeout is registered.
	 */
	public void onBroadcastBegin() 
	{
		
		parent.onEnd();
		
    	if (SidekickApp.getConnectionType() == DALLEVIO_CONN_TYPE.CONN_WIFI )
    	{
    		DallevioHiPri hiPriInst = theApp.getApplicationHipriInstance();
    		//enable holding only for wifi	
    		if(hiPriInst != null)
    		{
	    		info = DallevioServiceConnection.getInstance().getStreamingInfo();
	    		// Dereferences the info without a null check, so the service must hold
	    		// StreamingInfo by this point.
	    		hiPriInst.addIPs(SidekickApp.getURLBaseIPAddress(info.getStreamURI()));
			
	    		if (hiPriInst.getHipriState() != DallevioHiPri.HIPRI_STATE.HIPRI_STATE_CONNECTED)
	    		{
	    			hiPriInst.startHipriConnection();	    		
	    		}
    		}	
    	}
    	
		/**Defer setting the broadcast channels by 2 seconds after broadcast begin**/
		
		final Handler delayHandler = new Handler();
		// Channel selection and viewer invitations run 2000 ms after the broadcast begins.
		delayHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				setBroadcastChannels();
			}
		}, 2000);
		
		// The title comes from the title TextView at this moment, not from the stored info.
		String title = (String)((TextView)parent.findViewById(R.id.getbtitle)).getText();
		DallevioCommand command = new SetStreamAttributeCommand(parent.getExecutor(), 0, null, title, null, null, null, null);
		command.execute();
		onStreamTitleChanged(title);
		
		parent.registerProgressCallback();
		setDBControl(1);
		
		parent.updateTitleDisplay();
		
		info = DallevioServiceConnection.getInstance().getStreamingInfo();
		broadcastControls.updateControls(info);
		mTimer.setVisibility(View.VISIBLE);
		theApp.registerBroadcastTimeoutCallback();	
			
	}

	/**
	 * Reverses onBroadcastBegin: it clears the timer and indicator, disposes the controls and
	 * chat, marks the info not broadcasting, turns debug status off, and unregisters the timeout.
	 * The info must be non-null here.
	 */
	public void onBroadcastEnd() 
	{		
		info = DallevioServiceConnection.getInstance().getStreamingInfo();
		parent.unregisterProgressCallback();
		mTimer.setText("");
        mTimer.setVisibility(View.INVISIBLE);
        indicator.setVisibility(View.GONE);
        
        broadcastControls.dispose();
        parent.getChatController().dispose();        
		
		info.setBroadcasting(false);
		DallevioServiceConnection.getInstance().setStreamingInfo(info);
		setDBControl(0);
		parent.resetTitleDisplay(null);
		LOG.E("///////////////////Set Debug to 000000000 //////////////");
		
		
		theApp.unregisterbroadcastTimeoutCallback();
		
	}
	
	
	public void startChatCommand(String chatText)
	{
		DallevioCommand command = new BroadcastTextChatCommand(parent.getChannelExecutor(), chatText);
		command.execute();
	}	
	
	private void switchOnCamera()
	{
		DallevioCommand command = new SwitchOnCameraCommand(parent.getChannelExecutor());
		command.execute();
	}
	
	/**
	 * Starts headset playback and opens the headset shutter; stopStremingFromDallevio only stops
	 * playback.
	 */
	private void startStreamingFromDallevio() 
	{
		theApp.playCB(true);
		parent.openShutter();		
	}
	
	private void stopStremingFromDallevio()
	{
		theApp.playCB(false);
	}

	public int getBroadcastMode() {
		return bMode;
	}

	public void setBroadcastMode(int mode) {
		bMode = mode;
	}

	public void setRemoteAction(String action) {
		remoteAction = action;
	}
	
	public String getRemoteAction() {
		return remoteAction;
	}

	public String getRemoteBroadcastUsername() {
		return remoteUsername;
	}

	public void setRemoteBroadcastUsername(String name) {
		remoteUsername = name;
	}
	
	/**
	 * Ignored for the headset camera and when no recorder is active. While broadcasting the new
	 * rotation is mapped against the locked rotation, otherwise with the pre-broadcast mapping;
	 * currentCntrlRotation is only logged.
	 */
	public void rotateControlLayout(int currentCntrlRotation, int newRotation)
	{
		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA) // If we are using headset camera for broadcast, don't apply any transformation for it.
			return;
		
		if(dallevioVideoRecorder != null)
		{
			Log.d("Alden", "rotation  Current "+ currentCntrlRotation +" new "+ newRotation);
			if(isBroadcasting()) // check if the broacast is in progress
			{
				dallevioVideoRecorder.changeDisplayOrienataion(getDisplayOrientationForLockedState(newRotation));
				
			}
			else 
			{
				dallevioVideoRecorder.changeDisplayOrienataion(getDisplayOrientationForPreBroadcastState(newRotation));
			}				
    	}
	}
	
	/**
	 * The friends channel goes private and invites viewers; the public channel sets the channel
	 * and also invites. Any other mode is only logged.
	 */
	private void setBroadcastChannels()
	{
		int channelMode = DallevioPreferenceManager.getChannelMode();
    		
    	if(channelMode == SidekickApp.FRIENDS_CHANNEL)    		
    		setBroadcastToPrivateChannel();
		else if(channelMode == SidekickApp.PUBLIC_CHANNEL)
    	{    	    	    		
    		setBroadcastToPublicChannel();
    		inviteFriendsForBroadcast();    		
    	}
    	else
    		Log.d(TAG, "Invalid channel mode : " + channelMode);
	}
	
	/**
	 * Posts only on the public channel and only when the Facebook setup switch is on. The encoded
	 * stream id is placed into the server URL format, and the message format depends on whether a
	 * non-empty title exists.
	 */
	public void postonMyFBPage(String thumbnailURl)
	{
		int channelMode = DallevioPreferenceManager.getChannelMode();
		
		if(channelMode == SidekickApp.PUBLIC_CHANNEL)
    	{
			info = DallevioServiceConnection.getInstance().getStreamingInfo();
			String streamIdEncoded = EncodeUtil.encode(("streamid="+info.getStreamID()).getBytes());
    		String fbPostMessage = null;
    		
    		if (info.getStreamTitle() != null && info.getStreamTitle().length() > 0) 
			{
    			fbPostMessage = String.format( parent.getString(R.string.facebook_post_message_with_title), theApp.getDisplayName(),info.getStreamTitle(), SideKickUtilities.getSharingDate());			
			}
			else
			{
				fbPostMessage = String.format( parent.getString(R.string.facebook_post_message_no_title), theApp.getDisplayName(), SideKickUtilities.getSharingDate());
			}
			
			String videoUrl = String.format(theApp.getFacebookServerURL() , streamIdEncoded );
			
			if(DallevioPreferenceManager.getIsFBSetupSwitchON())
			{
				SidekickApp.mFacebookAPI.postOnMyWall(parent, parent.getString(R.string.facebook_post_message), // News feed msg
				videoUrl,  //video URL
	    		fbPostMessage,
    			// picture URL - share this thumb nail
	    		thumbnailURl,
	            // show the traditional dialog instead of the feed dialog
	            false);
			}	        
    	}
	}
	
	private void setBroadcastToPrivateChannel()
	{
		theApp.trackEvent(parent.getString(R.string.track_BroadcastPrivate));
		setBroadcastChannelToStreamingInfo(StreamingInfo.FRIENDS_CHANNEL);
		inviteFriendsForBroadcast();		
		
	}

	private void setBroadcastToPublicChannel()
	{		
		setBroadcastChannelToStreamingInfo(StreamingInfo.PUBLIC_CHANNEL);
		setSelectedChannelForBroadcast();		
	}
	
	/**
	 * Counts viewers from the Facebook list when logged in to Facebook, otherwise from the app
	 * list. With none selected, a toast appears only in friends mode. The notify command is sent
	 * in every case.
	 */
	private void inviteFriendsForBroadcast()
	{	
		int friendListSize;
		if(theApp.isFacebookUserLoggedin())
			friendListSize = UserContact.getFacebookAddedViewers().size();
		else
			friendListSize = UserContact.getDallevioAddedViewers().size();

		if(friendListSize == 0)
		{
			if(DallevioPreferenceManager.getChannelMode() == SidekickApp.FRIENDS_CHANNEL )
			{
				Toast.makeText(parent, parent.getString(R.string.no_viewer_selected), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(parent, String.format(parent.getString(R.string.num_viewer_selected),friendListSize), Toast.LENGTH_SHORT).show();
		}
		
				
		DallevioCommand command = new NotifyViewersCommand(parent.getExecutor());
		command.execute();
		
		if(DallevioPreferenceManager.getIsFBSetupSwitchON())
	        notifyFacebookFriendsForTheBroadcast();    }

	/**
	 * Marks each added Facebook viewer INVITED and saves it; the tag notification goes out only
	 * when at least one user was added. The stream id and title come from the cached info field.
	 */
	private void notifyFacebookFriendsForTheBroadcast()
	{
		ArrayList<UserContact> resultList = UserContact.getFacebookAddedViewers();
			
	    Set<String> facebookFriendsAdded = new HashSet<String>();
	    List<GraphUser> users = new ArrayList<GraphUser>();	    
	    	    
	    for (UserContact result : resultList)
	    {
	        facebookFriendsAdded.add(result.userName);
	            result.userState = UserState.INVITED;
	            result.createOrUpdate();
	        users.add(result.asGraphUser());
	    }		
	    	    	    	    
	    if(facebookFriendsAdded != null && facebookFriendsAdded.size() > 0)
	    {	    	
	    	String streamIdEncoded = EncodeUtil.encode(("streamid="+info.getStreamID()).getBytes());
	    	String displayName = parent.mPreferences.getString("pref_user_display", "");
	    	String msg;
			if(info.getStreamTitle() != null && info.getStreamTitle().length() > 0 )
			{
			    msg = String.format(parent.getResources().getString(R.string.facebook_post_message_with_title), displayName, info.getStreamTitle(), SideKickUtilities.getSharingDate());
			}
			else
			{
			    msg = String.format(parent.getResources().getString(R.string.facebook_post_message_no_title), displayName, SideKickUtilities.getSharingDate());
			}
			
			String url = String.format(theApp.getFacebookServerURL(), streamIdEncoded);

			SidekickApp.dontAskPostTimeLine = false;
	        SidekickApp.mFacebookAPI.sendTagNotification(parent, users,
	                url, //video URL
		    		msg,  //comments
		    		1);
		}
		
	}
	
	/**
	 * Sends the preference's selected channel together with the cached info's stream id through
	 * SetStreamAttributeCommand.
	 */
	private void setSelectedChannelForBroadcast()
	{
		String selectedChannel = DallevioPreferenceManager.getSelectedChannel();			
		theApp.trackEvent(parent.getString(R.string.track_BroadcastPublic));
		DallevioCommand command = new SetStreamAttributeCommand(parent.getExecutor(), 0, null, null, null, info.getStreamID(), selectedChannel, "e");
		command.execute();
		
	}
	
	/**
	 * Does nothing when the service has no StreamingInfo.
	 */
	private void setBroadcastChannelToStreamingInfo(int ChannelType)
	{
		StreamingInfo info = DallevioServiceConnection.getInstance().getStreamingInfo();
		if(info != null)
		{			
			info.setBCChannelType(ChannelType);
			DallevioServiceConnection.getInstance().setStreamingInfo(info);
		}
	}


	//////////////////////////////////////////////////////////////////
	/////////////// VIDEO RECORDING ///////////////////////////////////
	////////////////////////////////////////////////////////////////
	Handler delayHandler = new Handler();
	
	
	
	/**
	 * Stores the surface and camera id in the app, where startThread and resumeRecording read
	 * them. Removing before posting means repeated calls within 200 ms start capture only once.
	 */
	public void startRecording(Surface previewSurface,int cameraID) throws IllegalStateException, IOException 
	{			
		Log.d(TAG, "startRecording()");
		theApp.previewHolder = previewSurface;
		theApp.camera_ID = cameraID;
		delayHandler.removeCallbacks(startThread);
       	delayHandler.postDelayed(startThread, CAM_START_DELAY);
       	indicator.setVisibility(View.GONE);	
	}
	
		
	/**
	 * Cancelling startThread first means a stop within the start delay prevents capture from
	 * starting at all.
	 */
	public void stopRecording(boolean closeShutter)
	{
		Log.d(TAG, "stopRecording()");
		delayHandler.removeCallbacks(startThread);
		theApp.isDeviceCamRecording = false;		
		stopVideoRecording();
		stopAudioRecording();
		if(closeShutter)
		{
			parent.closeShutter_DeviceCam();
			theApp.setCameraType(CAMERA_TYPE.NONE);
		}
	}
	
	
	/**
	 * The recording flag is set before the shutter and recorders start; any exception rolls back
	 * with stopRecording(true), which also closes the shutter and resets the camera type.
	 */
	Runnable startThread = new Runnable() 
	{		
		public void run() 
		{					
			try 
			{	
					theApp.isDeviceCamRecording = true;
					parent.openShutter_DeviceCam();						
					parent.updateTheSurfaceStateOnBroadcastBegin_WithDeviceCam();					
					startVideoRecording();
					startAudioRecording();
			}
			catch (Exception e) 
			{			
				e.printStackTrace();
				stopRecording(true);
			}			
		}
	};
	
		
	
	private void changeDeviceCamera(int newCameraID)
	{		
		changeDeviceCamNow(newCameraID);						
	}
	
	/**
	 * Restarts video capture on the new camera id and starts audio, then refreshes the thumbnail
	 * orientation if broadcasting and notifies the activity.
	 */
	private void changeDeviceCamNow(int newCamID) //or flip
	{		
		stopVideoRecording();			
		theApp.camera_ID = newCamID;
		theApp.isDeviceCamRecording = true;
		parent.openShutter_DeviceCam();				
		startVideoRecording();
		startAudioRecording();		

		if(isBroadcasting())	
			parent.setBroadcastOrientationForThumbnail();				
		
		parent.onCameraChanged();	
		
	}
	
	
	/***
	 * Change camera to back or front after stopping preview with the current camera
	 */
	
	public void changeCamera(CAMERA_TYPE newCamera)
	{		
		CAMERA_TYPE currentCamera = theApp.getCameraType();
		
		
		if(isBroadcasting() && 
					(  (currentCamera==CAMERA_TYPE.HEADSET_CAMERA)
					|| (newCamera == CAMERA_TYPE.HEADSET_CAMERA)
					)
			)
		{
			
			stopBroadcast_onCameraChange(newCamera,false);
			
		}
		else
		{
			stopPreview();
			theApp.setCameraType(newCamera);
			
			if(newCamera == CAMERA_TYPE.HEADSET_CAMERA)
				parent.reInitSurfaceAndPreviewWithlastSelectedCamera();
			else
				changeDeviceCamera(newCamera == CAMERA_TYPE.CAMERA_BACK ? 0 : 1);
		}	
	}
	
  
	/**
	 * Only reacts while a headset preview is running: if broadcasting it shows the summary,
	 * otherwise it switches to a back-camera preview.
	 */
	public void onDallevioDeviceStoppedPlaying() 
	{
		Log.d(TAG, "onDallevioDeviceStoppedPlaying");
		if(theApp.getCameraType() == CAMERA_TYPE.HEADSET_CAMERA && (parent.isDallevioPreviewStarted))
		{
			Log.d(TAG, "onDallevio stopped recording while preview");
			if(isBroadcasting())
			{
				//Show broadcast summary dialog
				Log.d(TAG, "onDallevioDeviceStoppedPlaying :showing brodacst summary");
				showBroadcastSummaryDialog(CAMERA_TYPE.CAMERA_BACK.getCamName(),false);
			}	
			else
			{
				Log.d(TAG, "onDallevioDeviceStoppedPlaying :Changing to back camera preview");
				theApp.setCameraType(CAMERA_TYPE.CAMERA_BACK);
				parent.startPreviewWithLastSelectedCam();				
			}		
		}
		
	}
	
	/**
	 * The pre-broadcast orientation is applied only when not broadcasting; during a broadcast the
	 * recorder keeps its orientation until rotateControlLayout changes it.
	 */
	public void startVideoRecording()
	{		
		Log.d(TAG ,"::VideoRecording :  Starting Video recording");
		dallevioVideoRecorder = DallevioVideoRecorder.getInstance(theApp.camera_ID,this);				
		if(!isBroadcasting())
			dallevioVideoRecorder.setCameraDisplayOrientation(getDisplayOrientationForPreBroadcastState(parent.getCurrentOrienataion()));
		theApp.deviceCameraSelected = dallevioVideoRecorder.startRecording(((SurfaceView)(parent.findViewById( R.id.surface_draw ) )).getHolder());
	}
	
	public void stopVideoRecording()
	{
		
		if(dallevioVideoRecorder!= null)
		{
			dallevioVideoRecorder.stopRecording();
			dallevioVideoRecorder = null;
		}
		
	}
	
	/**
	 * Frames are forwarded only while a channel exists and a broadcast runs; preview frames are
	 * dropped. Each frame also refreshes info through isBroadcasting.
	 */
	@Override
	public void onVideoDataAvailable(byte[] videoBuffer_In) 
	{
		Log.d(TAG, "Video data recieved len" +videoBuffer_In.length);
		if(theApp.getChannel() != null && isBroadcasting())
			theApp.getChannel().SuggestStreamRawVideo(videoBuffer_In);
	}
	

	private void startAudioRecording()
	{		
		Log.d(TAG ,"::AudioRecording :  Starting Audio recording");
		dallevioAudioRecorder = DallevioAudioRecorder.getInstanse(this);
		dallevioAudioRecorder.startRecording();
	}
	private void stopAudioRecording()
	{
		Log.d(TAG ,"::AudioRecording :  Stopping Audio recording");
		if(dallevioAudioRecorder != null)
		{
			dallevioAudioRecorder.stopRecording();
			dallevioAudioRecorder = null;
		}
		
	}
	/**
	 * Same gating as video: audio reaches the channel only while broadcasting.
	 */
	@Override
	public void onAudioDataAvailable(byte[] audioBuffer_In) 
	{
		Log.d(TAG, "Audio data recieved len" +audioBuffer_In.length);
		if(theApp.getChannel() != null && isBroadcasting())
			theApp.getChannel().SuggestStreamRawAudio(audioBuffer_In);
		   
		
	}
	
	public static int getLockedBroadcastOrientation()
	{
		return mLockedRotation;
	}
	
	/**
	 * Locked at 0 or 180, 90 is added: new 90 gives 180. Locked at 90 or 270, 270 is added: new 0
	 * gives 270, new 180 gives 90. Any other locked value returns 90.
	 */
	private int getDisplayOrientationForLockedState(int newOrientation)
	{
		int newCamDisplayRoataion = 90 ;
		if( mLockedRotation == 0) 
		{
			newCamDisplayRoataion =  (newOrientation  + 90)%360;//translate 0,90,180,270 for 90,...-90,0
		}
		
		else if( mLockedRotation == 180) 
		{       
			newCamDisplayRoataion =  (newOrientation + 90)%360;//translate 270,-90,90,0 for 90,...-90,0
		}
		
   		else if( mLockedRotation == 90) 
		{
			newCamDisplayRoataion =  (newOrientation + 270)%360;//translate 0,90,180,270 for -90,...-180,90
		}
		
		else if( mLockedRotation == 270) 
		{
			newCamDisplayRoataion =  (newOrientation + 270)%360; //translate 180,270,0,90 for -90, ... -180, 90
		}
		
		return newCamDisplayRoataion;
	}
	
	/**
	 * Maps 0 to 90, 90 to 0, 180 to 270 and 270 to 180; any other value is returned unchanged.
	 */
	private int getDisplayOrientationForPreBroadcastState(int newOrientation)
	{
		int newCamDisplayRoataion= newOrientation ;
		if(newOrientation == 0) //portrait
		{
			newCamDisplayRoataion=90;
		}
		
		else if(newOrientation == 90) //landscape
		{
			newCamDisplayRoataion=0;
		}
		
		else if(newOrientation == 180) //reverse portait
		{
			newCamDisplayRoataion=270;
		}
		else if(newOrientation == 270) //reverse landscape
		{
			newCamDisplayRoataion=180;
		}
		
		return newCamDisplayRoataion;		
	}
	
	/**
	 * All three light-mode helpers return null or false when no device recorder is active.
	 */
	public List<String> getLightModesAvailableForCurrentCamera()
	{
		return dallevioVideoRecorder == null? null: dallevioVideoRecorder.getAvailableLightModes(); 
	}
	
	public String getCurrentLightModeForDeviceCamera()
	{
		return dallevioVideoRecorder == null? null: dallevioVideoRecorder.getCurrentWhiteBalance(); 
	}
	
	public boolean changeLightModeForDeviceCamera(String newLightMode)
	{
		return dallevioVideoRecorder == null? false: dallevioVideoRecorder.ChangeLightMode(newLightMode); 
	}
	
	public void onShowingRightMenu()
	{
		if(broadcastControls != null)
			broadcastControls.UpdateBroadcastConfigurations();
	}
	
}
