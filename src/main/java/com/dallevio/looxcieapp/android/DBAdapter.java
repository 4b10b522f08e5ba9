/*
 * Stores short name lists in a local SQLite database managed through SQLiteOpenHelper. The nested
 * helper creates eight tables on first use. On a version change it drops all of them and recreates
 * them, so every stored row is lost on upgrade. Callers construct the adapter, call open() to get
 * the writable database, use insert/fetch for the USERS list and
 * updateViewers/fetchRecentlyWatchedViewers for the VIEWER list, then call close(). Every query
 * method reads mDb, which stays null until open() runs.
 */
package com.dallevio.looxcieapp.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * DBAdapter small storage for the list of user names 
 */
public class DBAdapter {
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String LOGIN_NAME = "loginname";
	private static final String DATABASE_NAME = "looxciedb";
	private static final int DATABASE_VERSION = 12; //update this version everytime u modify the db
	private static final String USER_TABLE = "USERS";
	private static final String VIEWER_TABLE = "VIEWER";
	private static final String NONLOOXCIE_VIEWER_TABLE = "NONLOOXCIE_VIEWER";
	private static final int LIMIT = 10;
	
	
	/**
	 * Declaring _id as INTEGER PRIMARY KEY ON CONFLICT REPLACE makes it the rowid alias, so an
	 * insert without an _id gets a new id and an insert reusing an existing _id replaces that row
	 * instead of failing; the two tables below use the same rule.
	 */
	private static final String CREATE_USER_TABLE = 
        "CREATE TABLE " + USER_TABLE + " (" + KEY_ID
        + " INTEGER PRIMARY KEY on conflict replace, " + KEY_NAME + " TEXT" + "); ";
	private static final String CREATE_VIEWER_TABLE = 
        "CREATE TABLE " + VIEWER_TABLE + " (" + KEY_ID
        + " INTEGER PRIMARY KEY on conflict replace, " + KEY_NAME + " TEXT" + "); ";

    private static final String CREATE_NONLOOXCIE_VIEWER_TABLE = 
    "CREATE TABLE " + NONLOOXCIE_VIEWER_TABLE + " (" + KEY_ID
      + " INTEGER PRIMARY KEY on conflict replace, " + LOGIN_NAME + " TEXT" + ", "+KEY_NAME + " TEXT" + "); ";

    /**
     * DatabaseHelper helper class for initialization and management
     */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
		   super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creating required tables   
			db.execSQL(CREATE_USER_TABLE);
			db.execSQL(CREATE_VIEWER_TABLE);
			db.execSQL(CREATE_NONLOOXCIE_VIEWER_TABLE);


