/*
 * Keeps the headset's reported state and its clip list in one shared object, reached through
 * getInstance. Status arrives as name/value pairs through setInfoItem: version and serial strings
 * are stored as given, two fields are parsed as decimal, and the rest as hex into int fields,
 * which getters and bit tests such as isRecording then read. The clip list stays sorted by
 * ClipEntry's ordering. Entries are added or updated one at a time, removed by ID or all at once,
 * or brought in line with a full reported list by bulkUpdateList. Clip-list methods synchronize on
 * the instance.
 */
package com.dallevio.looxcieapp.android.channel;

import android.util.Log;

import com.dallevio.looxcieapp.android.ClipEntry;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.util.NameValuePair;
import com.dallevio.looxcieapp.android.util.NotificationUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Singleton class HeadsetStatus
 *
 * holds Headset related info and the list of clips reported by the headset.
 */
public class HeadsetStatus extends NameValuePair implements Cloneable {
	private static final String STATUS_HEADSET_BT_VER = "BT_VER";
	private static final String STATUS_HEADSET_HW_VER = "HW_VER";
	private static final String STATUS_HEADSET_SW_VER = "SW_VER";
	private static final String STATUS_HEADSET_SERIAL_NUM = "SERIAL_NUM";
	private static final String STATUS_BATTERY = "BATTERY";
	private static final String STATUS_STORAGE = "STORAGE";
	private static final String STATUS_CARDSIZE = "CARDSIZE";
	private static final String STATUS_TEMP = "TEMP";
	private static final String STATUS_USEDCLIPSPACE = "USEDCLIPSPACE";
	private static final String STATUS_MISCSTATUS = "STATUS";
	private static final String STATUS_NUMCLIPS = "CLIPS";
	private static final String STATUS_SECONDSCOUNTER = "COUNTER";
	private static final String STATUS_OLDESTTIMESTAMP = "OLDESTTIMESTAMP";
	private static final String STATUS_ZOOMLEVEL = "ZOOM";
	private static final String STATUS_USEDCBSPACE = "USEDCBSPACE";
	private static final String STATUS_VIDEOQUALITY = "VIDEOQUALITY";
	private static final String STATUS_DEVICEMODE = "DEVICEMODE";
	private static final String STATUS_LIGHTMODE = "LIGHTMODE";
	private static final String STATUS_CAMONTIME = "CAMONTIME";
	private static final String STATUS_MAXCLIPTIME = "MAXCLIPTIME";
	private static final String STATUS_CLIPMINSLEFT = "CLIPMINSLEFT";
	private static final String STATUS_LIVE = "Live";
	private static final String POSITIVE_TEST_YES = "YES";
	
  public static final int LIGHTMODE_AUTO = 1;
  public static final int LIGHTMODE_SUNNY = 2;
  public static final int LIGHTMODE_CLOUDY = 3;
  public static final int LIGHTMODE_HOME = 4;
  public static final int LIGHTMODE_OFFICE = 5;
  public static final int LIGHTMODE_NIGHT = 6;

  /**
   * Static, so one value is shared by the singleton and by any object from newInstance.
   */
  public static boolean liveSupported = true;
  
  // ----------------------- singleton data -------------------------------------    
	private static HeadsetStatus instance = new HeadsetStatus();
	private int storage = -1;       // -1 means not yet reported
	private int temprature = -1;    //
	private int sdcardSize = -1;    //
	
	private ArrayList<ClipEntry> clipArray = new ArrayList<ClipEntry>();
	private boolean isClipListDirty = false;          // is the clip list from dallevio fetched or is it empty?
	/**
	 * Set only by initializeStatus.
	 */
	private boolean fInitialized = false;
	
	// ----------------------------------- physical attributes and state
	private String serialnum;
    private String btVersion;
    private String hwVersion;
    private String swVersion;
    private int battery;
    private int usedClipSpace;
    private int miscStatus;
    private int numClips;
    private int secondsCounter;
    private int oldestTimeStamp;
    private int zoomLevel;
    private int usedCBSpace;
    private int videoQuality;
    private int deviceMode;
    private int lightMode;
    private int camOnTime;
    private int camOnDelta;
    private int maxClipTime;
    private int clipMinLeft;

	// ------------------------Camera Stuff
	private int numOfClipsToShare;

	/**
     * Constructor
     */
    private HeadsetStatus() { }

    //"Singleton" instance creation/management
    public static HeadsetStatus getInstance() {
    	// Recreates the object after dispose, so callers holding the old reference keep seeing the
    	// old state.
    	if (instance == null) {
    		instance = new HeadsetStatus();	
    	}
    	return instance;
    }
     
