/*
 * Keeps share targets, each with a display name, an address and a ShareType, in the local Share
 * table. createOrUpdate saves one, matching an existing row by address, and getAllContacts lists
 * them. getClipShareContact rebuilds each cursor row as an object, and delete removes one by _id.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.content.ContentValues;
import android.database.Cursor;

import com.dallevio.looxcieapp.android.SidekickApp;

public class ClipShareContact{
	
	public static final String SHARE_TABLE = "Share";
	
	public static final String KEY_DISPLAY_NAME = "displayname";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_ID= "_id";
	public static final String KEY_SHARE_TYPE= "sharetype";
	
	
	
	/**
	 * ON CONFLICT REPLACE on _id lets an insert with a known _id overwrite that row. sharetype
	 * holds a ShareType ordinal.
	 */
	public static final String CREATE_SHARE_TABLE =
	        "CREATE TABLE " + SHARE_TABLE + " (" +
	                         KEY_ID+" INTEGER PRIMARY KEY on conflict replace, " +
	                         KEY_DISPLAY_NAME + " TEXT, " + KEY_ADDRESS + " TEXT, "
	                         + KEY_SHARE_TYPE + " INTEGER )";

	public long id;
	public String displayName;
	public String address;
	public ShareType shareType;
	/**
	 * Deletes the row with this _id; because _id is unique, the returned count is 0 or 1.
	 */
	public int delete(){
		  return SidekickApp.mDb.getDb().delete(SHARE_TABLE, KEY_ID + "=" + id, null);
	  }
	  
	 
	/**
	 * Looks up by address first: an existing row with that address supplies its _id, so the insert
	 * replaces it. Returns -1 on error, and id is not updated from the result.
	 */
	public long createOrUpdate(){
	  	if(id == 0){
	  		String selectQuery = "SELECT * FROM " + SHARE_TABLE + " WHERE  " + ClipShareContact.KEY_ADDRESS
	  				+ " = ?";
	  		String[] selectionArguments = { address };
	  		Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery,
	  				selectionArguments);
	  		if (cursor != null && cursor.getCount() > 0) {
	  			cursor.moveToFirst();
	  			id = cursor.getLong(cursor
	  					.getColumnIndex(ClipShareContact.KEY_ID));
	  		}
	  		if (cursor != null) {
	  			cursor.close();
	  		}
	  	}
	  	ContentValues init = getContentValues();
			long rowId = SidekickApp.mDb.getDb().insert(SHARE_TABLE, null, init);
			return rowId;
	  }
	  
	  private ContentValues getContentValues() {
	      ContentValues init = new ContentValues();
	      init.put(KEY_ADDRESS, address);
	      init.put(KEY_DISPLAY_NAME, displayName);
	      if(shareType != null){
	      init.put(KEY_SHARE_TYPE, shareType.ordinal());        
	      }
	      if(id > 0){
	      	init.put(KEY_ID, id);
	      }
	      return init;
	      
	  }

		
		public static Cursor getAllContacts() {
			// Ascending by sharetype, so rows with a NULL share type come first, then YOUTUBE (0),
			// then EMAIL (1).
			String selectQuery = "SELECT * FROM " + SHARE_TABLE + " " + " order by sharetype";

			Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
			return cursor;
		}


		public static ClipShareContact getClipShareContact(Cursor cursor) {
			ClipShareContact data = new ClipShareContact();
			data.id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
			data.displayName = cursor.getString(cursor.getColumnIndex(KEY_DISPLAY_NAME));
			data.address = cursor.getString(cursor.getColumnIndex(KEY_ADDRESS));
			// Checks for NULL first, so a row saved without a shareType reads back as null. Other
			// values go through getShareType, which also yields null outside 0-1.
			data.shareType = cursor.isNull(cursor.getColumnIndex(KEY_SHARE_TYPE)) ? null : ClipShareContact.ShareType.getShareType(cursor.getInt(cursor.getColumnIndex(KEY_SHARE_TYPE)));
			return data;
		}
		
		public enum ShareType{
			YOUTUBE,
			EMAIL;
			/**
			 * 0 gives YOUTUBE, 1 gives EMAIL, and anything else null. These numbers must follow
			 * the declaration order, since ordinal() is what gets stored.
			 */
			public static ShareType getShareType(int intValue) {
				ShareType ShareType = null;
				switch(intValue) {
				case 0: ShareType =  YOUTUBE;
				break;
				case 1: ShareType =  EMAIL;
				break;
				
				}
				return ShareType;
			}
			
		}



}