			//Contacts
			db.execSQL("CREATE TABLE Contacts (_id INTEGER PRIMARY KEY on conflict replace, firstname TEXT, lastname TEXT, contactType INTEGER, uistate INTEGER, userstate INTEGER, replayuistate INTEGER, replayuserstate INTEGER, username TEXT) ");
			//Category
			db.execSQL("CREATE TABLE Category (_id INTEGER PRIMARY KEY on conflict replace, categoryname TEXT, livecount INTEGER, catid INTEGER, sortorder INTEGER, replaycount INTEGER) ");
			//Channels
			db.execSQL("CREATE TABLE Channels (_id INTEGER PRIMARY KEY on conflict replace, status TEXT, displayname TEXT, username TEXT, uuid TEXT, title TEXT, streamid TEXT, ts TEXT, steamuri TEXT, life TEXT, videourl TEXT, owner INTEGER, seconds INTEGER, access TEXT) ");
			//Images Cache
			db.execSQL("CREATE TABLE   Image_Cache (_id INTEGER PRIMARY KEY on conflict replace, img_url TEXT,img_content BLOB )");
			//Share
			db.execSQL("CREATE TABLE Share (_id INTEGER PRIMARY KEY on conflict replace, displayname TEXT, address TEXT, sharetype INTEGER )");
			    
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop table and create
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + VIEWER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + NONLOOXCIE_VIEWER_TABLE);
			//Contacts
			db.execSQL("DROP TABLE IF EXISTS Contacts");
			//Category
			db.execSQL("DROP TABLE IF EXISTS Category");
			//Channels
			db.execSQL("DROP TABLE IF EXISTS Channels");
			//Images Cache
			db.execSQL("DROP TABLE IF EXISTS Image_Cache");
			//Share
			db.execSQL("DROP TABLE IF EXISTS Share");
			    
			// Recreating right after the drops leaves the schema exactly as onCreate defines it
			// for the new DATABASE_VERSION.
			onCreate(db);
		}
	}


	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mContext;
      
	public DBAdapter(Context context) 
    {
          this.mContext = context;
    }

    public DBAdapter open() throws SQLException 
    {
          mDbHelper = new DatabaseHelper(mContext);
          // getWritableDatabase creates the file and runs onCreate or onUpgrade as needed, and
          // throws if the database cannot be opened.
          mDb = mDbHelper.getWritableDatabase();
        
          return this;
    }

    public void close() 
    {
	      // Requires open() to have run first, since mDbHelper is only assigned there.
	      mDbHelper.close();
    }
           
    /**
     * add a new record into the table (USER) 
     */
    public void insert(String user){
    	// Null or whitespace-only names are ignored, but the duplicate check below compares the
    	// untrimmed string exactly, so "bob" and "bob " are stored as two rows.
    	if (user ==null || user.trim().length()==0){
    		return;
    	}
    	Cursor c = mDb.rawQuery("SELECT * FROM " + USER_TABLE + " WHERE " +
    	 		"  " + KEY_NAME + " = ?", new String[] {user});
    	// A row with the same name already present means nothing is inserted, and that row keeps
    	// its old _id.
    	if(c!=null && c.getCount()>0){
    		c.close();
    	}else {
    		if(c!=null){
    			c.close();
    		}
    		ContentValues uservalues = new ContentValues();
    		uservalues.put(KEY_NAME, user);
    		
    		// Trimming runs before the insert, so the table is cut to LIMIT rows and then grows by
    		// one. For example, with ids 1..12 the rows with ids 1 and 2 are deleted, and the new
    		// row makes eleven.
    		limitRows(USER_TABLE, LIMIT);
    		mDb.insert(USER_TABLE, null, uservalues);
    	}
    	
    }
    
   
    
    /**
     * reads the user data from the table (USER)
     * @return
     */
    public String[] fetch(){
    	// Rows come back in descending text order of the name, not in insertion order, and null
    	// names are skipped; an empty table yields a zero-length array.
    	Cursor c = mDb.rawQuery("SELECT " + KEY_NAME + " FROM " + USER_TABLE+" order by "+KEY_NAME+" DESC ", null);
    	if (c!=null){
    		ArrayList<String> userList = new ArrayList<String>();
    		while (c.moveToNext()){
    			String user = c.getString(0);
    			if (user !=null){
    				userList.add(user);
    			}
    		}
    		String[] users = null;
    		users = new String[userList.size()];
    		userList.toArray(users);
    		c.close();
    		return users; 
    	}

    	return null;
    	
    }
    
    
    /**
     * deletes the older rows of the table, keeping the newest numRowsToKeep
     * @return number of deleted rows
     */
    public int limitRows(String tblName,int numRowsToKeep) {

        // finds the id of the oldest row to keep and deletes everything below it
        Cursor c = mDb.rawQuery("SELECT "+KEY_ID+" FROM " + tblName + " ORDER BY "
                        + KEY_ID + " DESC LIMIT 1 OFFSET ?",
                new String[] {(numRowsToKeep-1)+""});
        int rowsDeleted = 0;
        if( c != null ) {
                // OFFSET numRowsToKeep-1 picks the numRowsToKeep-th highest _id. With ids 5..20
                // and numRowsToKeep 10 it gives 11, so ids 5..10 are removed. With fewer rows than
                // numRowsToKeep the cursor is empty, nothing is deleted and 0 is returned.
                if( c.moveToFirst() ) {
                        int rowIdToKeep = c.getInt(0);
                        // tblName is concatenated into the SQL, so it must name a table with a _id
                        // column, such as USER_TABLE.
                        rowsDeleted = mDb.delete(tblName, KEY_ID+"<"+rowIdToKeep, null);
                }

                c.close();
        }
        return(rowsDeleted);
    }
    
    
    private void deleteViewer()
    {
    	mDb.delete(VIEWER_TABLE, null, null);
    	  
    }
    
    public void updateViewers(Set<String> viewers)
    {
    	
    	// The whole VIEWER table is cleared first, so afterwards it holds exactly the given set.
    	// viewers must not be null, and the delete and the inserts run as separate statements with
    	// no transaction around them.
    	deleteViewer();
    	for(String viewer: viewers)
    	{
    		ContentValues uservalues = new ContentValues();
    		uservalues.put(KEY_NAME, viewer);
    		mDb.insert(VIEWER_TABLE, null, uservalues);
    	}
    	  
    	
    	
    }
    
    
    public Set<String> fetchRecentlyWatchedViewers(){
    	Cursor c = mDb.rawQuery("SELECT " + KEY_NAME + " FROM " + VIEWER_TABLE+" order by "+KEY_NAME+" DESC ", null);
    	// Collecting into a HashSet drops the ORDER BY ordering, and a null name would be added as
    	// a null element.
    	Set<String> userList = new HashSet<String>();
    	
    	if (c!=null){
    		
    		while (c.moveToNext()){
    			String user = c.getString(0);
    			userList.add(user);
    		}
			c.close();
    		return userList;
    	}

    	return userList;
    }
    
    
    public SQLiteDatabase getDb() {
    	// Returns null before open(); the lock on this guards only the read of the field, not use
    	// of the returned database.
    	synchronized(this){
    		return mDb;
    	}
	}
    
    
    

}