    public void dispose() {
    	instance = null;
    }
     
    /**
     * Returns a separate object that does not share instance fields with the singleton.
     */
    public static HeadsetStatus newInstance() {
    	return new HeadsetStatus();
    }
    

    // ------------------------finders setters, getters-----------------------------
	public synchronized  ClipEntry findClipFromId(int clipid) {
		// The first entry whose ID matches wins; element is reset to null on every miss, so null
		// means no match.
		ClipEntry element = null;
		for (ClipEntry element1 : clipArray) {
			element = element1;
			if (clipid == element1.getID()) {
				break;
			}
			else {
				element = null;
			}
		}
		return element;
	}
	
	public synchronized String getClipDescFromId(int clipId) {
		ClipEntry element = null;
		for (ClipEntry element1 : clipArray) {
			element = element1;
			if (clipId == element1.getID()) {
				break;
			}
			else {
				element = null;
			}
		}
		// An unknown ID gives an empty string, not null.
		return element == null ? "" : element.getDescription();
	}
	
	
	public synchronized ClipEntry findClipFromPos(int position) throws Exception {
		// Indexes at or beyond the size throw the nested HeadsetStatus.Exception; a negative index
		// is passed to ArrayList.get.
		if (clipArray.size() > position) {
			ClipEntry element = clipArray.get(position);
			return element;
		} else {
			throw new Exception("findClipFromPos(" + position + ")");
		}
	}	

    public synchronized void addClipEntry(ClipEntry clipEntry) {
    	ClipEntry element = findClipFromId(clipEntry.getID());
    	if (null != element) {
    		element.update(clipEntry);
    		LOG.D("Updating Clip [" + Integer.toString(element.getID()) + "]");
    		NotificationUtilities.onDallevioClipUpadted(clipEntry.getID());
    	} else {
            // use the properties of binarySearch to give the correct insertion point
            int insertionPoint = Collections.binarySearch(clipArray, clipEntry);
            try {
                clipArray.add(-insertionPoint - 1, clipEntry);
        		LOG.D("Added Clip [" + Integer.toString(clipEntry.getID()) + "]");
            } catch (IndexOutOfBoundsException e) {
            }
    	}
    }

    /**
     * Returns the internal list itself, not a copy, so later changes here show through to the
     * caller.
     */
    public synchronized ArrayList<ClipEntry> getClipArray() {
    	return clipArray;
    }
    
    public synchronized void removeClipEntry(int clipId) {
    	// 0xFFFF removes all clips
    	if (clipId != 65535) {
			for (ClipEntry element : clipArray) {
				if (clipId == element.getID()) {
					if (clipArray.remove(element)) {
						LOG.D("Removing Clip [" + Integer.toString(element.getID()) + "]");
					}
					// Leaving the for-each at once after removing keeps the iterator from being
					// used on the changed list.
					break;
				}
			}
    	}
    	else {
    		clipArray.clear(); 
			LOG.D("Removing all Clip");
    	}    		
    }
    
    public void setClipListDirty(boolean isDirty) {
    	isClipListDirty = isDirty;
    }
    
    public boolean getClipListDirty() {
    	return isClipListDirty;
    }

    public void clearClipList() {
    	// Clears only when the list was marked dirty, then clears the mark.
    	if (isClipListDirty)
    	{
    		removeAllClips();
    		setClipListDirty(false);
        }
    }
    
    public synchronized void removeAllClips() {
    	clipArray.clear(); 
    }

    private void bulkUpdateList(String clipList) {  // clipList holds hex clip ids as name/value pairs
    	LOG.D("HeadsetStatus::bulkUpdateList()");

    	class ParseClipList extends NameValuePair {

		private ArrayList<Integer> localList = new ArrayList<Integer>();

		public ParseClipList() {
				super();
		}
			
		@Override
		public synchronized  void setInfoItem(String tag, String val) {
				try {
					final int hexRadix = 16;
					int newClipId = Integer.parseInt( val, hexRadix);
					ClipEntry clipEntry = new ClipEntry(newClipId);
					addClipEntry(clipEntry);
					localList.add(newClipId);
				}
				catch (NumberFormatException e) {
					Log.e(e.toString(),"HeadsetStatus::bulkUpdateList::setInfoItem()");
				}
	    	}
	    	
			private boolean existsLocal(int clipId) {

				boolean ret = false;
				
				for (Integer element : localList) {	
					int localId = element.intValue();
					if (localId == clipId)
					{
						ret = true;
						break;
					}
				}				
				
				return ret;
			}
			
			/**
			 * Removes clips whose IDs were not in the parsed list; the break after one removal
			 * keeps the loop from going on over the changed list, so at most one clip goes per
			 * call.
			 */
			public synchronized void RemoveObsoleteClips() {

					for (ClipEntry element : clipArray)
					{
						if (null == element) continue; 
						
						int clipId = element.getID();
						if (!existsLocal(clipId))
						{
							LOG.D("Removing Clip [" + Integer.toString(clipId) + "]");
							removeClipEntry(clipId);
							break;
						}				
					}
				}
			}
		
		// parse is given the whole string; the overridden setInfoItem above adds each value that
		// reaches it, and only then are obsolete clips removed.
		ParseClipList pcl = new ParseClipList();
		pcl.parse(clipList);
		pcl.RemoveObsoleteClips();
    }
    
