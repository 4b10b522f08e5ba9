/*
 * Holds the metadata of a video stream thumbnail together with its decoded Bitmap. It is built by
 * one of two parse overloads. One splits a length-prefixed user name off a byte buffer; the other
 * decodes the whole buffer and takes the names and stream id as arguments. The object travels as a
 * Parcel, which includes the bitmap, or by Java serialization, which drops the transient bitmap.
 * Equality, hashing and ordering all use the user name alone.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thumbnail buffer starts with one byte holding the length of the user name,
 * followed by the user name itself.
 * The rest of the data is the actual image buffer
 */
public class DallevioThumbnail implements Serializable, Parcelable, Comparable<DallevioThumbnail> {

	public static final int L_TYPE = 0;
	protected String username;
	private String title;
	/**
	 * Transient, so a Java-serialized copy arrives with a null bitmap; only the Parcel path
	 * carries the image.
	 */
	private transient Bitmap bitmap;
	private String startTime;
	private String clipSize;
	private String tstamp;
	private String availableTime;
	private String convertedTime;
	private String clipTime;
	private String stream_id;
	private String firstName;
	private String lastName;
	private String life;
	private String stream_uri;
	private String privacy_status;
	private String access_type;
	private String video_url;
	private String turl;
	private final String TAG = "DallevioThumbnail";	
	private static final long serialVersionUID = 5113563817552250584L;
	public DallevioThumbnail() {
		// Starts as an empty string rather than null; the Parcel constructor does the same before
		// readFromParcel overwrites it.
		stream_id = "";		
	}
	
	private DallevioThumbnail(Parcel in) {
		stream_id = "";
		readFromParcel(in);
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return this.bitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads these 18 values in exactly this order, with the bitmap third;
		// changing only one of the two lists shifts every later field.
		dest.writeString(username);
		dest.writeString(title);
		dest.writeParcelable(bitmap, 1);
		dest.writeInt(tn_type);
		dest.writeString(startTime);
		dest.writeString(clipSize);
		dest.writeString(stream_id);
		dest.writeString(stream_uri);
		dest.writeString(video_url);
		dest.writeString(clipTime);
		dest.writeString(tstamp);
		dest.writeString(availableTime);
		dest.writeString(convertedTime);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(life);
		dest.writeString(privacy_status);
		dest.writeString(access_type);
	}

	void readFromParcel(Parcel in) {
		username = in.readString();
		title = in.readString();
		bitmap = in.readParcelable(Bitmap.class.getClassLoader());
		tn_type = in.readInt();
		startTime = in.readString();
		clipSize = in.readString();
		stream_id = in.readString();
		stream_uri = in.readString();
		video_url = in.readString();
		clipTime = in.readString();
		tstamp = in.readString();
		availableTime = in.readString();
		convertedTime = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		life = in.readString();
		privacy_status = in.readString();
		access_type = in.readString();
	}

	public static final Parcelable.Creator<DallevioThumbnail> CREATOR = new Parcelable.Creator<DallevioThumbnail>() {
		public DallevioThumbnail createFromParcel(Parcel in) {
			return new DallevioThumbnail(in);
		}

		public DallevioThumbnail[] newArray(int size) {
			return new DallevioThumbnail[size];
		}
	};

	public static DallevioThumbnail parse(byte[] buffer) {
		DallevioThumbnail thumbnail = null;
		try {
			
			thumbnail = new DallevioThumbnail();
			int index = 0;
			        
            // The length byte is signed, so only 0 to 127 work. For example {3,'b','o','b',...}
            // gives username "bob", and the image starts at index 4. A byte above 127 reads as
            // negative, the String constructor throws, and the catch returns null.
            int username_byte_len = buffer[index++];
            thumbnail.username = new String(buffer, index, username_byte_len);
            index = index + username_byte_len;
            // BitmapFactory returns null instead of throwing when the remaining bytes are not an
            // image, so a non-null thumbnail can still hold a null bitmap.
            thumbnail.bitmap = BitmapFactory.decodeByteArray(buffer, index, buffer.length - index);
            
		} catch (Exception e) {
			thumbnail = null;
		}

		return thumbnail;
	}

