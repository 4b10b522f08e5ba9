/*
 * Holds one viewer channel's state, such as names, mic mute, active and released flags, stream
 * ids, replay details, channel type and broadcaster mute state, so it can travel between Android
 * components as a Parcelable or by Java serialization. writeToParcel and readFromParcel must
 * handle the fields in exactly the same order, since a parcel has no field names. Booleans go
 * through one-element arrays. channelType starts as FRIENDS_CHANNEL, and its setter accepts only
 * the friends or public channel type.
 */
package com.dallevio.looxcieapp.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * POJO type for storing Viewer channel states
 */
public class ViewerInfo implements Parcelable, Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3757717311208118816L;
	private boolean micMute, active, isReleased;
	private String username, chatBuffer, streamID, streamURI, uniqueID, replayDuration, replayDate, displayusername, broadcasttitle;
	/**
	 * The channelType initializer runs before any constructor body, so the parcel constructor then
	 * overwrites it with the stored value.
	 */
	private int type, replayLength, channelType = StreamingInfo.FRIENDS_CHANNEL,broadcasterMuteUnmuteState;
	
	/**
	 * Leaves strings null and numbers zero, except channelType.
	 */
	public ViewerInfo(){
		
	}
	/**
	 * Used only by CREATOR to rebuild an instance from a parcel.
	 */
	private ViewerInfo(Parcel in){
		readFromParcel(in);
	}
	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(username);
		// Three separate one-element arrays; the reader must read three arrays in this order.
		dest.writeBooleanArray(new boolean[] { micMute });
		dest.writeBooleanArray(new boolean[] { active });
		dest.writeBooleanArray(new boolean[] { isReleased });
		dest.writeString(chatBuffer);
		dest.writeInt(type);
		dest.writeString(streamID);
		dest.writeString(streamURI);
		dest.writeString(uniqueID);
		dest.writeString(replayDuration);
		dest.writeString(replayDate);
		dest.writeInt(replayLength);
		dest.writeString(displayusername);
		dest.writeString(broadcasttitle);
		dest.writeInt(channelType);
		dest.writeInt(broadcasterMuteUnmuteState);
	}

	/**
	 * Mirrors writeToParcel step by step; a new field must be added at the same position in both
	 * methods.
	 */
	void readFromParcel(Parcel in) {
		username = in.readString();
		// One array is reused for all three reads; its length must match the written length of 1.
		boolean[] boolArray = new boolean[1];
		in.readBooleanArray(boolArray);
		micMute = boolArray[0];
		in.readBooleanArray(boolArray);
		active = boolArray[0];
		in.readBooleanArray(boolArray);
		isReleased = boolArray[0];
		chatBuffer = in.readString();
		type = in.readInt();
		streamID = in.readString();
		streamURI = in.readString();
		uniqueID = in.readString();
		replayDuration = in.readString();
		replayDate = in.readString();
		replayLength = in.readInt();
		displayusername=in.readString();
		broadcasttitle=in.readString();
		channelType = in.readInt();
		broadcasterMuteUnmuteState = in.readInt();
	}

	/**
	 * Android looks up this static field by the name CREATOR when unparceling.
	 */
	public static final Parcelable.Creator<ViewerInfo> CREATOR = new Parcelable.Creator<ViewerInfo>() {
		public ViewerInfo createFromParcel(Parcel in) {
			return new ViewerInfo(in);
		}

		public ViewerInfo[] newArray(int size) {
			return new ViewerInfo[size];
		}
	};

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getDisplayUsername() {
		return displayusername;
	}
	public void setDisplayUsername(String username) {
		this.displayusername = username;
	}
	
	public String getBroadcastTitle() {
		return broadcasttitle;
	}
	public void setBroadcastTitle(String username) {
		this.broadcasttitle = username;
	}
	
	
	public boolean isMicMute() {
		return micMute;
	}
	public void setMicMute(boolean micMute) {
		this.micMute = micMute;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public void setUniqueID(String id){
		this.uniqueID = id;
	}
	public String getUniqueID(){
		return this.uniqueID;
	}
	public void setReplayDuration(String value){
		this.replayDuration = value;
	}
	public String getReplayDuration() {
		return this.replayDuration;
	}
	public void setReplayDate(String value) {
		this.replayDate=value;
	}		
	public String getReplayDate() {
		return this.replayDate;
	}
	public void setReplayLength(int value){
		replayLength = value;
	}
	public int getReplayLength(){
		return replayLength;
	}
    /**
     * Any other value leaves channelType unchanged and returns false; for example, passing
     * PUBLIC_CHANNEL stores it and returns true.
     */
    public boolean setChannelType(int type){
        if(type == StreamingInfo.FRIENDS_CHANNEL || type == StreamingInfo.PUBLIC_CHANNEL)
            channelType = type;
        else
            return false;
        return true;
    }
    public int getChannelType(){
        return channelType;
    }
	
	// Broadcaster mic mute unmute state
	public void setBroadcasterMuteUnmuteState(int value){
		this.broadcasterMuteUnmuteState = value;
	}
	public int getBroadcasterMuteUnmuteState(){
		return this.broadcasterMuteUnmuteState;
	}
}
