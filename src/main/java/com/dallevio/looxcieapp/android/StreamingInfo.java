/*
 * Holds the state of one broadcast session: flags, viewer names, Viewer objects, chat text, start
 * time, stream identity and channel type. It carries that state between Android components as a
 * Parcel or through Java serialization. A Parcel has no field names, so writeToParcel and
 * readFromParcel must handle fields in exactly the same order. CREATOR routes unparceling through
 * the private Parcel constructor into readFromParcel. The two viewer collections are separate:
 * viewerList is a plain list of names, while watchList holds Viewer objects that are looked up by
 * username and counted by watching state.
 */
package com.dallevio.looxcieapp.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.Viewer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StreamingInfo implements Parcelable, Serializable{
	/**
	 * Only FRIENDS_CHANNEL and PUBLIC_CHANNEL are accepted by setBCChannelType; any other value is
	 * stored as UNKNOWN_CHANNEL.
	 */
	static public int FRIENDS_CHANNEL = 10;
	static public int PUBLIC_CHANNEL = 11;
	static public int UNKNOWN_CHANNEL = -1;
    private static final long serialVersionUID = 3757717311208118816L;
    /**
     * Names may repeat here, and remove deletes only the first equal entry.
     */
    private ArrayList<String> viewerList = new ArrayList<String>();
    /**
     * Set membership depends on Viewer's equals and hashCode, which addWatchList relies on to
     * replace an existing entry.
     */
    private Set<Viewer> watchList = new HashSet<Viewer>();
    private String chatBuffer;
    /**
     * Milliseconds since the epoch, set by startClock; it stays 0 until then unless it is restored
     * from a Parcel.
     */
    private long clockStart;
    private String streamID;
    private String streamURI;
    private String title;
    /**
     * Holds FRIENDS_CHANNEL, PUBLIC_CHANNEL or UNKNOWN_CHANNEL once set through setBCChannelType;
     * it is 0 before any such call or Parcel read.
     */
    private int bcChannelType;
    /**
     * Broadcast Start Up Value
     */
    private String mBroadcastToken;
    private boolean micMute;
    private boolean broadcasting;
    private boolean isReleased;
    private String pb_channel_name;
    
    
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with readFromParcel, which reads each value back in this same
        // sequence, so adding or moving a field means changing both methods together.
        dest.writeString(mBroadcastToken);
        // Each flag goes out as a one-element boolean array; the reader reuses a one-element
        // buffer, so the length must stay 1 on both sides.
        dest.writeBooleanArray(new boolean[]{micMute});
        dest.writeBooleanArray(new boolean[]{broadcasting});
        dest.writeBooleanArray(new boolean[]{isReleased});
        dest.writeStringList(viewerList);
        
        // The set is copied into an array because Parcel writes arrays of Parcelables, not sets;
        // the element order follows HashSet iteration and carries no meaning.
        Viewer[] watchListArray = new Viewer[watchList.size()];
        watchList.toArray(watchListArray);
        dest.writeParcelableArray(watchListArray, 1);
        
        dest.writeString(chatBuffer);
        dest.writeLong(clockStart);
        dest.writeString(streamID);
        dest.writeString(streamURI);
        dest.writeString(title);
        dest.writeInt(bcChannelType);
	}
	
	public static final Parcelable.Creator<StreamingInfo> CREATOR = new Parcelable.Creator<StreamingInfo>() {  
        public StreamingInfo createFromParcel(Parcel in) {  
            return new StreamingInfo(in);  
    }  
    
        public StreamingInfo[] newArray(int size) {  
            return new StreamingInfo[size];  
    }  
	};
    
    public StreamingInfo() {
    }
    
    private StreamingInfo(Parcel in) {
    	readFromParcel(in);
    }
    
    /**
     * Builds the collections as new instances rather than appending to existing ones, so calling
     * this on an already filled object replaces its viewers instead of merging them.
     */
    void readFromParcel(Parcel in) {
        mBroadcastToken = in.readString();
        // One buffer is reused for all three flags; each read overwrites index 0 before it is
        // copied into its field.
        boolean[] tempBoolean = new boolean[1];
        in.readBooleanArray(tempBoolean);
        micMute = tempBoolean[0];
        in.readBooleanArray(tempBoolean);
        broadcasting = tempBoolean[0];
        in.readBooleanArray(tempBoolean);
        isReleased = tempBoolean[0];
        viewerList = new ArrayList<String>();
        in.readStringList(viewerList);
        watchList = new HashSet<Viewer>();
        // Viewer's class loader is passed so the elements can be instantiated; each is then cast
        // back and added, so entries equal under Viewer equality collapse into one.
        Parcelable[] tmpArray = in.readParcelableArray(Viewer.class.getClassLoader());
        for(Parcelable item : tmpArray) {
        	watchList.add((Viewer)item);
        }
        chatBuffer = in.readString();
        clockStart = in.readLong();
        streamID = in.readString();
        streamURI = in.readString();
        title = in.readString();
        bcChannelType = in.readInt();
    }

    /**
     * @return the MBroadcastToken
     */
    public String getmBroadcastToken() {
        return mBroadcastToken;
    }

    /**
     * @param broadcastToken the MBroadcastToken to set
     */
    public void setmBroadcastToken(String broadcastToken) {
        mBroadcastToken = broadcastToken;
    }

    /**
     * Appends without checking for duplicates, so the same name can be listed twice.
     */
    public void addViewer(String username) {
        viewerList.add(username);
    }

    public boolean isMicMute() {
        return micMute;
    }

    public void setMicMute(boolean micMute) {
        this.micMute = micMute;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public void setBroadcasting(boolean broadcasting) {
        this.broadcasting = broadcasting;
    }

    public void removeViewer(String username) {
        viewerList.remove(username);
    }
    
    public void addWatchList(Viewer viewer) {
    	// HashSet.add leaves an existing equal element in place, so the old entry is removed first
    	// to make the new instance, with its current state, the one that is kept.
    	watchList.remove(viewer);
        watchList.add(viewer);
    }
    /**
     * Linear scan matching on username; returns the first match in set iteration order, or null
     * when no Viewer has that name.
     */
    public Viewer getViewer(String name) {
    	for(Viewer item : watchList) {
    		if(item.getUsername().equals(name)) {
    			return item;
    		}
    	}
    	return null;
    }
    
    public void removeWatchList(Viewer viewer) {
        watchList.remove(viewer);
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter this object's state.
     */
    public Set<Viewer> getWatchList() {
    	return watchList;
    }
    
    /**
     * Counts only Viewers whose isWatching is true, so it can be lower than the watch list size;
     * it returns 0 for an empty set.
     */
    public int getOnlineCount() {
        int count = 0;
    	for(Viewer item : watchList) {
    		if(item.isWatching()) {
    			count++;
    		}
    	}
        return count;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public void setReleased(boolean isReleased) {
        this.isReleased = isReleased;
    }

    public String getChatBuffer() {
        return chatBuffer;
    }

    public void setChatBuffer(String chatBuffer) {
        this.chatBuffer = chatBuffer;
    }

    /**
     * Like getWatchList, returns the backing list itself.
     */
    public ArrayList<String> getViewerList() {
        return viewerList;
    }
    
    public void startClock() {
        clockStart = System.currentTimeMillis();
    }

    public long getStartTime() {
        return clockStart;
    }

    /**
     * Works on the same viewerList as removeViewer and addViewer, so a name added by either pair
     * is removed by either pair.
     */
    public void removeNonDallevioViewer(String viewer) {
        viewerList.remove(viewer);        
    }

    public void addNonDallevioViewer(String viewer) {
        viewerList.add(viewer);
    }

	public String getStreamID() {
		return streamID;
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}

	public String getStreamURI() {
		return streamURI;
	}

	public void setStreamURI(String streamURI) {
		this.streamURI = streamURI;
	}

	public String getStreamTitle() {
		return title;
	}

	public void setStreamTitle(String streamTitle) {
		this.title = streamTitle;
	}

	/**
	 * Example: 10 is stored and returns true; 5 stores -1 (UNKNOWN_CHANNEL) and returns false,
	 * overwriting any earlier valid type.
	 */
	public boolean setBCChannelType(int channel) {
		boolean ret = false;
		if (channel == FRIENDS_CHANNEL || channel == PUBLIC_CHANNEL) {
			bcChannelType = channel;
			ret = true;
		} else {
			bcChannelType = UNKNOWN_CHANNEL;
		}
		return ret;
	}

	public int getBCChannelType() {
		return bcChannelType;
	}
}
