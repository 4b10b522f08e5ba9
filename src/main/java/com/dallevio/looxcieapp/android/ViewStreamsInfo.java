/*
 * Carries one stream's ID, URI, user names, title, access type and state, and can be passed
 * through an Android Parcel or through Java serialization. Both public constructors fill unset
 * strings with empty strings and start in the ACTIVE state. CREATOR rebuilds an instance through
 * the private Parcel constructor, which reads the fields in the order writeToParcel writes them.
 */
package com.dallevio.looxcieapp.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ViewStreamsInfo  implements Parcelable,Serializable{
	
	private static final long serialVersionUID = 457717311209118816L;

	public enum STREAM_STATE
	{
		ACTIVE,
		STOPPED,
		DORMANT
	}
	private String m_streamID;
	private String m_streamURI;
	private String m_username;
	private String m_firstName;
	private String m_lastName;
	private String m_Title;
	private String m_AccessType;
	/**
	 * Stored as a STREAM_STATE ordinal rather than as the enum, so reordering the enum changes
	 * what stored values mean.
	 */
	private int	   m_Stream_state;
	private ViewStreamsInfo(Parcel in)
	{
		readFromParcel(in);
	}
	public ViewStreamsInfo(String streamid, String username)
	{
		m_streamID = streamid;
		m_username = username;
		m_streamURI = "";
		m_firstName = "";
		m_lastName = "";
		m_Title ="";
		m_AccessType ="";
		m_Stream_state = STREAM_STATE.ACTIVE.ordinal();
	}
	
	public ViewStreamsInfo(String streamid, String username, String streamuri, String title, String access)
	{
		m_streamID = streamid;
		m_username= username;
		m_streamURI = streamuri;
		m_Title = title;
		m_AccessType =access;
		m_firstName = "";
		m_lastName = "";
		m_Stream_state = STREAM_STATE.ACTIVE.ordinal();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match readFromParcel exactly, because Parcel values are read back
	 * by position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_streamID);
		dest.writeString(m_streamURI);
		dest.writeString(m_username);
		dest.writeString(m_firstName);
		dest.writeString(m_lastName);
		dest.writeString(m_Title);
		dest.writeString(m_AccessType);
		dest.writeInt(m_Stream_state);
		
	}
	void readFromParcel(Parcel in){
		m_streamID = in.readString();
		m_streamURI = in.readString();
		m_username = in.readString();
		m_firstName = in.readString();
		m_lastName = in.readString();
		m_Title = in.readString();
		m_AccessType = in.readString();
		m_Stream_state=in.readInt();
	}
	/**
	 * Lets Android rebuild instances from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<ViewStreamsInfo> CREATOR = new Parcelable.Creator<ViewStreamsInfo>() {
		public ViewStreamsInfo createFromParcel(Parcel in) {
			return new ViewStreamsInfo(in);
		}

		public ViewStreamsInfo[] newArray(int size) {
			return new ViewStreamsInfo[size];
		}
	};
	public String getStreamID() {
		return m_streamID;
	}
	public void setStreamID(String streamID) {
		this.m_streamID = streamID;
	}
	
	public String getStreamURI() {
		return m_streamURI;
	}
	public void setStreamURI(String mStreamURI){
		this.m_streamURI = mStreamURI;
	}
	public String getUsername() {
		return m_username;
	}
	public void setUsername(String username) {
		this.m_username = username;
	}
	public String getFirstName() {
		return m_firstName;
	}
	public void setFirstName(String firstName) {
		this.m_firstName = firstName;
	}
	public String getLastName() {
		return m_lastName;
	}
	public void setLastName(String lastName) {
		this.m_lastName = lastName;
	}
	public String getTitle() {
		return m_Title;
	}
	public void setTitle(String mTitle) {
		this.m_Title = mTitle;
	}
	public String getAccessType() {
		return m_AccessType;
	}
	public void setAccessType(String m_AccessType) {
		this.m_AccessType = m_AccessType;
	}
	/**
	 * Returns the raw ordinal; compare it with STREAM_STATE values through ordinal().
	 */
	public int getStreamState() {
		return m_Stream_state;
	}

	/**
	 * Accepts any int without checking it against STREAM_STATE.
	 */
	public void setStreamState(int mStreamState) {
		this.m_Stream_state = mStreamState;
	}

}
