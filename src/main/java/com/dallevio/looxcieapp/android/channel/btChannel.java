/*
 * Bridges the headset protocol layer in ChannelAdapter with the app's UI, status and sharing code.
 * Incoming callbacks (OnCommand, OnBufferCommand, OnBufferCommandTod, OnTimerEvent) update the
 * HeadsetStatus singleton. They also post messages to myHandler through notifyHandler, or to
 * ClipShareUtil.m_mHandler. The suggest* methods encode requests into integers or byte buffers and
 * pass them to onChannelEvent, onChannelBufferEvent or onChannelLimitEvent. Bytes travel through
 * the read and write overrides to the Transport set by setbtChannelTransport, whose ChannelThread
 * opens the channel, sends an initialization sequence and runs it. The constructor starts the
 * audio thread, init must run before anything that uses myFileDir or playBackStatus, and startXXX
 * must run before timer reminders are kept.
 */
package com.dallevio.looxcieapp.android.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.ClipEntry;
import com.dallevio.looxcieapp.android.ClipPropertiesActivity;
import com.dallevio.looxcieapp.android.DeviceDetails;
import com.dallevio.looxcieapp.android.DallevioBaseActivity;
import com.dallevio.looxcieapp.android.LiveAppState;
import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickActivity;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.transport.Transport;
import com.dallevio.looxcieapp.android.util.ClipShareUtil;
import com.dallevio.looxcieapp.android.util.DialogHandler;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;
import com.dallevio.looxcieapp.android.util.NameValuePair;
import com.dallevio.looxcieapp.android.util.NotificationUtilities;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;
import com.dallevio.looxcieapp.android.util.SimpleReminder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class btChannel extends ChannelAdapter {
	
	/**
	 * Actions carried in arg1 of UI_UPDATECLIPS messages. CLIPS_REFRESH has no case of its own in
	 * myHandler, so it only triggers the adapter refresh that follows every action.
	 */
	public final static int CLIPS_RESETALL = 1;
	public final static int CLIPS_REFRESH = 2;
	public final static int CLIPS_ADDITEM = 3;
	public final static int CLIPS_DELITEM = 4;
	public final static int CLIPS_DELMSG = 5;
	
	/**
	 * Message code for clip list changes; arg1 picks the action, and arg2 or obj carries its data.
	 */
	public final static int UI_UPDATECLIPS = 200;
	
    /**
     * Message codes for myHandler; CHANNEL_ERROR carries a string resource id in arg1.
     */
    public static final int CHANNEL_IMAGE = 103;
    public static final int CHANNEL_ERROR = 105;
    public static final int CHANNEL_AUDIO = 104;
    public static final int CHANNEL_BROADCAST_IMAGE = 106;
    
    /**
     * Timer ids matched in OnTimerEvent; TIMER_CAMON is 1001.
     */
    private static final int TIMER_BASE = 1000;
    private static final int TIMER_CAMON = TIMER_BASE+1;
    private static final int TIMER_VIDEOSYNC = 106;
    
    /**
     * Used as OVERTAKEN_LIMIT_NORMAL*10+2, which is 32, as the last argument of
     * onChannelLimitEvent.
     */
    private final int OVERTAKEN_LIMIT_NORMAL = 3;
    
    // Timer
    private TimerThread myTimerThread = null;
    /**
     * Created and started in the constructor, so it runs before init; it receives audio frames and
     * the AV sync commands from OnCommand.
     */
    protected DallevioAudio myAudioTrackThread = null;
    
    // Video Sync
    private VideoSyncThread myVideoSyncThread = null;
    
    /**
     * Created in init and cleared by close, so playback change callbacks need init to have run
     * first.
     */
    private PlaybackStatus playBackStatus;
    
    /**
     * Ids from DALLEVIO_CMD_NEWCLIP whose clip info has not yet arrived; OnBufferCommand removes
     * an id when its DALLEVIO_HS_GETCLIPINFO reply is handled.
     */
    private ArrayList<Integer> addPendingClip_ID;
    
    /**
     * Absolute app files directory, set in init; getFileDir and HACK__suggestDownloadClipName read
     * it.
     */
    private String myFileDir = null;
    /**
     * Set by each suggestClipDownloadTo call and read later by getFileDir.
     */
    private boolean saveToSD = false;
    
    private ClipShareUtil clipShareThread = null;
    
    private int numOfSharableClip;
    
    static private final String TAG = "btChannel";
    
    //for bluetooth
    private ChannelThread myChannelThread = null;
    /**
     * Kept so the next initializeChannelSequence can unregister the receiver an earlier thread
     * registered.
     */
    private NetworkMonitors mConnectionReceiver = null;
    /**
     * Package-private; read and write delegate to it, and close and clearbtChannelTransport set it
     * to null.
     */
    Transport myTransport = null;

    
    // Link to the UI thread
    public Handler myHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) { 
    		// Fetched once for every message; CHANNEL_ERROR and DALLEVIO_CMD_INITIALIZED fetch it
    		// again before use.
    		SidekickActivity activity = SidekickActivity.getCurrentActivity();
    		switch (msg.what) {
    		
    		case CHANNEL_ERROR:
    			activity = SidekickActivity.getCurrentActivity();
    			if (activity!=null) {
	    			// arg1 is the resource id produced by getResourceErrorId in
	    			// onChannelCommandFailure.
	    			String str = activity.getString(msg.arg1);
	    			if (str != null) {
	    				
	    				Toast.makeText(SidekickApp.getApplication(), str, Toast.LENGTH_SHORT).show(); 
	    			}
    			}
    			break;
    		case CHANNEL_IMAGE:
    			if (activity!=null) {
    				activity.onChannelImage();
    			}	
    			break;
    		    		
    		case UI_UPDATECLIPS: {
    			final int action =  msg.arg1;
    			switch (action) {
    			case CLIPS_RESETALL:
    				status().removeAllClips();
    				break;
    			case CLIPS_ADDITEM:    				
    				final ClipEntry tmp = (ClipEntry)msg.obj;
    				status().addClipEntry(tmp);    				
    				break;
    			case CLIPS_DELMSG: {
    				int id = msg.arg2;
    				// arg2 carries the deleted clip id from OnCommand; 0xffff selects the
    				// all-clips text and any other id the single-clip text.
    				int stringID = (id == 0xffff)? R.string.all_clips_deleted : R.string.one_clip_deleted;
    				
    				final Toast myToast = Toast.makeText(SidekickApp.getAppContext(),
    						SidekickApp.getAppContext().getString(stringID),
    						Toast.LENGTH_SHORT);
    		    	// Keeps the toast centered while halving its default offsets.
    		    	myToast.setGravity(Gravity.CENTER, myToast.getXOffset()/2, myToast.getYOffset()/2);    				
    		    	myToast.show();   
    		    	
    				break;
    			}
    			case CLIPS_DELITEM:
    				int id = msg.arg2;
    				
    				status().removeClipEntry(id);
    				break;
    			}
    			// Runs after every clip action, so one refresh follows each add, delete or reset.
    			if (DallevioBaseActivity.getCurrentActivity() != null) {
    				DallevioBaseActivity.getCurrentActivity().refreshDeviceClipAdapter();
    			}
    			break;
    		}
    		// Reached through notifyHandler from OnCommand; it sets the connection state again on
    		// this thread and then tells the current activity that the channel is ready.
    		case DALLEVIO_CMD_INITIALIZED: {
    			// Initialization is complete
    			LOG.I("btChannelDallevio DALLEVIO_CMD_INITIALIZED! calling channel ready================"); 
    			activity = SidekickActivity.getCurrentActivity();
            	SidekickApp.getApplication().setAppConnectionState(LiveAppState.APP_STATE_HS_CONNECTED_AND_INITIALISED);
    			if (activity!=null){
    				activity.onChannelReady();
    			}
    			break;
    		}
    			
    		}
    	}
    };   
    
    /*************************************************************************************************************
     *  Implementation
     *************************************************************************************************************/
    /**
     * Protocol implementation helpers
     */
    
    @Override
    protected int getFileDir(byte[] buffer, int len) {
        // Returns the number of bytes written to buffer. It is 0 when no files directory is known
        // or it is longer than len, and the external storage directory when saving to SD (where
        // HACK__suggestDownloadClipName looks).
        int n = 0;
        // if user set video storage to SD card
        if (saveToSD) {
            String sdDir = Environment.getExternalStorageDirectory().getPath();
            n = sdDir.length();
            System.arraycopy(sdDir.getBytes(), 0, buffer, 0, n);
        } else {
            // Length is checked in characters against the caller's buffer size len.
            if ((myFileDir!=null) && (myFileDir.length()<=len)) {
                n = myFileDir.length();
                System.arraycopy(myFileDir.getBytes(), 0, buffer, 0, n);
            } else {
                n = 0;
            }
        }
        return n;
    }
  
    /**
     * initialize() runs in the base class before any thread here starts; the audio thread is
     * linked back to this channel before it is started.
     */
    public btChannel() throws ChannelException {
    	super();
        initialize();
        addPendingClip_ID = new ArrayList<Integer>();
        myAudioTrackThread = new DallevioAudio();
        myAudioTrackThread.setChannel(this);
        myAudioTrackThread.start();
        clipShareThread = new ClipShareUtil();
    }
    
    /**
     * Stops the audio and video sync threads and waits for them, drops status, playback state and
     * transport, then lets the base class close and release the channel. The channel thread is
     * stopped separately by disconnect or clearbtChannelTransport.
     */
    public void close() {
        if (myAudioTrackThread!=null){
            myAudioTrackThread.terminateAndWait();
            myAudioTrackThread = null;
        }
        if (myVideoSyncThread!=null){
        	myVideoSyncThread.terminateAndWait();
            myVideoSyncThread = null;
        	
        }
        HeadsetStatus.getInstance().dispose();
        playBackStatus = null;
        myTransport = null;
        closeChannel();
        releaseChannel();
    }
    
    /**
     * Returns the shared singleton; getHeadsetStatus returns the same object.
     */
    public HeadsetStatus status() {
        return HeadsetStatus.getInstance();
    }
    
    public PlaybackStatus getPlaybackStatus() {
    	return playBackStatus;
    }
    
    public void disconnect() {
    	if (myChannelThread != null) {
    		myChannelThread.terminateAndWait();
    		myChannelThread = null;
    	}
    }
    
    /**
     * Until this runs, myTimerThread is null and DALLEVIO_CMD_TIMER reminders are dropped.
     */
    public void startXXX() throws IOException {
        myTimerThread = new TimerThread();
    	myTimerThread.start();
    }
    
    @Override
    protected int OnCommand(int cmd, int arg1, int arg2) {
    	int rc=1;
        
    	switch (cmd) {
    	case DALLEVIO_CMD_NEWCLIP: {
    		// Both arguments 0 mean the save failed. Otherwise arg1 is the new clip id: it is
    		// recorded as pending, ClipShareUtil is told, and clip info is requested so the
    		// DALLEVIO_HS_GETCLIPINFO reply can complete it.
    		if (arg1 == 0 && arg2 == 0) {
    			Message m = Message.obtain();
    			m.what = ClipShareUtil.CLIP_SAVE_ERROR;
    			ClipShareUtil.m_mHandler.sendMessage(m);
    			break;
    		}
    		addPendingClip_ID.add(Integer.valueOf(arg1));
    		Message m = Message.obtain();
    		m.what = ClipShareUtil.NEW_CLIP_SAVED;
    		m.arg1 = arg1;
    		ClipShareUtil.m_mHandler.sendMessage(m);
    		suggestGetClipInfo(arg1);
    		break;
    	}
    	case DALLEVIO_CMD_INITIALIZED:
    		Log.d(TAG, "Channel Initialized");
    		// State is set here on the channel thread and again when myHandler handles the posted
    		// message.
    		SidekickApp.getApplication().setAppConnectionState(LiveAppState.APP_STATE_HS_CONNECTED_AND_INITIALISED);
    		notifyHandler(DALLEVIO_CMD_INITIALIZED, 0, 0, null);
    		break;
        case DALLEVIO_CMD_FAILMESSAGE:
        	// arg1 is the failed command and arg2 the error code.
        	onChannelCommandFailure(arg1, arg2);
        	break;
			
        case DALLEVIO_CMD_CLIPTOSHARE:
        {
        	// arg1 is the sharable clip count; it is stored in HeadsetStatus and then broadcast.
        	status().setNumOfSharableClips(arg1);     
        	NotificationUtilities.onDallevioSharableClipNumberChanged(arg1);
        	break;
        }
        case 102:        	
        	NotificationUtilities.onPlayEndNotification();
        	break;
    	
    	//Audio Track Events
    	
    	case DALLEVIO_CMD_AVSYNC_VIDSYNC:
    		if (myAudioTrackThread!=null){
    			rc = myAudioTrackThread.currentTimestamp();
    		}
    		break;
    		
        case DALLEVIO_CMD_AVSYNC_AUDSTART:
    		if (myAudioTrackThread!=null) {
    			// notify needs the monitor of the audio thread object, so the start call and the
    			// wake-up both run inside synchronized on it; without it notify throws
    			// IllegalMonitorStateException.
    			synchronized (myAudioTrackThread) {
    				myAudioTrackThread.audioStart();
    				myAudioTrackThread.notify();
    			}
    		}
    		break;
        case DALLEVIO_CMD_AVSYNC_START:
        	if (myAudioTrackThread!=null){
        		synchronized(myAudioTrackThread){
        			myAudioTrackThread.syncStart();
        			myAudioTrackThread.notify();
        		}
        	}
        	break;
        case DALLEVIO_CMD_AVSYNC_AUDSTOP:
        	if (myAudioTrackThread!=null) {
        		myAudioTrackThread.stopPlay();
        	}
    		break;

    	case DALLEVIO_CMD_TIMER:
    	{
    		// addUniqueReminder replaces any queued reminder with the same id; if startXXX has not
    		// run, the reminder is discarded.
    		SimpleReminder t = new SimpleReminder(arg1, arg2, 0, false);
            if (myTimerThread!=null) {
                myTimerThread.addUniqueReminder(t);
            }
    		break;
    	}
    	
        case DALLEVIO_CMD_HD_INACTIVE :{			
			NotificationUtilities.onDallevioHDConnectionStatusChanged(false);
			break;
		}		
		case DALLEVIO_CMD_HD_ACTIVE :{						
			NotificationUtilities.onDallevioHDConnectionStatusChanged(true);
			break;
		}	
		
		case DALLEVIO_CMD_AUDIO_FREQ :{
			Log.d("WHS", "Set freq to [" + arg2 + "]");
			if (myAudioTrackThread!=null) {
				// arg2 is the frequency; arg1 is ignored.
				myAudioTrackThread.setAudioFreq(arg2);
				
			}
			
    		break;
    	}
		case 1000:
			// arg1 names the command that failed and arg2 its error; a save failure shows a
			// dialog, and a missing clip during info lookup sends a clip update with 0.
			if (arg1 == DALLEVIO_HS_SAVECLIP) {
				DialogHandler.onClipSaveError(arg2);
			}
			if (arg1 == DALLEVIO_HS_GETCLIPINFO && arg2 == DALLEVIO_ERR_CLIPNOTFOUND) {
				NotificationUtilities.onDallevioClipUpadted(0);
			}
			break;
		case DALLEVIO_HS_DELETECLIP:
			// Only arg2 of 0 posts the toast; arg1 is the clip id and moves into arg2, so 0xffff
			// selects the all-clips text.
			if (arg2 == 0) {
				notifyHandler(UI_UPDATECLIPS, CLIPS_DELMSG, arg1, null);
			}
			break;
        }
    	
    	return rc;
    }
    
    @Override
    protected int OnBufferCommandTod(int cmd, ByteBuffer mybuffer, int len, int counter, int tod, int timeStamp, int tz) {
    	int rc= 1;
        switch (cmd) {
        case 0:
        case 10:
        case 20:
        case 30:
        case 1012:
        {

        	LOG.D("##### Inside OnBufferCommandTod with command id " + cmd);
			notifyHandler(CHANNEL_IMAGE, 0, 0, null);
			NotificationUtilities.onNewVideoStatus(counter, tod, tz);
       		rc = 0; //prepare for returning null buffer
       		break;
        }
        case 1:
        case 11:
        case 21:
        case 31: {
        	if (myAudioTrackThread!=null) {
        		myAudioTrackThread.saveAudioFrame(mybuffer, len, timeStamp);
        	}     	
        	break;
        }   
        }
        return rc;
    }
    
    @Override
    protected int OnBufferCommand(int cmd, ByteBuffer mybuffer, int len) {
       
    	int rc = 1;
        
        switch (cmd) {
        case DALLEVIO_HS_GETCONFIGURATION :{        	
        	byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);
			LOG.D("*** Current status *** : " + dat);
			Log.d(TAG, "onCommand::GetConfiguration : " + dat);
			// Configuration text updates the shared singleton before the status notification reads
			// it.
			HeadsetStatus.getInstance().parse(dat);
			
			NotificationUtilities.onNewGetStatus(HeadsetStatus.getInstance());
			bb = null;
       		rc = 0; //prepare for returning null buffer
			break;
		}			
		case DALLEVIO_HS_GETCAMPARAMS :{
			byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);
			LOG.D("*** Current status *** : " + dat);
			// Camera parameters go into the same singleton without any notification.
			HeadsetStatus.getInstance().parse(dat);			
			bb = null;
       		rc = 0; //prepare for returning null buffer
			break;
		}     	
		case DALLEVIO_CMD_CBCLIPPLAYBACKCHANGE:
		{
			byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);
			// playBackStatus is null before init and after close, so this case needs init to have
			// run.
			playBackStatus.parse(dat);
			
			NotificationUtilities.onPlayBackChange(playBackStatus);
			break;
		}
		
		
		case DALLEVIO_HS_GETCLIPLIST :{
			byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);
			
			// Name/value parser used only here. Names are ignored and each value is a hex clip id,
			// e.g. "1A" becomes clip 26 and is posted as CLIPS_ADDITEM. Values that do not parse
			// are logged and skipped.
			class ParseClipList extends NameValuePair {

				@Override
				public void setInfoItem(String Name, String Value) {
					try {
						// hex ID
						int id = Integer.parseInt(Value, 16);
			 			ClipEntry tmp = new ClipEntry(id);
			 			notifyHandler(UI_UPDATECLIPS, CLIPS_ADDITEM, 0, tmp);
					} catch (NumberFormatException e) {
						Log.e(e.toString(),"DALLEVIO_HS_GETCLIPLIST::setInfoItem()");
					}
		
				}
			};
			ParseClipList pcl = new ParseClipList();
    		pcl.parse(dat);
    		
    		// Messages posted to one handler are handled in order, so this refresh runs after all
    		// the add messages from the parse.
    		notifyHandler(UI_UPDATECLIPS, CLIPS_REFRESH, 0, null);
           	
			bb = null;
       		rc = 0; //prepare for returning null buffer
			break;
		}
		case DALLEVIO_HS_GETCLIP:{
			byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);			
			final String dat = new String(bb);			
			ClipEntry tmp = new ClipEntry(dat);
			notifyHandler(UI_UPDATECLIPS, CLIPS_ADDITEM, 0, tmp);

			bb = null;
       		rc = 0; //prepare for returning null buffer
			break;						
		}
		case DALLEVIO_CMD_THUMBNAIL: {
			byte[] bb = new byte[len];
			LOG.D("Thumbnail len = " + Integer.toString(len));
			if ((bb!=null) && (len>0)) {
				LOG.D("Thumbnail!");
				// Payload layout: a two-byte clip id, two reserved bytes, then len-4 bytes of
				// image data.
				int nClipID = mybuffer.getShort();
				mybuffer.getShort(); // reserved
				LOG.D("Thumbnail: ClipID: " + Integer.toString(nClipID));
				mybuffer.get(bb, 0, len-4);
				
				// A thumbnail for a clip not in the HeadsetStatus list is dropped without a
				// refresh.
				ClipEntry clip = status().findClipFromId(nClipID);
				if (clip!=null) {
					clip.saveThumbnail(bb, len-4);
					notifyHandler(UI_UPDATECLIPS, CLIPS_REFRESH, 0, null);
				}
			   	bb = null;
			}
			break;
		}
		case DALLEVIO_HS_GETCLIPINFO : {
			byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);			
			ClipEntry tmp = new ClipEntry(dat);
			// Replies with an id of 0 or less are ignored and return 1. Valid ones send event 202
			// with the id and attribute, and post the clip for adding.
			if (tmp.getID()>0) {				
				onChannelEvent(202, tmp.getID(), tmp.getClipAttr());				
				notifyHandler(UI_UPDATECLIPS, CLIPS_ADDITEM, 0, tmp);
				bb = null;
	       		rc = 0; //prepare for returning null buffer
				// Tells ClipShareUtil only for clips announced by DALLEVIO_CMD_NEWCLIP.
				// Integer.valueOf makes remove match the element and not an index.
				if (addPendingClip_ID.contains(tmp.getID())) {
					Message m = Message.obtain();
					m.what = ClipShareUtil.CLIP_ENTRY_ADDED_EVENT;
					m.arg1 = tmp.getID();
					m.arg2 = tmp.getClipAttr();
					//if includes, remove flag
					ClipShareUtil.m_mHandler.sendMessage(m);//put it into loop
					addPendingClip_ID.remove(Integer.valueOf(tmp.getID()));
				}
				
			}
			break;						
		}
		case 	DALLEVIO_HS_GETFRAMEFILE: {
			Log.d("####", "inside OnbufferCommand with comand id " + cmd);
			notifyHandler(CHANNEL_IMAGE, 0, 0, null);
			break;						
		
		}
		case DALLEVIO_CMD_CLIPPROGRESS: {
			byte[] bb = new byte[len];
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);	
			ClipEntry tmpClip = new ClipEntry(dat);				
			Message m = Message.obtain();
			m.what = 4;
			// Only the download progress of the parsed entry is forwarded, as arg1.
			m.arg1 = tmpClip.getDownloadProgress();
			ClipShareUtil.m_mHandler.sendMessage(m);//put it into loop					
			
			break;
		}
		case DALLEVIO_CMD_GETCLIPFRAME2: {	
			Activity activity = DallevioBaseActivity.getCurrentActivity();
			// Exact class comparison, so only a ClipPropertiesActivity in the foreground gets the
			// raw frame buffer.
			if (activity != null && activity.getClass()==ClipPropertiesActivity.class) {
				activity = (ClipPropertiesActivity)activity;
				((ClipPropertiesActivity)activity).updateMyImage(mybuffer, len);
			}					 			
			break;
		}
		case DALLEVIO_HS_DOWNLOADCLIP: {
			byte[] bb = new byte[len];
			// An empty payload (len 0) reports a failed download and nothing is parsed.
			if (bb.length == 0 ){
				Message m = Message.obtain();
				m.what = ClipShareUtil.CLIP_DOWNLOAD_FAILED;				
				ClipShareUtil.m_mHandler.sendMessage(m);//put it into loop			
				break;
			}
			
			mybuffer.get(bb, 0, len);
			final String dat = new String(bb);	
			ClipEntry tmp2 = new ClipEntry(dat);
			Message m = Message.obtain();
			m.what = 1014;
			// The parsed entry's local file name goes to ClipShareUtil as obj.
			final String tmpstr = new String(tmp2.getLocalFilename());
			m.obj = tmpstr;
			ClipShareUtil.m_mHandler.sendMessage(m);//put it into loop
			bb = null;
			
			break;						
		}
		default:
			break;
        }
        return rc;
    }
	
		
	/**
	 * Called on the timer thread. TIMER_CAMON bumps the camera-on counter and TIMER_VIDEOSYNC
	 * sends event 207. Any other id is forwarded as event 100 with its id and param.
	 */
	public void OnTimerEvent(int id, int param) {
		switch (id) {
		// Recording Counter 
		case TIMER_CAMON: {
			HeadsetStatus.getInstance().incrementCamOn();
			break;
		}
		
		case TIMER_VIDEOSYNC: {
			
			onChannelEvent(207, 0, 0);
			break;
		}
					
		default: {
			onChannelEvent(100, id, param);        	
		}
		}
	}
    
    /**
     * Status and system info both parse into the same singleton and differ only in the
     * notification they fire.
     */
    public void processHSStatusData(String jsonString) {
    	HeadsetStatus.getInstance().parse(jsonString);
    	NotificationUtilities.onNewGetStatus(HeadsetStatus.getInstance());
    }
    
    public void processHSSystemInfo(String jsonString) {
    	HeadsetStatus.getInstance().parse(jsonString);
    	NotificationUtilities.onNewSystemInfo(HeadsetStatus.getInstance());
    }
    
    public void SuggestStreamRawVideo(byte[] buf){
    	// The whole array is sent; the length comes from buf.length.
    	onChannelBufferEvent(34848, buf, buf.length);
    }
    
    public void SuggestStreamRawAudio(byte[] buf){
    	Log.d(TAG, "SuggestStreamRawAudio  " + buf.length);
    	onChannelBufferEvent(34849, buf, buf.length);
    }
    
    /**
     * Both request flags are cleared first, so after the call at most one is true; a stop also
     * asks for fresh status.
     */
    public void suggestRecord(boolean Value) {
    	SidekickApp.isAppRequestedStartRecording = false;
    	SidekickApp.isApprequestedStopRecording = false;
        if (Value) {
        	SidekickApp.isAppRequestedStartRecording = true;
        	onChannelEvent(1001, 0, 0);
        } else {
        	SidekickApp.isApprequestedStopRecording = true;
        	onChannelEvent(1002, 0, 0);
        	suggestGetStatus();
        }
    }
    
    public void suggestPlayCB(boolean playing) {
    	if (playing) {
            LOG.D("suggestPlayCB(true)");
    		// Sends event 1009 with timestamp 0, the same code suggestPlayCB(int) and
    		// suggestPlayCBTimestamp use with a caller timestamp.
    		onChannelEvent(1009, 0, 0);
    	} else {
            LOG.D("suggestPlayCB(false)");
    		onChannelEvent(1011, 0, 0);
    	}
    }
    public void suggestPlayCBTimestamp(int timestamp) {
		onChannelEvent(1009, timestamp, 0);
    }    
    public void suggestPlayFF(int speed) {
        // Fast forward and rewind share event 1005 and differ only in arg1 (3 or 4);
        // suggestJumpOnCB uses 6.
        onChannelEvent(1005, 3, speed);
        LOG.D("### Requesting play ff at offset " + speed);
    }
    public void suggestPlayRewind(int speed) {
    	onChannelEvent(1005, 4, speed);
    	LOG.D("### Requesting play RW at spped " + speed);
    }

    public void suggestPlayCB(int timestamp) {
		onChannelEvent(1009, timestamp, 0);
    }
    public void suggestPlayCBSegment(int beg, int end) {
		onChannelEvent(1030, beg, end);
    }
	public void suggestPlayFile(int clipId, int offset) {
		onChannelEvent(1010, clipId, offset);
	}
	public void suggestGetFrameFile(int clipId, int offset) {
		onChannelEvent(1013, clipId, offset);
	}
	public void suggestGetFrameFile2(int clipId, int offset) {
		onChannelEvent(208, clipId, offset);
	}		
	public void suggestTurnOnCameraAndPlayCB() {
		onChannelEvent(203, 0, 0);
	}
	
	//Broadcast
	public void suggestStartBroadcast(String jsonString){	
		// The length is the character count, which is shorter than the byte array when the text
		// has multi-byte characters; the other JSON senders below do the same.
		onChannelBufferEvent(8192, jsonString.getBytes(), jsonString.length());
	}
	
	public void suggestStopBroadcast(){
		onChannelEvent(8193, 0, 0);
	}
	
	public void suggestStartViewBroadcast(String jsonString){		
		onChannelBufferEvent(8194, jsonString.getBytes(), jsonString.length());
	}
	
	public void suggestStopViewBroadcast(){		
		onChannelEvent(8195, 0, 0);
	}
	
	
	//Jump on callback
	public void suggestJumpOnCB(int offset) {
		// The offset is sent relative to the oldest timestamp, e.g. offset 5000 with oldest 4000
		// sends 1000.
		onChannelLimitEvent(1005, 6, offset - HeadsetStatus.getInstance().getOldestTimestamp(),  3, OVERTAKEN_LIMIT_NORMAL*10+2);  
	}    
	
    public void suggestGetStatus(){
		onChannelEvent(1018, 0, 0);
	}
    public void suggestGetClipInfo(int clipId){
    		// Sent through the limit variant with 3 and 64; suggestUpdateClipDescription sends the
    		// same code through plain onChannelEvent.
    		onChannelLimitEvent(1007, clipId, 0, 3, 64);
    }
    public void suggestGetClipList(){
		onChannelEvent(1031, 0, 0);
	}	
    /**
     * Acts only on clips already in HeadsetStatus; clipDescription must not be null because it is
     * compared before use.
     */
    public void suggestUpdateClipDescription(int id, String clipDescription){    	
    	ClipEntry clip = status().findClipFromId(id);
    	if (clip!=null) {
    		int len;
	    	// An empty description is replaced by the clip's name, so the clip always gets a
	    	// description.
	    	if (clipDescription.compareTo("")==0) { 
	    		clipDescription=clip.getName();
	    	}
	    	clip.setDescription(clipDescription);
	    	final String data = "DESC=" + clipDescription;
	    	
	    	byte [] tmp  = data.getBytes();
	    	// len is two id bytes plus the text. For id 0x0105 and "DESC=a" (6 bytes), len is 8,
	    	// the array is 10 bytes and 8 are sent; the two extra zero bytes are never sent.
	    	len = tmp.length+2;
	    	byte [] buff = new byte[len+2];
	    	
	    	buff[0]=(byte)((id>>8) & 0xff);
	    	buff[1]=(byte)(id & 0xff);
	
	    	for (int i=2; i<len; i++) {
	    		buff[i]=tmp[i-2];
	    	}
	    	
	    	onChannelBufferEvent(1008, buff, len);

	    	// Re-requests the clip's info so the updated entry comes back through
	    	// DALLEVIO_HS_GETCLIPINFO.
	    	onChannelEvent(1007, id, 0);
    	}
    }
    
  	public void suggestGetFrame(int timestamp) {
  		onChannelLimitEvent(1012, timestamp, 0, 3,  OVERTAKEN_LIMIT_NORMAL*10+2);
  	}
  	
    /**
     * Goes through sendEventString, so empty phone parameters send nothing.
     */
    public void suggestSetPhoneParams() { sendEventString(1029, DeviceDetails.getPhoneParams()); }
    
    public void suggestEraseCB() {
    	onChannelEvent(1019, 0, 0); 
    }
    
    public void suggestAbortClipSave() {
    	// Aborting a save and aborting a download (suggestAbortClipDownload) both use event 1020,
    	// with arg1 4 or 14.
    	onChannelEvent(1020, 4, 0);
    }

    public void suggestSetStreamingQuality(String jsonString) {
    	Log.d(TAG, " suggestSetStreamingQuality :" + jsonString);
    	// Streaming quality, recording quality and both device modes all travel as text on buffer
    	// event 1017.
    	onChannelBufferEvent(1017, jsonString.getBytes(), jsonString.length());
    }

    public void suggestSetRecordingQuality(String jsonString) {
    	String value = jsonString;
    	LOG.D("suggestSetRecordingQuality: " + value);
    	onChannelBufferEvent(1017, value.getBytes(), value.length());
    }
    
    public void suggestSetMomentsMode() {
    	String value = "DEVICEMODE=01";
    	
    	onChannelBufferEvent(1017, value.getBytes(), value.length());
    	// Requesting configuration right after the mode change lets the
    	// DALLEVIO_HS_GETCONFIGURATION reply refresh HeadsetStatus.
    	this.suggestGetConfiguration();
    }
    public void suggestSetCamcorderMode() {
    	String value = "DEVICEMODE=02";
    	
    	onChannelBufferEvent(1017, value.getBytes(), value.length());
    	this.suggestGetConfiguration();
    }
    public void suggestGetConfiguration(){
		onChannelEvent(1016, 0, 0);
    }

    public int suggestSetWifiAddr(int addr) {
    	// Returns the base class result of sending the event.
    	return onChannelEvent(216, addr, 0);    	
    }
    public void suggestGetFrameLargeThumbnail(int clipId, int offset) {
    	onChannelEvent(208, clipId, offset);
    }
    
    public void suggestGetFrameSmallThumbnail(int clipId) {
    	// The last argument is fixed at 2; the large variant passes the caller's offset on event
    	// 208.
    	onChannelEvent(202, clipId, 2);
    }
    
    /**
     * Requests a clip download; the request carries the clip id followed by "prefix-desc"
     * (or the four-digit clip id when no description is given).
     */
    public void suggestClipDownloadTo(int nClipID, boolean saveToSD, String myPath, String pClipDesc) {
    	int n;
    	int len;
    	int pos=0;
    	// 64-byte limit: two id bytes, then path and text truncated to fit. For clip 42, path
    	// "clip" and no description, it sends 0x00 0x2A "clip-0042", pos 11.
    	byte[] buff = new byte[64]; 
    	
    	// Stored so a later getFileDir call reports the SD directory.
    	this.saveToSD = saveToSD;
    	
    	buff[0]=(byte)((nClipID>>8) & 0xff);
    	buff[1]=(byte)(nClipID & 0xff);
    	pos = 2;
    	if (myPath!=null) {
    		len = myPath.length();
    		// A path of 62 or more characters fills the whole buffer and leaves no room for the
    		// dash or the description.
    		if (len>=(buff.length-pos)) len=(buff.length-pos);
    		if (len>0) {
    			System.arraycopy(myPath.getBytes(), 0, buff, pos, len);
    			pos+=len;
    		}
    	}
    	if (pos<buff.length) {
    		buff[pos++] = '-';
    	}
    	if (pClipDesc!=null) {
    		n = pClipDesc.length();
    		if (n>=buff.length-pos) n=buff.length-pos;
    		if (n>0) {
    			System.arraycopy(pClipDesc.getBytes(), 0, buff, pos, n);
    			pos+=n;
    		}
    	}
    	else {
    		// With no description, the last four decimal digits of the id are written, e.g. 42
    		// gives "0042".
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID/1000)%10);
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID/100)%10);
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID/10)%10);
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID)%10);
    		
		}
		
		onChannelBufferEvent(1014, buff, pos);
	}

    /**
     * Queues the clip for sharing with ClipShareUtil
     * @param clip_id
     */
    public void suggestShareClip(int clip_id){
      	// Hands the clip to ClipShareUtil's loop; arg2 is fixed at 2.
      	Message m = Message.obtain();
   		m.what = ClipShareUtil.SHARE_RESIDENT_CLIP_REQUEST;
   		m.arg1 = clip_id;
   		m.arg2 = 2;
   		ClipShareUtil.m_mHandler.sendMessage(m);//put it into loop   		
   		
    }

    /**
     * Builds the local path a downloaded clip is saved under.
     */
    public String HACK__suggestDownloadClipName(int nClipID, boolean saveToSD, String myPath, String pClipDesc) {
    	int len;
    	int pos = 0;
    	byte[] buff = new byte[62]; 
    	if (myPath!=null) {
    		len = myPath.length();
    		if (len>=(buff.length-pos)) len=(buff.length-pos);
    		if (len>0) {
    			System.arraycopy(myPath.getBytes(), 0, buff, pos, len);
    			pos+=len;
    		}
    	}
    	if (pos<buff.length) {
    		buff[pos++] = '-';
    	}
    	if (pClipDesc!=null) {
    		int n = pClipDesc.length();
    		if (n>=buff.length-pos) n=buff.length-pos;
    		if (n>0) {
    			System.arraycopy(pClipDesc.getBytes(), 0, buff, pos, n);
    			pos+=n;
    		}
    	}
    	else {
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID/1000)%10);
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID/100)%10);
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID/10)%10);
    		if (pos<buff.length) buff[pos++] = (byte)('0'+(nClipID)%10);
    		
		}
		
		// Matches the extension without regard to case, except for the dot and the 4, so a name
		// that already ends in .mp4 does not get it twice.
		if ((pos>4) && (buff[pos-1]=='4')&&(buff[pos-2]=='p'||buff[pos-2]=='P')&&(buff[pos-3]=='m'||buff[pos-3]=='M')&&(buff[pos-4]=='.')) pos-=4;
		// Strip invalid characters
	    int j = 0;
	    for (int i=0; i<pos; i++) {
			if (((buff[i]>='a') && (buff[i]<='z'))||((buff[i]>='A') && (buff[i]<='Z'))||((buff[i]>='0') && (buff[i]<='9'))||
				(buff[i]=='-')||(buff[i]=='_')||(buff[i]==' ')) buff[j++] = buff[i];
		}
	    
		String name = new String(buff, 0, j);
		
		if (saveToSD) {
			return Environment.getExternalStorageDirectory()+"/"+name+".mp4";
		} else {
			
			// myFileDir comes from init; before init the path starts with "null".
			return myFileDir + "/" + name + ".mp4";
		}
	}
	
    
    public void suggestAbortClipDownload() {
    	onChannelEvent(1020, 14, 0);
    }

    public void suggestRemoveLocalClip(String path) {
    	// The path's character count is sent as the length.
    	onChannelBufferEvent(201, path.getBytes(), path.length());
    }
    
    public void suggestSetClipAttr(int clipId, int lockAttr) {
    	
    	onChannelEvent(205, clipId, lockAttr);    	
    }

    public void suggestChangeLastNClipsAttr(int startNumber, int fromAttribute, int toAttribute) {
    	// Packs the attributes into one int, from in the upper 16 bits and to in the lower, e.g. 1
    	// and 2 give 0x00010002; toAttribute must fit in 16 bits, or it overwrites the upper half.
    	int param2 =  (fromAttribute<<16)|toAttribute;
    	onChannelEvent(211, startNumber, param2);
    }

    
    /**
     * Removes the entry locally at once without waiting for the device. If the delete fails,
     * onChannelCommandFailure for command 1015 requests the clip list again.
     */
    public void suggestDeleteClip(int nClipID) { 
    	onChannelEvent(1015, nClipID, 0);
    	//UI Display	    	
    	notifyHandler(btChannel.UI_UPDATECLIPS, btChannel.CLIPS_DELITEM, nClipID, null);
    	
    	//Remove the entry from clip sharing if any
    	ClipShareUtil.clearClipFromSharingQ(nClipID);
    }
    
    public void suggestNewClip(int start, int end, String pClipDesc) {
    	// Build the data: start time, end time, description, terminating zero
    	byte[] desc = pClipDesc.getBytes();
    	int len = desc.length;
    	int n;
    	// The description is capped at 139 bytes. The buffer holds 8 bytes of big-endian
    	// start and end times, the text, and a terminating zero. For "hi" that is 2+9 = 11 bytes.
    	if (len>128+11) len = 128+11;
    	byte[] buff= new byte[len+9];
    	
    	n=0;
    	buff[n++]=(byte)((start>>24) & 0xff);
    	buff[n++]=(byte)((start>>16) & 0xff);
    	buff[n++]=(byte)((start>>8) & 0xff);
    	buff[n++]=(byte)(start & 0xff);
    	
    	buff[n++]=(byte)((end>>24) & 0xff);
    	buff[n++]=(byte)((end>>16) & 0xff);
    	buff[n++]=(byte)((end>>8) & 0xff);
    	buff[n++]=(byte)(end & 0xff);
    	
    	// Only the capped number of bytes is copied, so a longer description is cut short.
    	System.arraycopy(desc, 0, buff, n, len);
    	n+=len;
    	buff[n] = 0;
    	n++;
    	
    	// Send data
    	onChannelBufferEvent(1004, buff, len+9);
    	
    	LOG.D("Save clip for points " + start  + " - " + end + " desc: " + pClipDesc);
    }

	public void suggestGetCamParams() {
		onChannelEvent(1025, 0, 0);
	}

    /**
     * Returns 1 without sending for an empty string, otherwise the base class result; the length
     * sent is the character count.
     */
    public int sendEventString(int channelRequestId, String eventString) {
    	byte[] buff;
		int len = eventString.length();
		if (len > 0) {
			buff = eventString.getBytes();
			if (buff != null) {
				return onChannelBufferEvent(channelRequestId, buff, len);
			} else {
				return 1;
			}
		} else {
			return 1;
		}
    }
	
	/**
	 * Must run before playback callbacks and clip name building. It starts the video sync thread
	 * before the transport, so a ChannelException from setbtChannelTransport leaves that thread
	 * running.
	 */
	public void init(Context context, Transport transport) throws ChannelException {
		myFileDir =	context.getFilesDir().getAbsolutePath();
		playBackStatus = new PlaybackStatus();
		myVideoSyncThread = new VideoSyncThread();
		myVideoSyncThread.start();
		setbtChannelTransport(transport);
	}

	/**
	 * The previous channel thread is stopped and joined first. The new thread's constructor opens
	 * the channel, and if that fails the ChannelException propagates before anything starts.
	 */
	public void setbtChannelTransport(Transport transport) throws ChannelException {
		LOG.D("btChannel::setbtChannelTransport");
		if (myChannelThread != null) {
			myChannelThread.terminateAndWait();
		}
		myTransport = transport;
		myChannelThread = new ChannelThread();
		myChannelThread.start();
	}
	
	/**
	 * Stops the channel thread before dropping the transport so the thread's run no longer reads
	 * from it.
	 */
	public void clearbtChannelTransport() {
		if (myChannelThread != null) {
			myChannelThread.terminateAndWait();
			myChannelThread = null;
		}
		myTransport = null;
		closeChannel();
	}

	@Override
	protected int read(byte[] buffer, int offset, int len) {
		int bytesRead = 0;
		try {
			bytesRead = myTransport.read(buffer, offset, len);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.D("btChannel::read() -- IOException");
		}
		LOG.D("read() returned " + bytesRead);
		return bytesRead;
	}

	@Override
	protected int write(byte[] buffer, int len) {
		int bytesWritten = 0;
		if (myTransport != null) {
			try {
				myTransport.write(buffer, 0, len);
				bytesWritten = len;
			} catch (IOException e) {
				e.printStackTrace();
				LOG.D("btChannel::write() -- IOException");
			}
		}
		return bytesWritten;
	}
	
    public HeadsetStatus getHeadsetStatus(){
    	return HeadsetStatus.getInstance();
    }

    /**
     * Waits while syncMs is 0. Once it is positive, it sleeps that many milliseconds, resets it,
     * and sends event 207, the same event TIMER_VIDEOSYNC sends.
     */
    private class VideoSyncThread extends Thread {
        boolean keepRunning = true;
        private int syncMs = 0;
        
        public void run()
        {
            while (true == keepRunning) {
                if (0 == syncMs) {
                    synchronized (this) {
                        try {
                            this.wait();
                        } catch(InterruptedException e) {
                            // normal case
                        }
                    }
                }
                if (0 < syncMs) {
                    try {
                        Thread.sleep(syncMs);
                        syncMs = 0;
                        onChannelEvent(207, 0, 0);
                    } catch (InterruptedException e) {
                        // pass
                    }
                }
            }
        }
        
        // Terminates the thread, and waits for termination
        public void terminateAndWait() {
            keepRunning = false;
            // The interrupt ends either the wait or the sleep; the caller then pauses 100 ms and
            // joins.
            this.interrupt(); // abort sleep
            try {
                Thread.sleep(100); // give time for queued operation to complete
                this.join();
            } catch (InterruptedException e) {
                // pass
            }
        }
    }

	/**
	 * Called by NetworkMonitors on each connectivity broadcast.
	 */
	public void changeNetwork() {
	}
	
	/**
	 * Can be called from the channel, timer or any other thread; setting the target makes
	 * sendToTarget queue the message on myHandler.
	 */
	private void notifyHandler(int msg, int arg1, int arg2, Object obj) {
		Message m = Message.obtain();
		m.setTarget(myHandler);
		m.what = msg;
		m.obj = obj;
		m.arg1 = arg1;
		m.arg2 = arg2;		
		m.sendToTarget();
    }
	
	public ClipShareUtil getCurrentClipShareInstance() {
		return clipShareThread;
	}
    
	/**
	 * Resets numOfSharableClip to 0 when it is positive.
	 */
	public void InquireOnReconnect() {		
		if (numOfSharableClip > 0) {
			Message m = Message.obtain();
			m.arg1 = numOfSharableClip;
			numOfSharableClip = 0;
		}
	}
	
	/**
	 * Handle general channel errors.
	 * @param cmd failed command
	 * @param errcode error code
	 */
	public void onChannelCommandFailure(int cmd, int errcode) {

		// Error codes that getResourceErrorId does not know give 0, and nothing further happens.
		int errorId = getResourceErrorId(errcode); 
		SidekickActivity activity = null;
		
		if (errorId != 0) {
			activity = SidekickActivity.getCurrentActivity();

			// Convert error message ID to string
			String messageString = null;
			// A string is resolved only while a SidekickActivity is current; without one the
			// failure is not even logged.
			if (activity!= null) {
				messageString = activity.getString(errorId);
			}
			
			if (messageString != null) {
				LOG.D("Channel Command(" + cmd + ") Error: " + errcode + " -- " + messageString);	
				
				// Refresh the clip list in the event of a clip delete error.
				if (cmd == 1015) {
					notifyHandler(CHANNEL_ERROR, errorId, 0, null);
					onChannelEvent(1031, 0, 0);
				}
			}
		}
	}


	/**
	 * Maps the listed device error codes to string resources; any other code returns 0.
	 */
	private static int getResourceErrorId(int errcode) {
		int errorId = 0;
		switch(errcode)  {
			case (2) : errorId = R.string.dallevio_err_unknown; 
				break;
			case (3) : errorId = R.string.dallevio_err_accessdenied; 
				break;
			case (14) : errorId = R.string.dallevio_err_config_error;
				break;
			case (15) : errorId = R.string.dallevio_err_invalidconfiguration; 
				break;
			case (17) : errorId = R.string.dallevio_err_statuserror;
				break;
			case (20) : errorId = R.string.dallevio_err_filetransfererror; 
				break;
			case (21) : errorId = R.string.dallevio_err_unexpectedcommand; 
				break;
			case (24) : errorId = R.string.dallevio_err_invalidcommand; 
				break;
		}
		return errorId;
	}
	
	

	private class ChannelThread extends Thread{

		private boolean fShouldExit = false;
		/**
		 * The channel is opened on the caller's thread here, so an open failure surfaces as
		 * ChannelException from setbtChannelTransport.
		 */
		public ChannelThread() throws ChannelException {
			String fileName = "Placeholder";			
		    if (btChannel.this.openChannel(DallevioPreferenceManager.getDallevioDeviceType(), fileName, -1)!=0) {
	    		throw new ChannelException("Channel not open");
	    	}
		}
		
		public void terminateAndWait() {
	    	LOG.D(TAG+"::ChannelThread::terminateAndWait()");
	        try {
	            // fShouldExit is set before the interrupt so that run passes true to the transport
	            // close.
	            fShouldExit = true;
	            interrupt();
	            join();
	        } catch (InterruptedException ex) {
	        	String message = ex.getMessage();
	            LOG.D(TAG + "::ChannelThread::terminateAndWait() -- Thread Terminiate Interrupted: " + (message==null ? "Unknown" : message));
	        }
	    }
	    
		@Override
		public void run() {
			LOG.D(TAG+"::ChannelThread::run() -- Start");
	    	initializeChannelSequence();
			try {
	    		if (SidekickApp.getConnectionType() == SidekickApp.DALLEVIO_CONN_TYPE.CONN_BT) runChannel();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		LOG.D(TAG+"::ChannelThread::run() -- ASSERT!! Unexpected exception");
	    		e.printStackTrace();
	    	}
	    	if (SidekickApp.getConnectionType() == SidekickApp.DALLEVIO_CONN_TYPE.CONN_BT && btChannel.this.myTransport != null) btChannel.this.myTransport.close(fShouldExit);
	    	
			LOG.D(TAG+"::ChannelThread::run() -- Finished");
		}
		
		private void initializeChannelSequence() {	
	    	LOG.D(TAG+"::initializeChannelSequence()");
	
	    	long tt = System.currentTimeMillis()/1000; // convert to "seconds since January 1, 1970"
	        // The first request carries the current time in seconds since the epoch and the
	        // timezone index.
	        onChannelEvent(1021, (int)tt, SideKickUtilities.getDallevioTimeZoneIndex());
	        
	    	LOG.D(TAG+"::DALLEVIO_HS_SETTIME()");
	    	onChannelEvent(212, 0, 0);
	
	    	LOG.D(TAG+"::DALLEVIO_EVT_GET_HS_FEATURES()");
	    	onChannelEvent(1016, 0, 0);
	    	LOG.D(TAG+"::DALLEVIO_HS_GETCONFIGURATION()");
	        
			onChannelEvent(1026, 0, 0);
			LOG.D(TAG+"::DALLEVIO_HS_GETSYSTEMINFO()");
	
			onChannelEvent(1018, 0, 0);
			LOG.D(TAG+"::DALLEVIO_HS_GETSYSTEMINFO()");
			suggestSetPhoneParams();
			LOG.D(TAG+"::suggestSetPhoneParams()");
	        
	    	onChannelEvent(1031, 0, 0);
	    	onChannelEvent(1025, 0, 0);
	    	LOG.D(TAG+"::DALLEVIO_HS_GETCAMPARAMS()");
	    	// Register NetworkMonitors listener, in place of the one an earlier channel thread registered
        	if (mConnectionReceiver != null) SidekickApp.getApplication().unregisterReceiver(mConnectionReceiver);
        	mConnectionReceiver = new NetworkMonitors();
        	IntentFilter aFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        	SidekickApp.getApplication().registerReceiver(mConnectionReceiver, aFilter);
		}
	}
	
	@SuppressWarnings("unused")
	private class NetworkMonitors extends BroadcastReceiver {
		private static final int CONNECTIVITY_TYPE_WIMAX = 6;
		private static final int AUTO = 0;
		private static final int _3G = 1;
		private static final int WIFI = 2;
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any connectivity change calls changeNetwork.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {				
				changeNetwork();
			}
		}
	}
	
	/*************************************************************************************************************
	 **************Timer Thread **********************************************************************************
	 *************************************************************************************************************/
	private class TimerThread extends Thread implements Runnable{

		private ArrayList<SimpleReminder> myReminders = null;
		private boolean fShouldExit = false;
	    
	    public TimerThread() {
	    	setName("TimerThread");
	        myReminders = new ArrayList<SimpleReminder>();
	    }
	    
	    public void terminateAndWait() {
	        try {
	            fShouldExit = true;
	            interrupt();
	            join();
	        } catch (InterruptedException ex) {
	            LOG.D("Thread Terminiate Interrupted: " + ex.getMessage());
	        }
	    }
	    
	    // Add reminder to be in timer sorted queue.
	    public synchronized void addUniqueReminder(SimpleReminder reminder) {
	        // After termination is requested, new reminders are ignored.
	        if (fShouldExit==true) return;
	        for (Iterator<SimpleReminder> it=myReminders.iterator(); it.hasNext();) {
	            SimpleReminder element = (SimpleReminder)it.next();
	            if (reminder.getID()==element.getID()) {
	                myReminders.remove(element);
	                break;
	            }
	        }
	        // binarySearch returns -(insertion point)-1 when no equal element exists, e.g. -2
	        // inserts at index 1. If a reminder that compares equal is found at index 2, the add
	        // gets -3, throws, and the new reminder is dropped with a log line.
	        int insertionPoint = Collections.binarySearch(myReminders, reminder);
	        try {
	        	myReminders.add(-insertionPoint - 1, reminder);
	        } catch(IndexOutOfBoundsException e) {
	        	LOG.I("Timer Insert Failed.");
	        }
	        // When the timer thread itself re-adds a recurring reminder, this sets its own
	        // interrupt flag, so the next sleep ends at once and the wait is recomputed.
	        interrupt();
	    }
	    
	    private synchronized void removeReminder(int index) {
	        try {
	        	myReminders.remove(index);
	        } catch(IndexOutOfBoundsException e) {
	            // Do Nothing
	        }
	    }
	    
	    /**
	     * Sleeps until the head reminder expires, never less than 0 ms; an empty list sleeps one
	     * minute.
	     */
	    private void sleepNext() throws InterruptedException {
	        if (fShouldExit==true) return;
	        long wait = 1000*60;
	        if (!myReminders.isEmpty()) {
	        	SimpleReminder t = myReminders.get(0);
	            wait = t.expiration() - System.currentTimeMillis();
	            if (wait<0) wait = 0;
	        }
	        sleep(wait);
	    }
	    
	    @Override
	    public synchronized void start() {
	        super.start();
	    }
	    
	    @Override
		public void run() {
			SimpleReminder t;
	        while (fShouldExit==false) {
	            try {
	                sleepNext();
	            } catch (InterruptedException ex) {
	                // Interrupt is expected
	            }
	            while (fShouldExit == false && !myReminders.isEmpty()) {
	            	synchronized (this) {
	            		if (myReminders.isEmpty()) break;
	            		t = myReminders.get(0);
	            		if (!t.isExpired()) break;
	            		removeReminder(0);
	            	}
	            	// call for timer notification
	            	OnTimerEvent(t.getID(), t.getParam());
	            	if (t.isRecurring()) {
	            		t.setExpires(t.getTimeout());
	            		addUniqueReminder(t);
	            	}
	            }
	        }
	        LOG.D("Timer Thread Finished");
	    }
	}
	/*************************************************************************************************************
	 ************** End - Timer Thread ***********************************************************************
	 *************************************************************************************************************/
	
	public void setAudioVolume(float value){	
    	if (myAudioTrackThread!=null){
            myAudioTrackThread.SetAudioVolume(value);
        }
    }
	
}
