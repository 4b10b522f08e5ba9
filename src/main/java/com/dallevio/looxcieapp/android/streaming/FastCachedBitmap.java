/*
 * Stores image bytes keyed by URL in a table of the app's shared database and reads them back by
 * URL. createOrUpdate resolves an existing row for the same URL, then inserts, and the
 * replace-on-conflict primary key makes that insert overwrite the old row. getBitmap returns the
 * first row matching a URL, built through populate.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.content.ContentValues;
import android.database.Cursor;

import com.dallevio.looxcieapp.android.SidekickApp;

public class FastCachedBitmap {
	
	/**
	 * Passed to limitRows on the shared database before every insert into the cache table.
	 */
	private static final int LIMIT = 200;
	/**
	 * Row ID; 0 means not yet known, which makes createOrUpdate look the URL up first.
	 */
	public long id;
	public String url;
	public byte [] bmBytes;
	
	public FastCachedBitmap() {
	}
	
	/**
	 * With id 0, looks for a row with the same URL and adopts its ID. The insert then carries that
	 * ID, and ON CONFLICT REPLACE on the primary key swaps the old row out instead of adding a
	 * second one. With no match the ID is left out and SQLite assigns a new one. Returns the value
	 * of SQLiteDatabase.insert, the new row ID or -1 on failure. The object's id field is not
	 * updated from the result.
	 */
	public long createOrUpdate(){
		long result;
		Cursor c = null;
		String[] param = new String[]{url};
		if ( id == 0 ) {
			c = SidekickApp.mDb.getDb().rawQuery("SELECT * FROM "+FASTCACHE_TABLE+" WHERE  "+ KEY_IMAGE_URL + " = ?", param);
			if (c!=null&&c.getCount()>0) {
				c.moveToFirst();
				id = c.getLong(c.getColumnIndex(KEY_ID));
			}
		}
		// The cursor is only opened when id was 0, so it can still be null here.
		if ( c != null )
			c.close();
		ContentValues contentValues = getContentValues();
		SidekickApp.mDb.limitRows(FASTCACHE_TABLE, LIMIT);
		result = SidekickApp.mDb.getDb().insert(FASTCACHE_TABLE, null, contentValues);
		return result;
	}	
	
	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_IMAGE_URL, url);
		values.put(KEY_IMAGE_CONTENT, bmBytes);
		// Only a positive ID is written, so the first insert for a new URL lets SQLite pick the
		// key.
		if (id > 0) {
			values.put(KEY_ID, id);
		}
		return values;
	}
	
	/**
	 * Reads the row at the cursor's current position; getColumnIndexOrThrow throws
	 * IllegalArgumentException if a column is absent from the query.
	 */
	public static FastCachedBitmap populate(Cursor c) {
		FastCachedBitmap bm = new FastCachedBitmap();
		bm.id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
   		bm.url = c.getString(c.getColumnIndexOrThrow(KEY_IMAGE_URL));
   		bm.bmBytes = c.getBlob(c.getColumnIndexOrThrow(KEY_IMAGE_CONTENT));
   		return bm;
	}
	
	/**
	 * Returns the first row for the URL, or null when none exists. The cursor is closed before
	 * returning in both cases.
	 */
	public static FastCachedBitmap getBitmap(String url) {
		Cursor c = null;
		FastCachedBitmap bm = null;
		String[] param = new String[]{url};
		c = SidekickApp.mDb.getDb().rawQuery("SELECT * FROM "+FASTCACHE_TABLE+" WHERE  "+ KEY_IMAGE_URL + " = ?", param);
		if (c!=null&&c.getCount()>0) {
			c.moveToFirst();
			bm = populate(c);
		}
		if ( c != null )
			c.close();
		return bm;

	}

	public static final String KEY_IMAGE_CONTENT = "img_content";
	public static final String FASTCACHE_TABLE = "Image_Cache";
	public static final String KEY_IMAGE_URL = "img_url";
	public static final String KEY_ID = "_id";
	/**
	 * The primary key's ON CONFLICT REPLACE clause is what turns createOrUpdate's insert into an
	 * overwrite for a known ID.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE   " + 
	 FASTCACHE_TABLE + " (" + 
	  KEY_ID + " INTEGER PRIMARY KEY on conflict replace, " +
	  KEY_IMAGE_URL + " TEXT,"+		
	  KEY_IMAGE_CONTENT + " BLOB " +	  
	")";

}