    public boolean isInitialized() {
    	return fInitialized;
    }
  
    // ------------------------Protocol helpers-----------------------------
    public void initializeStatus() {
    	fInitialized = true;
		LOG.D("Channel Initialized");
    }
    
    
	public boolean isRecording() {
		int recording = 0x01;
		// miscStatus is a bit set: 0x09 makes isRecording and isCharging true and the other tests
		// false.
		return (0 !=  (miscStatus & recording));
	}
	
	public boolean isPlayingLive() {
		int playing = 0x02;
		return (0 !=  (miscStatus & playing));		
	}
	
	public boolean isViewfinderPreview() {
		int viewfinderPreview = 0x04;
		return (0 !=  (miscStatus & viewfinderPreview));		
	}
	
	public boolean isCharging() {
		int charging = 0x08;
		return (0 !=  (miscStatus & charging));
	}
	
	public boolean isSavingClip() {
		int savingClip = 0x10;
		return (0 !=  (miscStatus & savingClip));
	}
	
	public boolean isMassStorageConnected() {
		int massstorage = 0x20;
		return (0 !=  (miscStatus & massstorage));
	}
	
	public boolean isArchiveMode() {
		int archiveMode = 0x40;
		return (0 !=  (miscStatus & archiveMode));
	}
	
	public boolean isCamcorderMode() {
		int camcorderMode = 0x80;
		return (0 !=  (miscStatus & camcorderMode));
	}
	
	public boolean hasSDCard() {
		// Bit 0 of storage marks a card and the bits above hold the class: 0x0B gives a card of
		// class 5. While storage is still -1, -1 & 1 is 1 and -1 >> 1 is -1.
		return (0 !=  (storage & 0x1));
	}
	
	public int SDCardClass(){
		return (storage >>1);
	}
	
	public int getStorage(){
		return storage;
	}
	
	public int getTemprature(){
		return temprature;
	}
	
	public int getSDCardSize(){
		return sdcardSize;
	}
	
	
	public boolean isPlaying() {
		return isPlayingLive() || isViewfinderPreview();
	}

	public int numClipsAvailable() {
		return numClips;
	}
    
	public int getBattery() {
		return battery;
	}
	
	public int getUsedClipSpace() {
		return usedClipSpace;
	}

	public int getUsedCBSpace() {
		return usedCBSpace;
	}

	public int getSecondsCounter() {
		return secondsCounter;
	}

