/*
 * Maps one row of the Contacts SQLite table to a UserContact object and back, and holds the static
 * queries run over that table. Contacts are built from JSON, invite messages or cursors, stored
 * through createOrUpdate, and read back through getUserContact(Cursor), which every lookup
 * returning UserContact objects reuses. Each row keeps two independent pairs of states, a live
 * pair (uistate, userstate) and a replay pair, with enum ordinals stored as integers. The viewer
 * queries compare the checked state against the invited state to find contacts to add or remove.
 * Database access goes through SidekickApp.mDb.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.content.ContentValues;
import android.database.Cursor;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.dallevio.looxcieapp.android.SidekickApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserContact {

    /**
     * Whether the contact is ticked in the selection list; the ordinal (UNCHECKED 0, CHECKED 1) is
     * what the uistate and replayuistate columns store.
     */
    public static enum UiState {
        UNCHECKED, CHECKED;

        /**
         * Turns a stored integer back into a constant by matching the ordinals; any value other
         * than 0 or 1 gives null, which isChecked and isReplayChecked then read as not checked.
         */
        public static UiState getUiState(int type) {
            UiState state = null;
            switch (type) {
                case 0:
                    state = UiState.UNCHECKED;
                    break;
                case 1:
                    state = UiState.CHECKED;
                    break;
            }

            return state;
        }
    };
    
    /**
     * Ordinals are written to the contactType column and used in query filters and sort order, so
     * new constants must be appended, not inserted. For example, DALLEVIO_INVITE_USER is 0 and
     * sorts before DALLEVIO at 1.
     */
    public static enum ContactType {
        DALLEVIO_INVITE_USER, DALLEVIO, AUTO_FRIEND, FACEBOOK, PHONE, TWITTER;

        /**
         * Case numbers mirror the declaration order, so 3 gives FACEBOOK and 0 gives
         * DALLEVIO_INVITE_USER; any value outside 0 to 5 gives null, and createOrUpdate writes
         * nothing for a null type.
         */
        public static ContactType getContactType(int type) {
            ContactType state = null;
            switch (type) {
                case 0:
                    state = ContactType.DALLEVIO_INVITE_USER;
                    break;
                case 1:
                    state = ContactType.DALLEVIO;
                    break;
                case 2:
                    state = ContactType.AUTO_FRIEND;
                    break;
                case 3:
                    state = ContactType.FACEBOOK;
                    break;
                case 4:
                    state = ContactType.PHONE;
                    break;
                case 5:
                    state = ContactType.TWITTER;
                    break;

            }

            return state;
        }
    };
    
    /**
     * Whether an invite has already gone out to the contact, stored as its ordinal (NONE 0,
     * INVITED 1) in userstate and replayuserstate.
     */
    public static enum UserState {
        NONE, INVITED;
        
        /**
         * Same ordinal matching as the other getters; any value other than 0 or 1 gives null.
         */
        public static UserState getUserState(int type) {
            UserState state = null;
            switch (type) {
                case 0:
                    state = UserState.NONE;
                    break;
                case 1:
                    state = UserState.INVITED;
                    break;               
            }
            
            return state;
        }
    };

    /**
     * Column names for the Contacts table. The ui and user state columns come twice, once for live
     * viewing and once with the replay prefix, and the two pairs are read and written
     * independently of each other.
     */
    public static final String KEY_ID              = "_id";
    public static final String KEY_FIRST_NAME      = "firstname";
    public static final String KEY_LAST_NAME       = "lastname";
    public static final String KEY_USER_NAME       = "username";
    public static final String KEY_CONTACT_TYPE    = "contactType";
    public static final String KEY_UISTATE         = "uistate";
    public static final String KEY_USERSTATE       = "userstate";
    public static final String KEY_REPLAY_UISTATE  = "replayuistate";
    public static final String KEY_REPLAY_USERSTATE = "replayuserstate";
    public static final String CONTACT_TABLE       = "Contacts";

    /**
     * The _id primary key uses on conflict replace, so an insert whose _id already exists deletes
     * the old row and writes the new one; createOrUpdate relies on this to update. username has no
     * unique constraint, so lookups by name take whichever row comes first.
     */
    public static final String CREATE_CONTACT_TABLE =
                               "CREATE TABLE " + CONTACT_TABLE
                               + " (" 
                               + KEY_ID              + " INTEGER PRIMARY KEY on conflict replace, "
                               + KEY_FIRST_NAME      + " TEXT, "
                               + KEY_LAST_NAME       + " TEXT, "
                               + KEY_CONTACT_TYPE    + " INTEGER, "
                               + KEY_UISTATE         + " INTEGER, "
                               + KEY_USERSTATE       + " INTEGER, "
                               + KEY_REPLAY_UISTATE  + " INTEGER, "
                               + KEY_REPLAY_USERSTATE + " INTEGER, "
                               + KEY_USER_NAME       + " TEXT"
                               + ") ";    
    
    /**
     * Row id; 0 means not yet known, in which case the create methods look it up by userName and
     * getContentValues leaves _id out so SQLite assigns a new one.
     */
    public long           id;
    public String         firstName;
    public String         lastName;
    public String         userName;
    public ContactType    contactType;
    /**
     * The four state fields may be null; getContentValues then leaves their columns out of the
     * write.
     */
    public UiState        uiState;
    public UserState      userState;
    public UiState        replayUiState;
    public UserState      replayUserState;

    /**
     * Removes every row whose username equals this contact's userName, whatever its id or contact
     * type, and returns the number of rows deleted.
     */
    public int delete() {
        return SidekickApp.mDb.getDb()
                              .delete(CONTACT_TABLE, KEY_USER_NAME + "=?",
                                      new String[] { String.valueOf(userName) });        
    }
    
    /**
     * Joins first and last name with one space. Only when the joined text is blank after trimming,
     * as with two empty strings, does userName come back; "Ann" and "" give "Ann " with the
     * trailing space kept.
     */
    public String getDisplayName() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.firstName).append(" ").append(this.lastName);
        if (sb.toString().trim().length() == 0) {
            return this.userName;
        }

        return sb.toString();
    }

    public boolean isChecked() {
        // Only CHECKED counts, so a null uiState reads as unchecked.
        return (uiState == UiState.CHECKED);
    }

    public boolean isReplayChecked() {
        return (replayUiState == UiState.CHECKED);
    }

    /**
     * Only DALLEVIO, DALLEVIO_INVITE_USER and FACEBOOK contacts are written. Other types return 0
     * without touching the table. Otherwise the result is the row id from insert, or -1 if the
     * insert fails.
     */
    public long createOrUpdate() {
        long retVal = 0;
        // Dallevio users and invite users share one write path; AUTO_FRIEND, PHONE and TWITTER
        // fall through both branches.
        if (contactType == ContactType.DALLEVIO || contactType ==ContactType.DALLEVIO_INVITE_USER) {
            retVal = this.createOrUpdateDallevioUser();
        }
        else if (contactType == ContactType.FACEBOOK) {
            retVal = this.createOrUpdateFacebookUser();
        }

        return retVal;
    }

    private long createOrUpdateDallevioUser() {
        // With no id yet, any stored row with this userName supplies the id, so the insert below
        // replaces that row instead of adding a second one. Its live ui and user states overwrite
        // whatever this object holds; the replay states are not read back.
        if (id == 0) {
            String[] args = { userName };
            Cursor cursor = SidekickApp.mDb.getDb()
                                            .rawQuery("SELECT * FROM " + CONTACT_TABLE
                                                      + " WHERE "
                                                      + " " + KEY_USER_NAME + " = ?",
                                                      args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                this.id        = cursor.getLong(cursor.getColumnIndex(KEY_ID));
                this.uiState   = UiState.getUiState(cursor.getInt(cursor.getColumnIndex(KEY_UISTATE)));
                this.userState = UserState.getUserState(cursor.getInt(cursor.getColumnIndex(KEY_USERSTATE)));
            }
            
            if ( cursor != null ) cursor.close();            
        }
        
        // Because the replace conflict deletes the old row before inserting, any column missing
        // from these values, such as a replay state left null on this object, ends up NULL in the
        // stored row.
        ContentValues cv = getContentValues();

        return SidekickApp.mDb.getDb()
                                .insert(CONTACT_TABLE, null, cv);
    }

    /**
     * Same lookup-then-replace flow as createOrUpdateDallevioUser. For Facebook contacts, userName
     * holds the Facebook id.
     */
    private long createOrUpdateFacebookUser() {
        if (id == 0) {
            String[] args = { this.userName };
            Cursor cursor =  SidekickApp.mDb.getDb()
                                               .rawQuery("SELECT * FROM " + CONTACT_TABLE
                                               + " WHERE "
                                               + " " + KEY_USER_NAME + " = ?",
                                               args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The found id makes the later insert replace that row, so a Facebook friend
                // stored again keeps a single row and its saved live states.
                this.id        = cursor.getLong(cursor.getColumnIndex(KEY_ID));
                this.uiState   = UiState.getUiState(cursor.getInt(cursor.getColumnIndex(KEY_UISTATE)));
                this.userState = UserState.getUserState(cursor.getInt(cursor.getColumnIndex(KEY_USERSTATE)));                
            }
            
            if ( cursor != null ) cursor.close();            
        }
        
        ContentValues cv = getContentValues();

        return SidekickApp.mDb.getDb()
                                .insert(CONTACT_TABLE, null, cv);

    }

    /**
     * Builds the column values for insert. contactType must be non-null here because its ordinal
     * is always written; the four state columns are written only when set, so a null state leaves
     * its column out and the stored row gets NULL there.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_FIRST_NAME, firstName);
        cv.put(KEY_LAST_NAME, lastName);
        cv.put(KEY_USER_NAME, userName);
        cv.put(KEY_CONTACT_TYPE, contactType.ordinal());
        if ( uiState != null) {
            cv.put(KEY_UISTATE, uiState.ordinal());
        }
        if ( userState != null) {
            cv.put(KEY_USERSTATE, userState.ordinal());
        }        
        if ( replayUiState != null) {
            cv.put(KEY_REPLAY_UISTATE, replayUiState.ordinal());
        }
        if ( replayUserState != null) {
            cv.put(KEY_REPLAY_USERSTATE, replayUserState.ordinal());
        }
        
        // An id of 0 or below is left out and SQLite picks the row id; a positive id targets the
        // existing row and triggers the replace described on the table definition.
        if ( id > 0 ) {
        	cv.put(KEY_ID, id);
        }
        
        return cv;
    }

    /**
     * A Json object is parsed and user information is extracted from this object to create a
     * Dallevio UserContact.
     * 
     * @param user the Dallevio user as json
     * @return the parsed contact
     * @throws JSONException
     */
    public static UserContact parseDallevioUser(JSONObject user) throws JSONException {
        UserContact contact = new UserContact();

        // The contact starts with id 0 and all four states null; createOrUpdate fills the id and
        // the live states from any stored row with the same user name.
        contact.userName = JSONBuilder.getValue(user, JSONBuilder.JsonKey.UserName.getKey());
        contact.firstName = JSONBuilder.getValue(user, JSONBuilder.JsonKey.FirstName.getKey());
        contact.lastName = JSONBuilder.getValue(user, JSONBuilder.JsonKey.LastName.getKey());
        contact.contactType = ContactType.DALLEVIO;
        
        return contact;
    }

    /**
     * A Json object is parsed and user information is extracted from this object to create a
     * UserContact. Facebook friends marked as Dallevio users get the contact type AUTO_FRIEND,
     * all others FACEBOOK.
     * 
     * @param user the Facebook friend as json
     * @return the parsed contact
     * @throws JSONException
     */
    public static UserContact parseFacebookUser(JSONObject user) throws JSONException {
        UserContact contact = new UserContact();

        // The Facebook id goes into userName, which is the key that later lookups, delete and
        // asGraphUser use for this contact.
        contact.firstName = JSONBuilder.getValue(user, JSONBuilder.JsonKey.FN.getKey());
        contact.lastName = JSONBuilder.getValue(user, JSONBuilder.JsonKey.LN.getKey());
        contact.userName = JSONBuilder.getValue(user, JSONBuilder.JsonKey.ID.getKey());
        String isDallevioUser = JSONBuilder.getValue(user, JSONBuilder.JsonKey.LooxUsr.getKey());

            // Only "y", in any case, marks a Dallevio user. A missing or different value gives
            // FACEBOOK.
            if ("y".equalsIgnoreCase(isDallevioUser))
                contact.contactType = ContactType.AUTO_FRIEND;
            else
                contact.contactType = ContactType.FACEBOOK;

        // An AUTO_FRIEND result is not written by createOrUpdate, which returns 0 for that type
        // without touching the table.
        return contact;
    }
    
    /**
     * Builds an invite-user contact from an invite message, with the friend field as userName so
     * it matches rows stored under that name; id is 0 and all states stay null.
     */
    public static UserContact parse(InviteAsynMessage message) {
        UserContact contact = new UserContact();
        contact.firstName = message.getFirstName();
        contact.lastName  = message.getLastName();
        contact.userName  = message.getFriend();
        contact.contactType = ContactType.DALLEVIO_INVITE_USER;

        return contact;        
    }
    
    public static int deleteAll() {
        // A null where clause deletes every row in the table; the return value is the number of
        // rows removed.
        return SidekickApp.mDb.getDb()
                              .delete(CONTACT_TABLE, null, null);
    }

    /**
     * Sorts by contact type ordinal first, then by names ignoring case. Invite users therefore
     * come before Dallevio users, then auto friends, Facebook, phone and Twitter.
     */
    public static Cursor getAllContacts() {
        // COLLATE NOCASE puts "alice" and "Alice" together; first name is compared before last
        // name, and user name breaks the remaining ties.
        return SidekickApp.mDb.getDb()
                              .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                        + "  order by "
                                        + KEY_CONTACT_TYPE + ","
                                        + KEY_FIRST_NAME + " COLLATE NOCASE,"
                                        + KEY_LAST_NAME + " COLLATE NOCASE,"
                                        + KEY_USER_NAME + " COLLATE NOCASE",
                                        null);
    }

    /**
     * Within each contact type, replay-checked rows (1) come before unchecked ones (0); SQLite
     * sorts NULL lowest, so rows with no replay state come last. Names play no part in this order.
     */
    public static Cursor getAllReplayContacts() {
        return SidekickApp.mDb.getDb()
                              .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                        + "  order by "
                                        + KEY_CONTACT_TYPE + ","
                                        + KEY_REPLAY_UISTATE + " desc",
                                        null); 
    }

    public static Cursor getFacebookContacts() {
        // Only FACEBOOK rows match, so every row ties on the sort key and their order is whatever
        // SQLite returns.
        return SidekickApp.mDb.getDb()
                              .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                       + " WHERE " + KEY_CONTACT_TYPE
                                       + " = " + ContactType.FACEBOOK.ordinal()
                                       + " order by " + KEY_CONTACT_TYPE +" DESC ", 
                                       null);
    }

    /**
     * Dallevio users and invite users only, in the same order as getAllContacts.
     */
    public static Cursor getContacts() {
        return SidekickApp.mDb.getDb()
                              .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                  + " WHERE " + KEY_CONTACT_TYPE
                                  + " = " + ContactType.DALLEVIO.ordinal()
                                  + " OR " + KEY_CONTACT_TYPE 
                                  + " = " + ContactType.DALLEVIO_INVITE_USER.ordinal()
                                  + "  order by "
                                  + KEY_CONTACT_TYPE + ","
                                  + KEY_FIRST_NAME + " COLLATE NOCASE,"
                                  + KEY_LAST_NAME + " COLLATE NOCASE,"
                                  + KEY_USER_NAME + " COLLATE NOCASE", 
                                  null);
    }

    /**
     * Reads the row at the cursor's current position without moving or closing it, so the caller
     * must have placed the cursor on a row. Integer columns go back through the enum getters
     * above, so a value outside their range gives null.
     */
    public static UserContact getUserContact(Cursor cursor) {
        UserContact contact = new UserContact(); 
        contact.id            = cursor.getLong(cursor.getColumnIndex(KEY_ID));      
        contact.userName      = cursor.getString(cursor.getColumnIndex(KEY_USER_NAME));
        contact.firstName     = cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME));
        contact.lastName      = cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME));
        contact.userName      = cursor.getString(cursor.getColumnIndex(KEY_USER_NAME));
        contact.contactType   = ContactType.getContactType(cursor.getInt(cursor.getColumnIndex(KEY_CONTACT_TYPE)));
        contact.uiState       = UiState.getUiState(cursor.getInt(cursor.getColumnIndex(KEY_UISTATE)));
        contact.userState     = UserState.getUserState(cursor.getInt(cursor.getColumnIndex(KEY_USERSTATE)));
        contact.replayUiState   = UiState.getUiState(cursor.getInt(cursor.getColumnIndex(KEY_REPLAY_UISTATE)));
        contact.replayUserState = UserState.getUserState(cursor.getInt(cursor.getColumnIndex(KEY_REPLAY_USERSTATE)));

        return contact;          
    }
    
    /**
     * Dallevio and invite contacts that are checked but not yet invited, i.e. pending additions.
     * Rows with a NULL state never match.
     */
    public static ArrayList<UserContact> getDallevioAddedViewers() {
        // For example a DALLEVIO row with uistate 1 and userstate 0 matches; once userstate
        // becomes 1 it drops out, and if it is then unticked it shows up in
        // getDallevioRemovedViewers instead.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                         + " WHERE (" + KEY_UISTATE
                                         + " = " + UiState.CHECKED.ordinal()
                                         + " AND "
                                         + " " + KEY_USERSTATE
                                         + " = " + UserState.NONE.ordinal()
                                         + " ) "
                                         + " " + " AND ( "
                                         + " " + KEY_CONTACT_TYPE
                                         + " = " + ContactType.DALLEVIO.ordinal()
                                         + " OR " 
                                         + " " + KEY_CONTACT_TYPE
                                         + " = " + ContactType.DALLEVIO_INVITE_USER.ordinal()
                                         + " ) ",
                                         null);

        ArrayList<UserContact> resultList = new ArrayList<UserContact>();
        // When there are no matches, or the cursor is null, an empty list is returned, never null.
        if ( cursor != null ) {
            UserContact contact;
            while ( cursor.moveToNext() ) {
                contact = getUserContact(cursor);
                resultList.add(contact);
            }
                        
            cursor.close();
        }
        
        return resultList;       
    }
    
    /**
     * Replay counterpart of getDallevioAddedViewers, returning only user names. Duplicate names
     * collapse in the set.
     */
    public static Set<String> getDallevioReplayAddedViewers() {
        // Same filter as getDallevioAddedViewers, applied to the replay columns instead of the
        // live ones.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                         + " WHERE (" + KEY_REPLAY_UISTATE
                                         + " = " + UiState.CHECKED.ordinal()
                                         + " AND "
                                         + " " + KEY_REPLAY_USERSTATE
                                         + " = " + UserState.NONE.ordinal()
                                         + " ) "
                                         + " " + " AND ( "
                                         + " " + KEY_CONTACT_TYPE
                                         + " = " + ContactType.DALLEVIO.ordinal()
                                         + " OR " 
                                         + " " + KEY_CONTACT_TYPE
                                         + " = " + ContactType.DALLEVIO_INVITE_USER.ordinal()
                                         + " ) ",
                                         null);

        Set<String> resultList = new HashSet<String>();
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the username column is
                // missing, unlike getColumnIndex used in getUserContact(Cursor).
                String username = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME));
                resultList.add(username);
            }
                        
            cursor.close();
        }
        
        return resultList;            
    }
    
    /**
     * Dallevio and invite contacts that are unchecked but already invited, i.e. pending removals.
     */
    public static ArrayList<UserContact> getDallevioRemovedViewers() {
        // For example a DALLEVIO row with uistate 0 and userstate 1 matches: an invite has gone
        // out but the contact has since been unticked.
        Cursor cursor = SidekickApp.mDb.getDb()
                                       .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                           + " WHERE (" + KEY_UISTATE
                                           + " = " + UiState.UNCHECKED.ordinal()
                                           + " AND "
                                           + " " + KEY_USERSTATE
                                           + " = " + UserState.INVITED.ordinal()
                                           + " ) "
                                           + " " + " AND ( "
                                           + " " + KEY_CONTACT_TYPE
                                           + " = " + ContactType.DALLEVIO.ordinal()
                                           + " OR " 
                                           + " " + KEY_CONTACT_TYPE
                                           + " = " + ContactType.DALLEVIO_INVITE_USER.ordinal()
                                           + " ) ",
                                           null);

        ArrayList<UserContact> resultList = new ArrayList<UserContact>();
        if ( cursor != null ) {
            UserContact contact;
            while ( cursor.moveToNext() ) {
                contact = getUserContact(cursor);
                resultList.add(contact);
            }
                        
            cursor.close();
        }
        
        return resultList;        
    }
    
    /**
     * Replay counterpart of getDallevioRemovedViewers, returning only user names.
     */
    public static Set<String> getDallevioReplayRemovedViewers() {
        Cursor cursor = SidekickApp.mDb.getDb()
                                       .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                           + " WHERE (" + KEY_REPLAY_UISTATE
                                           + " = " + UiState.UNCHECKED.ordinal()
                                           + " AND "
                                           + " " + KEY_REPLAY_USERSTATE
                                           + " = " + UserState.INVITED.ordinal()
                                           + " ) "
                                           + " " + " AND ( "
                                           + " " + KEY_CONTACT_TYPE
                                           + " = " + ContactType.DALLEVIO.ordinal()
                                           + " OR " 
                                           + " " + KEY_CONTACT_TYPE
                                           + " = " + ContactType.DALLEVIO_INVITE_USER.ordinal()
                                           + " ) ",
                                           null);

        // Names are gathered into a set, so a user name stored on two rows appears once.
        Set<String> resultList = new HashSet<String>();
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                String username = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME));
                resultList.add(username);
            }
                        
            cursor.close();
        }
        
        return resultList;         
    }
    
    public static ArrayList<UserContact> getFacebookAddedViewers() {
        // Facebook counterpart of getDallevioAddedViewers: checked, not yet invited and FACEBOOK
        // only. AUTO_FRIEND rows are left out even though they also come from Facebook friends.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                         + " WHERE (" + KEY_UISTATE
                                         + " = " + UiState.CHECKED.ordinal()
                                         + " AND "
                                         + " " + KEY_USERSTATE
                                         + " = " + UserState.NONE.ordinal()
                                         + " ) "
                                         + " AND " + KEY_CONTACT_TYPE
                                         + " = " + ContactType.FACEBOOK.ordinal(), 
                                         null);

        ArrayList<UserContact> resultList = new ArrayList<UserContact>();
        UserContact contact;
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                contact = getUserContact(cursor);                
                resultList.add(contact);
            }
            
            cursor.close();
        }
        
        return resultList;        
    }    
    
    public static Set<String> getFacebookLinkShareViewers() {
        // Unlike getFacebookAddedViewers, userstate is ignored, so checked Facebook contacts are
        // returned whether already invited or not, as a set of Facebook ids read from username.
        Cursor cursor = SidekickApp.mDb.getDb()
                                       .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                                  + " WHERE (" + KEY_UISTATE
                                                  + " = " + UiState.CHECKED.ordinal()
                                                  + "  "
                                                  + " AND " + KEY_CONTACT_TYPE
                                                  + " = " + ContactType.FACEBOOK.ordinal()
                                                  + ")",
                                       null);

        Set<String> resultList = new HashSet<String>();
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                String username = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME));
                resultList.add(username);
            }            
            cursor.close();
        }
        
        return resultList;         
    } 
    
    public static ArrayList<UserContact> getFacebookReplayLinkShareViewers() {
        // Replay variant of the link-share query: it matches on replayuistate, ignores
        // replayuserstate, and returns full contacts rather than ids.
        Cursor cursor = SidekickApp.mDb.getDb()
                                       .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                                  + " WHERE " +  KEY_REPLAY_UISTATE
                                                  + " = " + UiState.CHECKED.ordinal()
                                                  + "  AND " + KEY_CONTACT_TYPE
                                                  + " = " + ContactType.FACEBOOK.ordinal(),
                                       null);        
       
        ArrayList<UserContact> resultList = new ArrayList<UserContact>();
        UserContact contact;
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                contact = getUserContact(cursor);
                resultList.add(contact);
            }
            
            cursor.close();
        }
        
        return resultList;        
    }    
    
    public static void updateInvitedUsers() {
        // Collects the user name of every row that is invited or checked, of any contact type,
        // using only the live columns; a row that is both appears once because the set drops
        // duplicates.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT "+ KEY_USER_NAME 
                                               +" FROM " + CONTACT_TABLE 
                                               + " WHERE " + KEY_USERSTATE
                                               + " = " + UserState.INVITED.ordinal()
                                               + " OR " + KEY_UISTATE 
                                               + "=" + UiState.CHECKED.ordinal(), 
                                               null);

        Set<String> resultList = new HashSet<String>();
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                String username = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME));
                resultList.add(username);
            }
            
            cursor.close();
        }
        
        // The whole set is handed to the database helper in one call, even when it is empty.
        SidekickApp.mDb.updateViewers(resultList);
    }
    
    public static UserContact getUserContact(int id) {
        UserContact userContact = null; 
        // The id is concatenated into the SQL as a number; the first matching row is read, and
        // null comes back when no row has that id.
        Cursor cursor = SidekickApp.mDb.getDb()
                                      .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                                + " WHERE "
                                                + " " + KEY_ID + " = " + id, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            userContact = getUserContact(cursor);
            if ( cursor != null ) cursor.close(); 
        }
        else {
            if ( cursor != null ) cursor.close(); 
        }
        
        return userContact;     
    }
    
    public static UserContact getUserContact(String userName) {
        UserContact userContact = null; 
        String[] args = {userName};
        // The name is bound through a ? argument; if several rows share it, only the first one
        // returned is used, and null comes back when none match.
        Cursor cursor = SidekickApp.mDb.getDb()
                                      .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                                + " WHERE "
                                                + " " + KEY_USER_NAME + " = ?", args);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            userContact = getUserContact(cursor);
            if ( cursor != null ) cursor.close();         
        }
        else {
            if ( cursor != null ) cursor.close();           
        }
        
        return userContact;      
    }
    
	public static Set<String> fetchRecentlyWatchedViewers() {
	    // Delegates to the database helper; the Contacts table is not queried here.
	    return SidekickApp.mDb.fetchRecentlyWatchedViewers();
	}
	
    public static void checkAll() {
        // Ticks every row of every contact type at once. Only uistate changes, so invited states
        // are kept and the add and remove queries pick up the difference.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("UPDATE " + CONTACT_TABLE 
                                               + " SET "+ KEY_UISTATE
                                               + "=" + UiState.CHECKED.ordinal(), 
                                               null);
        // the statement passed to rawQuery only runs once the cursor is moved
        if ( cursor != null ) {
            cursor.moveToFirst();
            cursor.close();
        }  
    } 
    
    public static void unCheckAll() {
        // Reverse of checkAll; here too the UPDATE runs only when the cursor is moved.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("UPDATE " + CONTACT_TABLE 
                                               + " SET "+ KEY_UISTATE
                                               + "=" + UiState.UNCHECKED.ordinal(), 
                                               null);
        if ( cursor != null ) {
            cursor.moveToFirst();
            cursor.close();
        }  
    }

    public static void checkReplayAll() {
        // Replay counterpart of checkAll, touching only replayuistate.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("UPDATE " + CONTACT_TABLE 
                                               + " SET "+ KEY_REPLAY_UISTATE 
                                               + "=" + UiState.CHECKED.ordinal(), 
                                               null);
        if ( cursor != null ) {
            cursor.moveToFirst();
            cursor.close();
        }  
    }  
    
    public static void unCheckReplayAll() {
        // Replay counterpart of unCheckAll, touching only replayuistate.
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("UPDATE " + CONTACT_TABLE 
                                               + " SET "+ KEY_REPLAY_UISTATE 
                                               + "=" + UiState.UNCHECKED.ordinal(), 
                                               null);
        if ( cursor != null ) {
            cursor.moveToFirst();
            cursor.close();
        }  
    }    
    
    public static void resetReplayState() {
        // Sets both replay columns in one statement, so every row becomes unchecked and not
        // invited. Afterwards the replay add and remove queries return nothing until contacts are
        // ticked again.
        Cursor cursor = SidekickApp.mDb.getDb()
                                       .rawQuery("UPDATE " + CONTACT_TABLE
                                                 + " SET " + KEY_REPLAY_UISTATE
                                                 + "=" + UiState.UNCHECKED.ordinal()
                                                 + "," + KEY_REPLAY_USERSTATE
                                                 + "=" + UserState.NONE.ordinal(),
                                                 null);
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.close();
        }
    }
    
    public static void resetUserState() {
        // Marks every row as not invited and leaves uistate as it is. Afterwards every checked
        // Dallevio or invite row counts as a pending add, and no row counts as a pending removal.
        Cursor cursor = SidekickApp.mDb.getDb()
                                       .rawQuery("UPDATE " + CONTACT_TABLE
                                                  + " SET " + KEY_USERSTATE
                                                  + "=" + UserState.NONE.ordinal(),
                                                  null);
       if (cursor != null) {
           cursor.moveToFirst();
           cursor.close();
      }      
    }
    
    /**
     * Returns true when no row has uistate 0. An empty table therefore counts as all checked, and
     * rows with a NULL uistate do not count against it. Rows of every contact type are included.
     */
    public static boolean isAllChecked() {
        boolean isAllChecked = true;
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                               + " WHERE "
                                               + " " + KEY_UISTATE + " = " + UiState.UNCHECKED.ordinal()
                                               , null);
        if (cursor != null && cursor.getCount() > 0) {
            isAllChecked = false;
            cursor.moveToFirst();
            cursor.close();
        }
        else {
            if ( cursor != null ) cursor.close();
        }
        
        return isAllChecked;
    }
    
    public static boolean isReplayAllChecked() {
        // Same test as isAllChecked, applied to replayuistate.
        boolean isAllChecked = true;
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                               + " WHERE "
                                               + " " + KEY_REPLAY_UISTATE + " = " + UiState.UNCHECKED.ordinal()
                                               , null);
        if (cursor != null && cursor.getCount() > 0) {
            isAllChecked = false;
            cursor.moveToFirst();
            cursor.close();
        }
        else {
            if ( cursor != null ) cursor.close();            
        }
        
        return isAllChecked;
    }
    
    /**
     * DALLEVIO rows only. Unlike getContacts, invite users are excluded.
     */
    public static ArrayList<String> getAllDallevioUsernames() {
        Cursor cursor = SidekickApp.mDb.getDb()
                                     .rawQuery("SELECT * FROM " + CONTACT_TABLE 
                                         + " WHERE " + KEY_CONTACT_TYPE
                                         + " = " + ContactType.DALLEVIO.ordinal()
                                         , null);

        // Kept as a list rather than a set, so a user name stored on two DALLEVIO rows appears
        // twice.
        ArrayList<String> resultList = new ArrayList<String>();
        if ( cursor != null ) {
            while ( cursor.moveToNext() ) {
                String username = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME));
                resultList.add(username);
            }

            cursor.close();
        }

        return resultList;        
    }
    
    /**
     * Builds a Facebook SDK GraphUser that holds only an id, taken from userName; no names are
     * copied. The id is a Facebook id only for FACEBOOK and AUTO_FRIEND contacts.
     */
    public GraphUser asGraphUser() {
      GraphUser graphUser = GraphObject.Factory.create(GraphUser.class);
      graphUser.setId(this.userName);
      
      return graphUser;
      
    }
}
