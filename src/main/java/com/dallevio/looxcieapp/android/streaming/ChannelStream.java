/*
 * Represents one video stream and carries it between a server JSON object (parse), a row of the
 * local Channels table, and an Android Parcel or Java serialization. parse fills the fields, and
 * createOrUpdate stores them. createOrUpdate matches an existing row by stream id and relies on
 * the table's ON CONFLICT REPLACE key to overwrite it. The static queries return cursors that
 * getChannel turns back into objects. The owner column holds a ChannelOwner ordinal, which the
 * owner filters and deleteAll(ChannelOwner) compare against.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.util.SideKickUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelStream implements Serializable, Parcelable {

	private static final long serialVersionUID = -2907899034567825840L;
	
	public static final String CHANNEL_TABLE = "Channels";
	
	public static final String KEY_DISPLAY_NAME = "displayname";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_STREAM_ID = "streamid";
	public static final String KEY_TIMESTAMP = "ts";
	public static final String KEY_STREAM_URI = "steamuri";
	public static final String KEY_SECONDS = "seconds";
	public static final String KEY_LIFE = "life";
	public static final String KEY_VIDEO_URI = "videourl";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ACCESS = "access";
	public static final String KEY_OWNDER = "owner";
	public static final String KEY_ID = "_id";
	
	
	/**
	 * _id aliases the SQLite rowid and replaces on conflict, so an insert carrying an existing _id
	 * overwrites that row. ts is TEXT, so ordering by it compares strings. owner holds a
	 * ChannelOwner ordinal.
	 */
	public static final String CREATE_CHANNEL_TABLE =
	        "CREATE TABLE " + CHANNEL_TABLE + " (" +
	                         KEY_ID+" INTEGER PRIMARY KEY on conflict replace, " +
	                         KEY_STATUS + " TEXT, "
	                         + KEY_DISPLAY_NAME + " TEXT, " + KEY_USER_NAME + " TEXT, " + KEY_UUID + " TEXT, " + KEY_TITLE + " TEXT, "
	                         + KEY_STREAM_ID + " TEXT, " 
	                         + KEY_TIMESTAMP + " TEXT, " + KEY_STREAM_URI + " TEXT, " + KEY_LIFE + " TEXT, "
	                         + KEY_VIDEO_URI + " TEXT, " + KEY_OWNDER + " INTEGER, " + KEY_SECONDS + " INTEGER, "
	                         + KEY_ACCESS + " TEXT) ";
	
	
	public String status;
	public String displayName;
	public String userName;
	public String uuid;
	public String title;
	public String streamID;
	public String timestamp;
	public String streamURI;
	/**
	 * Marked transient, so Java serialization skips it, and writeToParcel does not write it
	 * either.
	 */
	public transient Bitmap bitmap;
	public int seconds;
	public String life;
	public String videoURL;
	public String access;
	/**
	 * Stored as its ordinal in owner and read back by getChannel. It is not written to a Parcel,
	 * so it is null after a round trip.
	 */
	public ChannelOwner channelOwner;
	/**
	 * views, facebookID, like_count and commentsbox_count have no table column, so objects built
	 * by getChannel hold 0 or null here. views and facebookID are filled by parse.
	 */
	public long views;
	public String facebookID;
	/**
	 * Local row id. A value of 0 makes createOrUpdate look up a row by streamID first.
	 */
	public long id;
	
	public int commentsbox_count;
	public int like_count;
	
	public void setStatus(String status){
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Returns an empty string instead of null, so callers can display it directly.
	 */
	public String getTitle() {
		if(title != null){
			return title;
		}
		return "";
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getStreamID() {
		return streamID;
	}
	/**
	 * Decimal text of views; for example, 1500 becomes "1500".
	 */
	public String getViews(){
		return String.valueOf(views);
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getStreamURI() {
		return streamURI;
	}

	public void setStreamURI(String streamURI) {
		this.streamURI = streamURI;
	}
	
	public int getSeconds() {
		return seconds;
	}
	

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	
	/**
	 * Returns SideKickUtilities.getTimeDiff applied to the stored life string rather than the raw
	 * value that setLife stored.
	 */
	public String getLife() {
		return SideKickUtilities.getTimeDiff(life);
	}

	public void setLife(String life) {
		this.life = life;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public Bitmap getThumbnailBitmap(){
		if(bitmap != null){
			return bitmap;
		}
		return null;
	}
	
	public void setThumbnailBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	

	@Override
	public int describeContents() {
	    return 0;
	}

	/**
	 * The write order is the wire format: readFromParcel must read the same fields in the same
	 * order. id, bitmap, channelOwner and commentsbox_count are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(status);
	    dest.writeString(userName);
	    dest.writeString(displayName);
	    dest.writeString(uuid);	    
	    dest.writeString(title);
	    dest.writeString(streamID);
	    dest.writeString(timestamp);
	    dest.writeString(streamURI);	    
	    dest.writeInt(seconds);
	    dest.writeString(life);
	    dest.writeString(videoURL);	    
	    dest.writeString(access);	
	    dest.writeLong(views);
	    dest.writeInt(like_count);
	    dest.writeString(facebookID);	    

	}
	
	public static final Parcelable.Creator<ChannelStream> CREATOR
          = new Parcelable.Creator<ChannelStream>() {
      public ChannelStream createFromParcel(Parcel in) {
          return new ChannelStream(in);
      }

      public ChannelStream[] newArray(int size) {
          return new ChannelStream[size];
      }
  };

  private ChannelStream(Parcel in) {
	  readFromParcel(in);
  }
  
  public ChannelStream() {
	  
  }
  
  /**
   * Reads fields in writeToParcel's order. Fields that were not written keep their default values.
   */
  void readFromParcel(Parcel in) {
	  status = in.readString();
	  userName = in.readString();
	  displayName = in.readString();
	  uuid = in.readString();
	  title = in.readString();
	  streamID = in.readString();
	  timestamp = in.readString();
	  streamURI = in.readString();
	  seconds = in.readInt();
	  life = in.readString();
	  videoURL = in.readString();
	  access = in.readString();	 
	  views = in.readLong();	 
	  like_count= in.readInt();	 
	  facebookID = in.readString();  
  }
  
  public enum ChannelOwner{
	  ME,
	  FRIENDS,
	  PUBLIC;
	  
	  /**
	   * 0 gives ME, 1 gives FRIENDS, 2 gives PUBLIC, and anything else null. Stored values come
	   * from ordinal(), so the declaration order must match these numbers.
	   */
	  public static ChannelOwner getChannelOwner(int intValue) {
		  ChannelOwner channelOwner = null;
		  switch(intValue) {
		  case 0: channelOwner = ME;
		  break;
		  case 1: channelOwner = FRIENDS;
		  break;
		  case 2: channelOwner = PUBLIC;
		  break;
		  }
		return channelOwner;  
	  }
  }
  
  
  /**
   * Example: 3725 gives "1hr 2min", with seconds dropped whenever minutes are nonzero. 3605 gives
   * "1hr 5sec". 45 gives "45sec", and 0 gives "0sec".
   */
  public String getTimeAsText(int playedTime) {
		String text = "";
		// min takes the remainder within the hour, so it never reaches 60, while hours are not
		// capped. A negative input gives negative parts; for example, -5 gives "-5sec".
		int sec = playedTime % 60;
		int min = (playedTime % 3600) / 60;
		int hrs = playedTime / 3600;
		StringBuffer timeAsText = new StringBuffer("");
		if (hrs > 0) {
			timeAsText.append(hrs).append("hr");
		}
		if (min > 0) {
			timeAsText.append(" ").append(min).append("min");
		} else {
			// The separating space is added only when an hours part precedes it.
			timeAsText.append(hrs > 0 ? " " : "").append(sec).append("sec");
		}
		text = timeAsText.toString();
		return text;
	}
  
  
  /**
   * Removes every row with this streamID, whatever its _id, passing the id as a bound argument. A
   * null streamID becomes the text "null" through String.valueOf(Object).
   */
  public int delete(){
	  return SidekickApp.mDb.getDb().delete(CHANNEL_TABLE, KEY_STREAM_ID + "=?", new String[] { String.valueOf(streamID) });
  }
  
 
  /**
   * Clears the whole Channels table and returns the number of rows removed.
   */
  public static int deleteAll(){
	  return SidekickApp.mDb.getDb().delete(CHANNEL_TABLE, null, null);
  }

  /**
   * Deletes only rows of one owner. A null owner throws NullPointerException from ordinal().
   */
  public static int deleteAll(ChannelOwner channelOwner){
	 return SidekickApp.mDb.getDb().delete(CHANNEL_TABLE, KEY_OWNDER + "=" + channelOwner.ordinal(), null);
  }
  
  /**
   * Replays of one owner: rows with seconds > 0, newest ts first by string order. The caller
   * closes the cursor.
   */
  public static Cursor getReplays(ChannelOwner channelOwner) {
	  String selectQuery = "SELECT * FROM " + CHANNEL_TABLE + " WHERE owner=" + channelOwner.ordinal() + " AND seconds > 0 " + " " + "order by ts desc";
	  
	  Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
	  return cursor;
  }
  
  /**
   * Unlike getReplays, there is no seconds filter, so every row of that owner is converted with
   * getChannel. The cursor is closed here, and an empty list comes back when nothing matches.
   */
  public static List<ChannelStream> getReplaysAsList(ChannelOwner channelOwner) {
	  List<ChannelStream> channels = new ArrayList<ChannelStream>();
	  String selectQuery = "SELECT * FROM " + CHANNEL_TABLE + " WHERE owner=" + channelOwner.ordinal() + "  order by ts desc";
	  
	  Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
	  if (cursor != null) {
			// A fresh cursor sits before the first row, so moveToNext visits each row exactly
			// once.
			while (cursor.moveToNext()) {
			ChannelStream entry = ChannelStream.getChannel(cursor);
			channels.add(entry);
		}
		cursor.close();
		return channels;
		}
		return channels;
  }

  /**
   * Same as getReplays(ChannelOwner) plus a LIMIT clause; for example, limit 5 returns at most the
   * five newest rows. A negative limit sets no upper bound in SQLite.
   */
  public static Cursor getReplays(ChannelOwner channelOwner, int limit) {
	  String selectQuery = "SELECT * FROM " + CHANNEL_TABLE + " WHERE owner=" + channelOwner.ordinal() + " AND seconds > 0 " + " " + "order by ts desc" + " limit " + limit;
	  
	  Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
	  return cursor;
  }
  
  /**
   * Builds an object from the cursor's current row, finding columns by name. Fields with no column
   * stay at their defaults, and channelOwner is null for a stored owner outside 0-2.
   */
  public static ChannelStream getChannel(Cursor cursor) {
		ChannelStream data = new ChannelStream();
		data.access = cursor.getString(cursor.getColumnIndex(KEY_ACCESS));
		data.channelOwner = ChannelOwner.getChannelOwner(cursor.getInt(cursor.getColumnIndex(KEY_OWNDER)));
		data.displayName = cursor.getString(cursor.getColumnIndex(KEY_DISPLAY_NAME));
		data.id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
		data.life = cursor.getString(cursor.getColumnIndex(KEY_LIFE));
		data.seconds = cursor.getInt(cursor.getColumnIndex(KEY_SECONDS));
		data.status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
		data.streamID = cursor.getString(cursor.getColumnIndex(KEY_STREAM_ID));
		data.streamURI = cursor.getString(cursor.getColumnIndex(KEY_STREAM_URI));
		data.timestamp = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
		data.title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
		data.userName = cursor.getString(cursor.getColumnIndex(KEY_USER_NAME));
		data.uuid = cursor.getString(cursor.getColumnIndex(KEY_UUID));
		data.videoURL = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_URI));
		return data;
	}

  
  
  
  /**
   * With id 0, finds an existing row with the same streamID and adopts its _id, so the insert
   * overwrites that row rather than adding another. Returns insert's row id, or -1 on error,
   * without storing it in id.
   */
  public long createOrUpdate(){
  	if(id == 0){
  		String selectQuery = "SELECT * FROM " + CHANNEL_TABLE + " WHERE  " + ChannelStream.KEY_STREAM_ID
  				+ " = ?";
  		String[] selectionArguments = { streamID };
  		Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery,
  				selectionArguments);
  		if (cursor != null && cursor.getCount() > 0) {
  			cursor.moveToFirst();
  			id = cursor.getLong(cursor
  					.getColumnIndex(ChannelStream.KEY_ID));
  		}
  		if (cursor != null) {
  			cursor.close();
  		}
  	}
  	ContentValues init = getContentValues();
		long rowId = SidekickApp.mDb.getDb().insert(CHANNEL_TABLE, null, init);
		return rowId;
  }
  
  /**
   * A null channelOwner leaves owner out, and an id of 0 leaves _id out. An overwrite replaces the
   * entire row, so left-out columns end up NULL, and without _id SQLite assigns a fresh one.
   */
  private ContentValues getContentValues() {
      ContentValues init = new ContentValues();
      init.put(KEY_STATUS, status);
      init.put(KEY_DISPLAY_NAME, displayName);
      init.put(KEY_USER_NAME, userName);
      init.put(KEY_UUID, uuid);
      init.put(KEY_TITLE, title);
      init.put(KEY_STREAM_ID, streamID);
      init.put(KEY_TIMESTAMP, timestamp);
      init.put(KEY_STREAM_URI, streamURI);
      init.put(KEY_SECONDS, seconds);
      init.put(KEY_LIFE, life);
      init.put(KEY_VIDEO_URI, videoURL);
      init.put(KEY_ACCESS, access);
      if(channelOwner != null){
      init.put(KEY_OWNDER, channelOwner.ordinal());        
      }
      if(id > 0){
      	init.put(KEY_ID, id);
      }
      return init;
      
  }

  /**
   * Fills an unsaved entry (id 0, channelOwner null) from a server object. If it is saved that
   * way, its owner column is NULL and none of the owner queries match it.
   */
  public static ChannelStream parse(JSONObject streamObject) throws JSONException{
	  ChannelStream entry = new ChannelStream();
	  String status = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.Status.getKey());
	  String userName = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.UserName.getKey());
	  String displayName = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.DisplayName.getKey());
	  String uuid = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.UUID.getKey());	    
	  String streamID = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.StreamID.getKey());	    
	  String streamURI = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.StreamURI.getKey());	    
	  int seconds = JSONBuilder.getIntValue(streamObject, JSONBuilder.JsonKey.Seconds.getKey());	    
	  String title = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.Title.getKey());	    
	  String timeStamp = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.TS.getKey());
	  String life = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.Life.getKey());	    
	  String videoURL = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.Video.getKey());	    
	  String access = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.Access.getKey());
	  long views = JSONBuilder.getLongValue(streamObject, JSONBuilder.JsonKey.Views.getKey());
	  String facebookID = JSONBuilder.getValue(streamObject, JSONBuilder.JsonKey.FacebookID.getKey());

	  entry.setStatus(status);
	  entry.setUserName(userName);
	  entry.setDisplayName(displayName);
	  entry.setUUID(uuid);
	  entry.setStreamID(streamID);
	  entry.setStreamURI(streamURI);
	  entry.setTitle(title);
	  entry.setSeconds(seconds);
	  entry.setTimestamp(timeStamp);
	  entry.setLife(life);
	  entry.setVideoURL(videoURL);
	  entry.setAccess(access);
	  entry.views = views;
	  entry.facebookID=facebookID;
	  
	  return entry;
	  
  }

}