	public static DallevioThumbnail parse(byte[] buffer, String username, String firstName, String lastName, String title, String streamId) {
		DallevioThumbnail thumb = new DallevioThumbnail();
		thumb.username = username;
		thumb.firstName = firstName;
		thumb.lastName = lastName;
		thumb.title = title;
		thumb.stream_id = streamId;
		// The whole buffer is image data here, with no user name prefix, and exceptions propagate
		// to the caller unlike in the other overload.
		thumb.bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		
		return thumb;
	}
	
	@Override
	public boolean equals(Object other) {
		
		if (other == null ) {
			return false;
		}
		
		DallevioThumbnail otherThumbnail = (DallevioThumbnail)other;
		
		// Only username is compared, so thumbnails for two streams of the same user are equal;
		// getUniqueID is what tells them apart.
		return username.equals(otherThumbnail.username);
	}
	
	public int hashCode() {
		return username.hashCode();
	}

	public int compareTo(DallevioThumbnail other) {
		return this.username.compareTo(other.username);
	}
	
	public int getThumbnailType() {
		return tn_type;
	}

	/**
	 * Defaults to L_TYPE (0); apart from this initializer, the shown code sets it only from a
	 * Parcel.
	 */
	int tn_type = L_TYPE;

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return privacy_status;
	}
	
	public void setStatus(String status) {
		this.privacy_status = status;
	}

	public String getAccessType() {
		return access_type;
	}

	public void setAccessType(String access) {
		this.access_type = access;
	}
	
	public String getClipSize() {
		return clipSize;
	}

	public int getType() {
		return tn_type;
	}

	public String getStreamId() {
		return stream_id;
	}
	
	public String getStreamUri() {
		return stream_uri;	
	}

	public String getUniqueID() {
		if (stream_id != null) {
			// Joins with no separator, so "bob" and "42" give "bob42"; the else branch needs
			// stream_id set to null through setStreamId, parse or a Parcel.
			return this.username + stream_id;
		} else {
			return this.username;
		}
			
		
	}

	public String getTimestamp() {
		return tstamp;
	}

	public String getTimeAsText() {
		// clipTime holds whole seconds; a null or non-numeric value makes parseLong throw
		// NumberFormatException.
		long time = Long.parseLong(clipTime);
		int seconds = (int) (time % 60);
		int minutes = (int) ((time % 3600) / 60);
		int hours = (int) (time / 3600);


		final StringBuffer buffer = new StringBuffer("");

		// Seconds appear only when minutes are zero: 3725 gives "1hr 2min", 45 gives "45sec", 3605
		// gives "1hr 5sec".
		if (hours > 0) {
			buffer.append(hours).append("hr");

		}
		if (minutes > 0) {
			buffer.append(" ").append(minutes).append("min");

		} else {
			buffer.append(hours > 0 ? " " : "").append(seconds).append("sec");

		}


		return buffer.toString();
	}

	public String getClipTime() {
		return clipTime;
	}

	public String getConvertedTime() {
		return convertedTime;
	}

	public String getAvailableTime() {
		return availableTime;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getLastName() {
		return this.lastName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getFirstName() {
		return this.firstName;
	}
	public String getDisplayUserName() {
		final StringBuffer buffer = new StringBuffer();
		// With only a first name the result keeps a trailing space, as in "Ann "; the user name is
		// used only when both names are null or empty.
		if (firstName != null && firstName.length() > 0) {
			buffer.append(firstName.trim()).append(" ");
		} 
		
		if (lastName != null && lastName.length() > 0) {
			buffer.append(lastName.trim());
		} 
		if (buffer.length() == 0) {
			buffer.append(username);
		} 
		
		return buffer.toString();

	}

	/**
	 * helper methods
	 */
	public static String getValue(JSONObject json, String key) {
		// Returns "" when the key is absent or holds JSON null, and also when reading it as a
		// string fails, so callers never get null.
		String value  = "";
		
		if (json.has(key) && ! json.isNull(key)) {
			try {
				value = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		return value; 
	}

	public void setLife(String life) {
		this.life = life;
	}
	
	public String getLife() {
		return life;
	}
	
	public String getVideoURL() {
		return this.video_url;
	}
	
	public void setVideoURL(String videourl) {
		this.video_url = videourl;
	}
	
	public void setStreamId(String streamId) {
		this.stream_id = streamId;
	}
}