	public int getOldestTimestamp() {
		return oldestTimeStamp;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getLightMode() {
		return lightMode;
	}

	public int getCamOnTime() {
		// camOnDelta counts incrementCamOn calls since the last CAMONTIME report: 60 plus 5 calls
		// gives 65, and a value of 0 or less gives 0.
		return (camOnTime > 0 ? camOnTime + camOnDelta : 0);
	}

	public int getClipMinsLeft() {
		return (clipMinLeft > 0 ? clipMinLeft : 0);
	}
	
	public int getmaxClipTime() {
		// Falls back to 30 while no positive value has been reported.
		return (maxClipTime > 0 ? maxClipTime : 30);
	}
    
	public String getHeadsetBTVersion() {
		return btVersion;
	}

	public String getHeadsetHWVersion() {
		return hwVersion;
	}

	public String getHeadsetSWVersion() {
		return swVersion;
	}

	public String getHeadsetSerialNum() {
		return serialnum;
	}

	public int getVideoQuality() {
		return videoQuality;
	}
    
	public int getDeviceMode() {
		return deviceMode;
	}

	public int getClipMinLeft() {
		return clipMinLeft;
	}

	public void incrementCamOn() {
		camOnDelta++;			
	}
    
	@Override
	public void setInfoItem(String name, String val ) {
		// Names are matched exactly with contentEquals except TEMP and CARDSIZE below, which use
		// contains.
		if (name.contentEquals(STATUS_HEADSET_BT_VER))
		{
			btVersion = val;
		}
    	else if (name.contentEquals(STATUS_HEADSET_HW_VER))
    	{
    		hwVersion = val;
    	}
    	else if (name.contentEquals(STATUS_HEADSET_SW_VER)) 
    	{
    		swVersion = val;
    	} 
    	
    	
    	else if (name.contentEquals(STATUS_VIDEOQUALITY))
    	{
    		// Decimal, unlike the hex branch; a NumberFormatException from here is not caught in
    		// this method.
    		videoQuality = new Integer(val);
    	}
    	else if (name.contentEquals(STATUS_DEVICEMODE)) {
    		deviceMode = new Integer(val);
    	}
    	else if (name.contentEquals(STATUS_HEADSET_SERIAL_NUM)) {
    		serialnum = val;
    	}
    	else if (name.contentEquals(STATUS_LIVE)) {
    		liveSupported = val.equalsIgnoreCase(POSITIVE_TEST_YES);
    	}
    	else {
    		
    		final int hexRadix = 16; 
    		int lval = 0;
			try {
				lval = Integer.parseInt(val, hexRadix);
			}
			catch (NumberFormatException e) {
				LOG.D("HeadsetStatus::setInfoItem() -- Invalid value: " + name + "=" + val);
				// A bad hex value returns before any field changes, so earlier values stay.
				return;
			}
    			    		
    		// Hex value, so "BATTERY"="5A" stores 90.
    		if (name.contentEquals(STATUS_BATTERY))
    		{
    			battery = lval;
    		}
    		else if (name.contentEquals(STATUS_USEDCLIPSPACE)) 
    		{
    			usedClipSpace = lval;
    		}
    		else if (name.contentEquals(STATUS_MISCSTATUS)) 
    		{
    			miscStatus = lval;
    		}
    		else if (name.contentEquals(STATUS_NUMCLIPS)) 
    		{
    			numClips = lval;
    		}
    		else if (name.contentEquals(STATUS_SECONDSCOUNTER)) 
    		{
    			secondsCounter = lval;
    		}
    		else if (name.contentEquals(STATUS_OLDESTTIMESTAMP)) 
    		{
    			oldestTimeStamp = lval;
    		}
    		else if (name.contentEquals(STATUS_ZOOMLEVEL))
    		{
    			zoomLevel = lval;
    		}
    		else if (name.contentEquals(STATUS_USEDCBSPACE))
    		{
    			usedCBSpace = lval;
    		}
    		else if (name.contentEquals(STATUS_LIGHTMODE))
    		{
    			lightMode = lval;
    		}
    		else if (name.contentEquals(STATUS_CAMONTIME))
    		{
    			camOnTime = lval;
    			// A fresh report restarts the local increments on top of it.
    			camOnDelta = 0;
    		}
    		else if (name.contentEquals(STATUS_CLIPMINSLEFT)) {
    			clipMinLeft = lval;
    		}
    		else if (name.contentEquals(STATUS_MAXCLIPTIME)) {
    			maxClipTime = lval;
    		}
    		else if (name.contentEquals(STATUS_STORAGE)) {
                Log.d("HeadsetStatus", "HeadsetStatus. storage - "+lval);
    			storage = lval;
    		}
    		else if (name.contains(STATUS_TEMP)) {
    			temprature = lval;
    		}
    		else if (name.contains(STATUS_CARDSIZE)) {
    			sdcardSize = lval;
    		}
    		else {	
    			LOG.D("Invalid Tag: " + name);
    		}    	
    	}
	}


	/**
	 * Inner class that shadows java.lang.Exception inside HeadsetStatus, so findClipFromPos
	 * declares and throws this type.
	 */
	public class Exception extends ChannelException {
		private static final long serialVersionUID = 1L;

		public Exception(String string) {
			super(string);
		}
	}

	public void setNumOfSharableClips(int sharableClipNum) {
		LOG.D("HeadsetStatus::setNumOfSharableClips(" + sharableClipNum + ")");
		numOfClipsToShare = sharableClipNum;
		
	}
	public void resetNumShareableClips(){
		setNumOfSharableClips(0);
	}
	public int getNumOfSharableClips() {
		return numOfClipsToShare;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// If CloneNotSupportedException is thrown, null is returned.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}

	
}
