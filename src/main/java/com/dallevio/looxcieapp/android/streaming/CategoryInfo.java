/*
 * Holds one stream category and moves it between three forms: a server JSON object (parse), a row
 * in the local Category table, and an Android Parcel. The usual path is parse, then
 * createOrUpdate. createOrUpdate saves the category by inserting a full row, and the table's ON
 * CONFLICT REPLACE key turns that insert into an overwrite once the row's _id is known. Readers
 * run one of the static queries and rebuild each cursor row with getCategoryInfo. All database
 * work goes through the shared handle from SidekickApp.mDb.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.SidekickApp;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo implements Parcelable {

	public static final String CATEGORY_TABLE = "Category";
	
	public static final String KEY_CATEGORY_NAME = "categoryname";
	public static final String KEY_SORT_ORDER = "sortorder";
	public static final String KEY_ID = "_id";
	public static final String KEY_LIVE_COUNT = "livecount";
	public static final String KEY_REPLAY_COUNT = "replaycount";
	public static final String KEY_CATEGORY_ID = "catid";
	
	
	/**
	 * _id aliases the SQLite rowid and replaces on conflict, so inserting a row whose _id already
	 * exists deletes the old row and writes the new one. createOrUpdate relies on this to update.
	 * sortorder holds a SortOrder ordinal.
	 */
	public static final String CREATE_CATEGORY_TABLE =
	        "CREATE TABLE " + CATEGORY_TABLE + " (" +
	                         KEY_ID+" INTEGER PRIMARY KEY on conflict replace, " +
	                         KEY_CATEGORY_NAME + " TEXT, " + KEY_LIVE_COUNT + " INTEGER, " + KEY_CATEGORY_ID + " INTEGER, " + 
	                         KEY_SORT_ORDER + " INTEGER, " + KEY_REPLAY_COUNT + " INTEGER) ";
	
	
	public String categoryName;
	public int categoryLiveCount;
	public int categoryReplayCount;
	public int categoryID;
	public SortOrder sortOrder;
	/**
	 * Local row id. A value of 0 means not yet matched to a row, which makes createOrUpdate look
	 * one up by name.
	 */
	public long id;
		
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public int getCategoryLiveCount() {
		return categoryLiveCount;
	}
	public void setCategoryLiveCount(int categoryLiveCount) {
		this.categoryLiveCount = categoryLiveCount;
	}
	public int getCategoryReplayCount() {
		return categoryReplayCount;
	}
	public void setCategoryReplayCount(int categoryReplayCount) {
		this.categoryReplayCount = categoryReplayCount;
	}

	/**
	 * Empties the Category table and returns the number of rows removed.
	 */
	public static int deleteAll() {
		return SidekickApp.mDb.getDb().delete(CATEGORY_TABLE, null, null);
	}

    /**
     * A null sortOrder or an id of 0 leaves that column out. Saving replaces the whole row, so a
     * left-out column is NULL afterwards, and with no _id SQLite assigns a fresh one.
     */
    private ContentValues getContentValues() {
        ContentValues init = new ContentValues();
        init.put(KEY_CATEGORY_NAME, categoryName);
        init.put(KEY_LIVE_COUNT, categoryLiveCount);
        init.put(KEY_REPLAY_COUNT, categoryReplayCount);
        init.put(KEY_CATEGORY_ID, categoryID);
        if(sortOrder != null){
        init.put(KEY_SORT_ORDER, sortOrder.ordinal());        
        }
        if(id > 0){
        	init.put(KEY_ID, id);
        }
        return init;

    }	
	
    /**
     * With id 0, first looks for a row with the same category name and adopts its _id (the first
     * match if several), so the insert replaces that row instead of adding a second one. Returns
     * insert's row id, or -1 on error, without storing it back into id.
     */
    public long createOrUpdate(){
    	if(id == 0){
    		String selectQuery = "SELECT * FROM " + CATEGORY_TABLE + " WHERE  " + CategoryInfo.KEY_CATEGORY_NAME
    				+ " = ?";
    		String[] selectionArguments = { categoryName };
    		Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery,
    				selectionArguments);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			id = cursor.getLong(cursor
    					.getColumnIndex(CategoryInfo.KEY_ID));
    		}
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	ContentValues init = getContentValues();
		long rowId = SidekickApp.mDb.getDb().insert(CATEGORY_TABLE, null, init);
		return rowId;
    }
    
	public enum SortOrder{
		NONE,
		OTHER;
		
		/**
		 * Maps a stored ordinal back to a constant: 0 gives NONE, 1 gives OTHER, anything else
		 * null. These numbers must follow the declaration order, because getContentValues stores
		 * ordinal().
		 */
		public static SortOrder getSortOrder(int intValue) {
			SortOrder sortOrder = null;
			switch(intValue) {
			case 0: 
				sortOrder =  NONE;
				break;
			case 1: 
				sortOrder =  OTHER;
				break;
			
			}
			return sortOrder;
		}
		
	}
	
	/**
	 * Builds an unsaved entry (id 0, sortOrder null) from a server object.
	 */
	public static CategoryInfo parse(JSONObject entryObject) throws JSONException{
		CategoryInfo entry = new CategoryInfo();
		
		String categoryName = JSONBuilder.getValue(entryObject, JSONBuilder.JsonKey.Name.getKey());
		int categoryID = JSONBuilder.getIntValue(entryObject, JSONBuilder.JsonKey.CategoryID.getKey());
		int categoryLiveCount = JSONBuilder.getIntValue(entryObject, JSONBuilder.JsonKey.LiveCount.getKey());
		int categoryReplayCount = JSONBuilder.getIntValue(entryObject, JSONBuilder.JsonKey.ReplayCount.getKey());
		
		entry.setCategoryName(categoryName);
		entry.categoryID = categoryID;
		entry.setCategoryLiveCount(categoryLiveCount);
		entry.setCategoryReplayCount(categoryReplayCount);
		
		return entry;
		
	}
		
	/**
	 * Returns every row with no filter and no ORDER BY, so rows come in whatever order SQLite
	 * yields. The caller owns the cursor and must close it.
	 */
	public static Cursor getCatagoriesBySortOrder() {
		String selectQuery = "SELECT * FROM " + CATEGORY_TABLE;
		Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
		return cursor;
	}
	
	
	/**
	 * Only categories with at least one live stream, ascending by sortorder. Rows with NULL
	 * sortorder sort first.
	 */
	public static Cursor getCatagoriesByLiveCount() {
		String selectQuery = "SELECT * FROM " + CATEGORY_TABLE + " WHERE livecount > 0  " + " " + "order by sortorder";

		Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
		return cursor;
	}
	
	public static Cursor getCatagoriesByReplayCount() {
		String selectQuery = "SELECT * FROM " + CATEGORY_TABLE + " WHERE replaycount > 0  " + " " + "order by sortorder";

		Cursor cursor = SidekickApp.mDb.getDb().rawQuery(selectQuery, null);
		return cursor;
	}


	/**
	 * Reads the cursor's current row, which the caller must already have positioned. Columns are
	 * found by name, so any SELECT * on this table works.
	 */
	public static CategoryInfo getCategoryInfo(Cursor cursor) {
		CategoryInfo data = new CategoryInfo();
		data.id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
		data.setCategoryName(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_NAME)));
		data.setCategoryLiveCount(cursor.getInt(cursor.getColumnIndex(KEY_LIVE_COUNT)));
		data.setCategoryReplayCount(cursor.getInt(cursor.getColumnIndex(KEY_REPLAY_COUNT)));
		data.categoryID =cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_ID));
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the wire format and must match the private Parcel constructor field for
	 * field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(categoryName);
		dest.writeInt(categoryLiveCount);
		dest.writeInt(categoryReplayCount);	
		dest.writeInt(categoryID);
	}
	
	public static final Parcelable.Creator<CategoryInfo> CREATOR
	= new Parcelable.Creator<CategoryInfo>() {
     public CategoryInfo createFromParcel(Parcel in) {
         return new CategoryInfo(in);
     }

     public CategoryInfo[] newArray(int size) {
         return new CategoryInfo[size];
     }
 };
	
	public CategoryInfo() {
		
	}
	
    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    private CategoryInfo(Parcel in) {
    	id = in.readLong();
    	categoryName = in.readString();
    	categoryLiveCount = in.readInt();
    	categoryReplayCount = in.readInt();
    	categoryID = in.readInt();
    }
	
}
