/*
 * Downloads clips from the app's clip list to phone storage and shares them by email, driving
 * every step through the static handler m_mHandler. For an instant share, a clip-added message
 * posts a delayed share request, onShareClipRequest puts the clip in clipshareTable, and
 * shareClipfromQueue opens the add-email activity. startSharing then requests the download, and
 * the download-finished message (1014) opens an email chooser with the file attached. A
 * save-to-phone download (downloadclipToPhone) writes to a temporary path that is renamed to its
 * final name on completion. All state is static and shared across these steps: the current clip id
 * and type, the file names, the destination and the sharing status.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.dallevio.looxcieapp.android.ClipEntry;
import com.dallevio.looxcieapp.android.DallevioActivityManager;
import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickActivity;
import com.dallevio.looxcieapp.android.SidekickApp;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ClipShareUtil 
{
	private static String TAG = "CLIPSHARE_UTIL";
	private static final int SHARE_STATUS_CLIP_ADDED = 0;
	private static final int SHARE_STATUS_DOWNLOADING = 1;
	private static final int SHARE_STATUS_SENDING =2;
	
	/**
	 * Clip types travel in arg2 of CLIP_ENTRY_ADDED_EVENT and SHARE_RESIDENT_CLIP_REQUEST; only
	 * the two SHARE types refill the queue in onShareClipRequest, and only INSTANT_SHARE gets the
	 * automatic delayed share request.
	 */
	public static final int CLIP_TYPE_INSTANT_NONSHARE = 0;
    public static final int CLIP_TYPE_INSTANT_SHARE = 1;
    public static final int CLIP_TYPE_RESIDENT_SHARE = 2;
    public static final int CLIP_TYPE_RESIDENT_NONSHARE = 3;
    public static final int CLIP_UPLOAD_DIALOG_TIMOUT = 6000;
    
    /**
     * Display name recorded by startSharing; it appears in the sharing progress title and in
     * failure notifications.
     */
    private static String SHARE_SELECTED_CLIENT = null;
    private static int current_sharing_Clip_ID = 0;
    private static int current_sharing_Clip_Type = CLIP_TYPE_INSTANT_SHARE;
    /**
     * Set from the obj of the download-finished message, and passed to requestRemoveLocalClip
     * after a mail success or failure.
     */
    private static String SHARE_CLIP_LOCATION = "";
    /**
     * Description plus recording date, built by downloadClipForSharing; used in notification text
     * and as the mail subject of the four-argument upload.
     */
    static String m_NowSharing_clip_desc;
    /**
     * Final path of a save-to-phone download; downloadClipForSharing sets it to null, so the
     * completion handler then attaches the path carried in the message instead.
     */
    private static String saveFileName = null;
    /**
     * Path that a save download is written to; it is renamed to saveFileName when the download
     * finishes while the save dialog is showing.
     */
    private static String tmpFileName = null;
    private static SidekickApp theApp = SidekickApp.getApplication();
    /**
     * Goes from CLIP_ADDED (queue launched) to DOWNLOADING (download requested) to SENDING (queued
     * clip downloaded); mail result handlers skip dismissing the share dialog while it is
     * DOWNLOADING, and non-share requests re-launch the queue only in that state.
     */
    static int m_ClipSharingStatus = SHARE_STATUS_CLIP_ADDED;
    public static final int CLIP_DOWNLOAD_FAILED = 6;
    public static final int SHARE_RESIDENT_CLIP_REQUEST = 9;
    public static final int CLIP_SAVE_ERROR = 7;
    public static final int CLIP_ENTRY_ADDED_EVENT = 8;   
    public static final int NEW_CLIP_SAVED = 10;
    /**
     * MAIL_SEND_SUCCESS and MAIL_SEND_FAILED equal this offset plus 1 and 2; for both, the handler
     * reads arg1 as the clip id and obj as a fallback description.
     */
    public static final int MAIL_SEND_OFFSET = 100;
    public static final int MAIL_SEND_SUCCESS = 101; 
    public static final int MAIL_SEND_FAILED = 102;
	private static final String MYPREFS="DallevioPreferences";
	public static final int SIDEKICK_ANIMATION_OFFSET = 200;	
	/**
	 * Equals 203; on receipt the handler starts the share download of the current clip as an
	 * instant share.
	 */
	public static final int SIDEKICK_UIEVENT_ANIMATION_COMPLETED = SIDEKICK_ANIMATION_OFFSET +3;
	public static final int SIDEKICK_UIEVENT_DOWNLOAD_COMPLETED = SIDEKICK_ANIMATION_OFFSET +4;
	/**
	 * Assigned only in the instance constructor; createDateStringFromCliptime reads it.
	 */
	private static SideKickUtilities util; 
	private static String destinationID;
	//Max size to share. 20M bytes
    public static final int MAX_CLIP_SIZE_FOR_SHARE = 20 * 1024 * 1024;
    
    /**
     * Given to the media scanner for saved files; the email intent sets its own type.
     */
    private static final String CLIP_MIME_TYPE = "video/mp4";

    // Handles download progress, save, share and mail send events; ignored when no activity is shown.
    public static Handler m_mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// With no foreground activity the message is dropped whole, so no queue, dialog or
    		// status change happens for it.
    		if (SidekickActivity.getCurrentActivity() == null)
    		{
    			return;
    		}
    		switch (msg.what)
    		{
    			// Forwards arg1 to the download progress dialog as the progress value.
    			case 4:
    				theApp.getDialogHandler().updateClipDownloadingProgress(msg.arg1);
    				break;
    			case CLIP_DOWNLOAD_FAILED:
    			{
    				// A failed save-to-phone download only swaps the save dialog for an error and
    				// leaves the share queues as they are.
    				if (theApp.getDialogHandler().isSaveProgressDialogUp())
    				{
    					theApp.getDialogHandler().dismissSaveProgressAlertDialog();
    					theApp.getDialogHandler().triggerDownloadErrorDialog(getString(R.string.download_fail_save_msg));
    					break;
    				}
    				// Otherwise the current share is removed from both queues, so
    				// shareClipfromQueue will not pick it up again.
    				clipshareTable.remove(current_sharing_Clip_ID);
    				if (clipshareRetryTable.containsKey(current_sharing_Clip_ID))
    				{
    					clipshareRetryTable.remove(current_sharing_Clip_ID);
    				}
    				if (theApp.getDialogHandler().isShareProgressDialogUp())
    				{
    					theApp.getDialogHandler().dismissShareProgressDialog();
    					theApp.getDialogHandler().triggerDownloadErrorDialog(getString(R.string.download_fail_msg));
    				}
    				break;
    			}
    			case CLIP_SAVE_ERROR:
    				DialogHandler.setClipSaveError();
    				break;
    			case CLIP_ENTRY_ADDED_EVENT:
    				onNewClipUpdatedInClipList(msg.arg1, msg.arg2);
    				break;
    			case SHARE_RESIDENT_CLIP_REQUEST:
    				onShareClipRequest(msg.arg1, msg.arg2);
    				break;
    			case NEW_CLIP_SAVED:
    			{
    				Log.d("Bug_3238_log", "New clip created .Requesting clip info for clip Id  :- "+msg.arg1);
    				theApp.requestClipInfo(msg.arg1);
    				theApp.requestGetFrameSmallThumbnail(msg.arg1);
    				SidekickApp.getApplication().onNewClipSaved(msg.arg1);
    				break;
    			}
    			case MAIL_SEND_SUCCESS:
    			{
    				// The sent clip leaves both queues; the toast prefers the clip list
    				// description and falls back to obj when the clip is not found.
    				clipshareTable.remove(msg.arg1);
    				clipshareRetryTable.remove(msg.arg1);
    				ClipEntry entry = theApp.findClipFromId(msg.arg1);
    				String clipDesc = (String) msg.obj;
    				if (entry != null)
    				{
    					clipDesc = entry.getDescription();
    				}
    				String toastMsg = String.format(getString(R.string.share_success_toast), clipDesc);
    				Toast.makeText(SidekickApp.getApplication(), toastMsg, Toast.LENGTH_SHORT).show();
    				String notification_msg = String.format(getString(R.string.shared_to_msg), m_NowSharing_clip_desc, destinationID);
    				NotificationUtilities.createSideKickNotifications(getString(R.string.share_success), notification_msg, current_sharing_Clip_ID);
    				if (m_ClipSharingStatus != SHARE_STATUS_DOWNLOADING)
    				{
    					theApp.getDialogHandler().dismissShareProgressDialog();
    				}
    				// Success sets attribute value 2 on the current clip (failure sets 3), then
    				// removes the local copy and requests a fresh small thumbnail.
    				theApp.requestSetClipAttribute(current_sharing_Clip_ID, 2);
    				theApp.requestRemoveLocalClip(SHARE_CLIP_LOCATION);
    				theApp.requestGetFrameSmallThumbnail(current_sharing_Clip_ID);
    				break;
    			}
    			case MAIL_SEND_FAILED:
    			{
    				clipshareTable.remove(msg.arg1);
    				clipshareRetryTable.remove(msg.arg1);
    				ClipEntry entry = theApp.findClipFromId(msg.arg1);
    				String clipDesc = (String) msg.obj;
    				if (entry != null)
    				{
    					clipDesc = entry.getDescription();
    				}
    				String toastMsg = String.format(getString(R.string.share_fail_toast), clipDesc);
    				Toast.makeText(SidekickApp.getApplication(), toastMsg, Toast.LENGTH_SHORT).show();
    				String notification_msg = String.format(getString(R.string.share_fail), m_NowSharing_clip_desc, SHARE_SELECTED_CLIENT);
    				// Title and message are built from the same format and arguments, so the
    				// notification shows the same text twice.
    				String title = String.format(getString(R.string.share_fail), m_NowSharing_clip_desc, SHARE_SELECTED_CLIENT);
    				NotificationUtilities.createSideKickNotifications(title, notification_msg, current_sharing_Clip_ID);
    				theApp.requestSetClipAttribute(current_sharing_Clip_ID, 3);
    				theApp.requestRemoveLocalClip(SHARE_CLIP_LOCATION);
    				if (m_ClipSharingStatus != SHARE_STATUS_DOWNLOADING)
    				{
    					theApp.getDialogHandler().dismissShareProgressDialog();
    				}
    				theApp.getDialogHandler().showSharefailMessage(getString(R.string.share_problem), getString(R.string.share_failed_retry_txt));
    				break;
    			}
    			case SIDEKICK_UIEVENT_ANIMATION_COMPLETED:
    			{
    				downloadClipForSharing(current_sharing_Clip_ID, CLIP_TYPE_INSTANT_SHARE);
    				break;
    			}
    			case 1014:
    			{
    				// download finished
    				theApp.getDialogHandler().updateClipDownloadingProgress(100);
    				// Only a save-to-phone download has the save dialog up, so the temporary file
    				// is moved into place only then; a file already at the final path is deleted
    				// first, and the media scanner is told about the final path even if no
    				// temporary file was found.
    				if (theApp.getDialogHandler().isSaveProgressDialogUp())
    				{
    					theApp.getDialogHandler().dismissSaveProgressAlertDialog();
    					theApp.getDialogHandler().dismissSaveCancelAlertDialog();
    					if (saveFileName != null && tmpFileName != null)
    					{
    						// move the temporary download to its final name
    						File dest = new File(saveFileName);
    						File tmp = new File(tmpFileName);
    						if (tmp.exists())
    						{
    							if (dest.exists())
    							{
    								dest.delete();
    							}
    							tmp.renameTo(dest);
    						}
    						new MediaScannerNotifier(SidekickApp.getApplication().getApplicationContext(), saveFileName, CLIP_MIME_TYPE);
    					}
    				}
    				// Only a clip still queued for sharing is mailed: it uses the saved file when
    				// saveFileName is set, otherwise the path carried in obj.
    				if (clipshareTable.containsKey(current_sharing_Clip_ID))
    				{
    					theApp.getDialogHandler().dismissSharecancelDialog();
    					m_ClipSharingStatus = SHARE_STATUS_SENDING;
    					onDownloadComplete();
    					// Stored before the upload so that the later mail result can remove this
    					// local copy.
    					SHARE_CLIP_LOCATION = (String) msg.obj;
    					if (saveFileName != null)
    					{
    						uploadviaMail(saveFileName, theApp.email_clipshare_addresses);
    					}
    					else
    					{
    						uploadviaMail((String) msg.obj, theApp.email_clipshare_addresses);
    					}
    				}
    				break;
    			}
    			default:
    				break;
    		}
    	}
    };
               
    public ClipShareUtil()
	{
    	util = new SideKickUtilities() ;
	}
    
    /**
     * Returns true only when a network is active and the app also reports being connected; only
     * then are the clip id and type recorded and the add-email activity started. Without
     * connectivity it shows a dialog and changes no state.
     */
    private static boolean LaunchShareChooserDialog(int clipId,int clipType)
    {
    	boolean ret = false;
    	
        Log.d(TAG, "Starting ChooserActivity for sharing clip " + clipId);
        if (! checkConnectivity()) {

            theApp.getDialogHandler().triggerNoConnectivityDialog(getString(R.string.no_connectivity_msg), getString(R.string.no_connectivity_title));
            
        } else {
            current_sharing_Clip_ID = clipId;
            current_sharing_Clip_Type = clipType;
            
            // Clear the saving clip dialog if it's there.
            theApp.getDialogHandler().dismissShareProgressDialog();
            theApp.getDialogHandler().dismissSharecancelDialog();
           
            SidekickApp theApp = SidekickApp.getApplication();
            if (theApp.isConnected()) {

                DallevioActivityManager.getInstance().startAddEmailActivity(SidekickActivity.getCurrentActivity());
                ret = true;
            }
        }  // end of else for connectivity check
        
        return ret;
    }
    
    /**
     * Second step after LaunchShareChooserDialog: it records the chosen name and address, then
     * downloads the clip and type stored by that launch.
     */
    public void startSharing(String name, String address)
    {
        SHARE_SELECTED_CLIENT = name;
        destinationID = address;
        downloadClipForSharing(current_sharing_Clip_ID, current_sharing_Clip_Type);
        NotificationUtilities.cancelSideKickNotifications();
    }
    
    private static boolean uploadviaMail(String attachmentFileName, String receipientIDs,String accID,String accPW) 
    { 
        boolean ret = true;
        File clipFile = new File(attachmentFileName);
        
        
        NotificationUtilities.createDallevioVibraNotification(SidekickApp.getApplication().getApplicationContext());
        try {
            MailSender sender = new MailSender(accID, accPW, m_mHandler); 
            
            sender.setAttachmentFile(clipFile);
            sender.setClipId(current_sharing_Clip_ID);
            sender.setMailDetails(m_NowSharing_clip_desc, getString(R.string.share_body), receipientIDs);
            Thread sendMailThread = new Thread(sender);
            sendMailThread.start();   
            
        } catch (Exception e) {
        	theApp.requestRemoveLocalClip(SHARE_CLIP_LOCATION);
        	ret = false;
        }

        return ret;
    }
    
    /**
     * Hands the file to an email app through a system chooser instead of sending it itself, and
     * always returns true. It needs a current activity both for the strings and to start the
     * chooser; the subject includes the username only when that is non-empty.
     */
    private static boolean uploadviaMail(String attachmentFileName, String[] receipientIDs)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, receipientIDs);
        if(theApp.getUsername()!= null && theApp.getUsername().length() > 0)
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(SidekickActivity.getCurrentActivity().getString(R.string.share_subject), theApp.getUsername() ));
        }
        else
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, SidekickActivity.getCurrentActivity().getString(R.string.share_subject_nologin ));
        }
        Uri uri = Uri.parse("file://" + attachmentFileName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        SidekickActivity.getCurrentActivity().startActivity(Intent.createChooser(intent, "Send Email"));
        return true;
    } // uploadViaMail
    
    /**
     * Expects clipID to be found by findClipFromId. It builds the share description, clears
     * saveFileName so that completion attaches the downloaded path, requests the download named by
     * the share prefix and clip id, shows a progress dialog titled with the selected client, and
     * marks the status DOWNLOADING; it always returns true.
     */
    public static boolean downloadClipForSharing(int clipID, int clipType)
    {
    	boolean ret = true;
    	String sharePrefixName = getString(R.string.share_file_name_prefix);
    	ClipEntry currentClip = theApp.findClipFromId(clipID);
    	Log.d(TAG, "Downloading the clip for sharing"+clipID);
    	
        m_NowSharing_clip_desc = currentClip.getDescription() + " " +createDateStringFromCliptime(currentClip.getTime());
        
        Log.d("Bug_3238_log", "Requesting clip download  for clip Id  :- "+clipID);
        saveFileName = null;
        theApp.requestClipDownload(clipID,false,sharePrefixName,Integer.toString(clipID));
        
        resetClipPlay();
        String sharingStatusTitle = getString(R.string.sharing_msg) + " "+ SHARE_SELECTED_CLIENT;
        theApp.getDialogHandler().showClipSaveToPhoneProgressbarDlg(currentClip.getDescription() , FormatUtilities.formatIntoKB(currentClip.getSize()),sharingStatusTitle);
        m_ClipSharingStatus = SHARE_STATUS_DOWNLOADING;
       
        return ret;
    }
    
    /**
     * Opens the app's fixed-name preferences in private mode.
     */
    public static SharedPreferences  GetAppPreferences(Context context)
    {
    	int mode = Context.MODE_PRIVATE;
    	SharedPreferences preferences = context.getSharedPreferences(MYPREFS, mode);
    	return preferences;
    }
    
    private static String getString(int resId)
    {
    	return SidekickApp.getApplication().getString(resId);
    }
    
    public static void onDownloadComplete()
    {
    }
  
    private static void restartClipPlay()
    {
    }
    
    private static void resetClipPlay()
    {
    }
    
    /**
     * True only when an active network exists and reports itself connected.
     */
    private static boolean checkConnectivity()
    {
    	boolean ret = false;
        ConnectivityManager cm =
                (ConnectivityManager) SidekickApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
        	ret = true;
        }
        return ret;
    }
    
    /**
     * Takes the first entry in HashMap iteration order, which need not be insertion order when
     * several clips are queued. It refreshes device status, clears any download error dialog,
     * resets the status and launches the email step; it does nothing on an empty queue.
     */
    public static void shareClipfromQueue()
    {
    	if(clipshareTable.size() > 0)
    	{
    		Log.d(TAG, "shareClipfromQueue() ");
    		Map.Entry<Integer, Integer> entry = clipshareTable.entrySet().iterator().next();
    		theApp.requestUpdatedStatus();
    		theApp.getDialogHandler().dismissDownloadErrorDialog();
    		m_ClipSharingStatus = SHARE_STATUS_CLIP_ADDED;
    		LaunchShareChooserDialog(entry.getKey(),entry.getValue());
    	}
    }
    public static String getShareClipLocation()
    {
    	return SHARE_CLIP_LOCATION;
    }

	public static int getCurrentSharingClipID() {
		return current_sharing_Clip_ID;
	}

	public static String getShareSelectedClientName() {
		return SHARE_SELECTED_CLIENT;
	}

	public static String getNowSharingClipDescription() {
		return m_NowSharing_clip_desc;
	}

	public static boolean isClipDownloading() {
		return (m_ClipSharingStatus == SHARE_STATUS_DOWNLOADING);
	}
	public static void clearClipFromSharingQ(int clipID)
	{
		Log.d(TAG, "Clearing the clip from clipshareTable and clipshareRetryTable "+clipID);
		clipshareTable.remove(clipID);
		clipshareRetryTable.remove(clipID);
	}

	public static void retrySharing() 
	{
		
	}
	
	/**
	 * Drops the current clip from both queues and moves on to the next queued clip, if any.
	 */
	public void clearCurrentClipFromSharingQ()
	{
		Log.d(TAG, "Removing clip from clipshareTable "+current_sharing_Clip_ID);
		clipshareTable.remove(current_sharing_Clip_ID);
		clipshareRetryTable.remove(current_sharing_Clip_ID);
		shareClipfromQueue();
	}

	public boolean isAnySharePending() 
	{
		return (clipshareRetryTable.size() >0)||(clipshareTable.size()>0);
	}
	
	/**
	 * Records the addresses for a later mail, then checks that external storage is mounted and has
	 * room for the clip before choosing a download path.
	 */
	public void downloadclipToPhone(int ClipId, String[] addresses, boolean shareClip)
	{
	    theApp.email_clipshare_addresses = addresses;
	    ClipEntry entry = theApp.findClipFromId(ClipId);
	    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	    	String title = getString(R.string.clip_save_error);
	    	theApp.getDialogHandler().showInavalidSettingsMessage(title, getString(R.string.media_unmount_message));
	    }
	    else
	    {
	    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    	// Computed in long so that large cards do not overflow int: for example, 4096-byte
	    	// blocks × 1,000,000 free blocks = 4,096,000,000 bytes, which is beyond the int range.
	    	long bytesAvailable = (long) stat.getBlockSize() *(long) stat.getFreeBlocks();

			if (entry.getSize() > bytesAvailable)
			{
				String title = getString(R.string.clip_save_error);
				theApp.getDialogHandler().showInavalidSettingsMessage(title, getString(R.string.insufficient_sdcard_memory));
			}
			else
			{
				String sharePrefixName = getString(R.string.share_file_name_prefix)+"-"+Integer.toString(ClipId);
			    String sDesc;
			    // Descriptions longer than 50 characters are cut to their first 50 for the file
			    // name; for example, a 72-character description keeps characters 0 to 49.
			    if (entry.getDescription().length() > 50)
			    {
			    	sDesc = entry.getDescription().substring(0, 50);
			    }
			    else
			    {
			    	sDesc = entry.getDescription();
			    }
				// check if file already exists
			    saveFileName = theApp.HACK__requestClipDownload(ClipId, true,sharePrefixName, sDesc);
			    // The temporary path comes from the same arguments ("tmp" prefix, no description)
			    // as the download request issued below.
			    tmpFileName = theApp.HACK__requestClipDownload(ClipId, true,"tmp", null);
			    File f = new File(saveFileName);
				// A new file is downloaded to the temporary path behind a save dialog; an existing
				// file is either mailed at once (shareClip) or the user is asked about it through
				// the file-exists dialog.
				if(!f.exists())
				{
					Log.d("ClipShareUtil" ,"create file on SD card");
					// The download goes into the temporary path tmpFileName.
					theApp.requestClipDownload(ClipId,true,"tmp",null);
					theApp.getDialogHandler().showClipSaveToPhoneProgressbarDlg(entry.getDescription(), FormatUtilities.formatIntoKB(entry.getSize()), getString(R.string.saving_msg));
				}
				else
				{
					if(shareClip)
					{
						// No download, so no temporary file.
						tmpFileName = null;
						uploadviaMail(f.getAbsolutePath(), theApp.email_clipshare_addresses);
					}
					else
					{
						theApp.getDialogHandler().showFileExistsDialog(ClipId, true,sharePrefixName, entry);
					}
					
				}
			}
	    }
	}
	public static void clearSharingQueue() {
		clipshareTable.clear();
	    clipshareRetryTable.clear();
		
	}

	/**
	 * Maps clip id to clip type for pending shares; onShareClipRequest clears it before each put,
	 * so that path leaves at most one entry.
	 */
	static HashMap<Integer, Integer> clipshareTable = new HashMap<Integer, Integer>();
	/**
	 * Cleared and checked together with clipshareTable wherever a share finishes, fails or is
	 * cancelled.
	 */
	static HashMap<Integer, Integer> clipshareRetryTable = new HashMap<Integer, Integer>();
	
	/**
	 * For an instant share, the share request is posted to the handler to start 5 seconds later.
	 */
	private static void onNewClipUpdatedInClipList(int clip_ID, int clip_Type) {
		
		Log.d("Bug_3231_log", "New clip Added to the clip list .Clip Id :- "+clip_ID);
		Log.d(TAG,"onNewClipUpdatedInClipList() :-"+clip_ID);
		int new_Clip_ID = clip_ID;
		// Marks the clip as saved; non-share instant clips restart playback, and instant share
		// clips get a delayed SHARE_RESIDENT_CLIP_REQUEST carrying the same id and type.
		DialogHandler.setClipSaved(new_Clip_ID);
        theApp.findClipFromId(new_Clip_ID);
        
        if(clip_Type == CLIP_TYPE_INSTANT_NONSHARE) {
            restartClipPlay();
        }
		if(clip_Type == CLIP_TYPE_INSTANT_SHARE)
		{
        	m_mHandler.sendMessageDelayed(m_mHandler.obtainMessage(SHARE_RESIDENT_CLIP_REQUEST, clip_ID, clip_Type), 5000);
		}
  	}
	/**
	 * Share types replace both queues with this one clip and launch it at once; other types only
	 * re-launch the existing queue, and only while a download is in progress. The type is recorded
	 * in either case.
	 */
	private static void onShareClipRequest(int clip_ID, int clip_Type) {
        
        Log.d(TAG,"onShareClipRequest() :-"+clip_ID);
        current_sharing_Clip_Type = clip_Type;
        if(current_sharing_Clip_Type == CLIP_TYPE_INSTANT_SHARE || current_sharing_Clip_Type == CLIP_TYPE_RESIDENT_SHARE)
        {
        	clipshareTable.clear();
            clipshareRetryTable.clear();
            clipshareTable.put(clip_ID, clip_Type);
            shareClipfromQueue();
        }
        else
        {
        	if(m_ClipSharingStatus == SHARE_STATUS_DOWNLOADING) {
            if(clipshareTable.size() > 0 || clipshareRetryTable.size() > 0)
            {
            	shareClipfromQueue();
            }
            }
        }
	}
	/**
	 * Clip time in seconds is turned into milliseconds (1,000 s → 1,000,000 ms) and formatted with
	 * the default zone's raw offset, which excludes daylight saving, using a space as the
	 * separator.
	 */
	private static String createDateStringFromCliptime(long clipTime) {
		long recordedTime = clipTime * 1000;
        Calendar now = Calendar.getInstance();
        TimeZone tz = now.getTimeZone();
        
		String date = util.getTODFromElapsedSeconds(recordedTime,tz.getRawOffset()," ");
		return date;
	}
}
