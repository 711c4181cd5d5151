/*
 * Stores RSS feeds in a SQLite table of id, title, image and link, and looks rows up either by
 * database id or by list position. open must be called before any query, since it creates the
 * helper and the writable database that every other method uses; close releases them. The
 * position-based methods run an unsorted query over the whole table and move the cursor to the
 * requested index. The list adapter and the activity address rows this way.
 */
package com.talderia.android.flipsocial.activities.rss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderia.android.flipsocial.utils.L;

public class RSSDbAdapter {
    private final Context mCtx;
    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "rss_feeds";
    /**
     * Raising this number makes onUpgrade drop the table and recreate it with only the default
     * feed, which loses the saved feeds.
     */
    private static final int DATABASE_VERSION = 2;     
    private static final String DATABASE_CREATE =
        "create table rss_feeds (_id integer primary key autoincrement, "
        + "title text not null, image text, link not null);";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_LINK = "link";    
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(DATABASE_CREATE);
        	// A new database starts with one default feed row.
        	db.execSQL("insert into rss_feeds (title,image,link) VALUES('Top Stories - Google News','http://www.gstatic.com/news/img/logo/en_us/news.gif','http://news.google.com/news?pz=1&ned=us&hl=en&output=rss');");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            L.d("Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS rss_feeds");
            onCreate(db);
        }
    }
    public RSSDbAdapter(Context ctx) {
	    this.mCtx = ctx;
	}
    public RSSDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }    
    public void close() {
        mDbHelper.close();
    }
    public int getCount(){
    	  // Number of rows in the table. Callers use it as the index of the extra add row.
    	  return (int) DatabaseUtils.queryNumEntries(mDb,DATABASE_TABLE);
    }
    public long createFeed(String title, String image, String link) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_IMAGE, image);
        initialValues.put(KEY_LINK, link);
        // Returns the new row id, or -1 if the insert fails.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    public boolean deleteFeed(long rowId) {
        // Matches the database id and returns true when at least one row was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    // Deletes the feed at the given list position
    public boolean deleteRow(long rowNum) {
    	// rowNum is a list position. The row's _id in column 0 is read before the cursor is
    	// closed, and the row is then deleted by that id.
    	Cursor c = fetchFeedRow(rowNum);
        if (c != null){
			 long rowId = Long.parseLong(c.getString(0));
			 c.close();
			 return deleteFeed(rowId);
        }else{
    	         return false;
        }
    }    
    public Cursor fetchAllFeeds() {
        return mDb.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_TITLE,KEY_IMAGE,KEY_LINK}, null, null, null, null, null);
    }
    public Cursor fetchFeed(long rowId) throws SQLException {
        // Looks a row up by database id, unlike fetchFeedRow, which takes a position. The cursor
        // is moved to the first result if there is one.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                		KEY_ROWID,KEY_TITLE,KEY_IMAGE,KEY_LINK}, 
                		KEY_ROWID + "=" + rowId, null,null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;        
    }
    public Cursor fetchFeedRow(long rowNum){
    	// Narrows a long position to int. Callers pass context-menu ids, which the adapter sets
    	// equal to the int positions.
    	return fetchFeedRow((int) rowNum);
    }    
    // Returns a cursor positioned at the given list position, or null if there is none
    public Cursor fetchFeedRow(int rowNum) throws SQLException{
        // Same column order as the other queries: 0 is _id, 1 is title, 2 is image, 3 is link.
        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, 
            		new String[] {KEY_ROWID,KEY_TITLE,KEY_IMAGE,KEY_LINK}, 
            		null,null,null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        // With 3 rows, positions 0 to 2 return an open cursor that the caller must close. Position
        // 3 or any negative value closes the cursor and returns null.
        if (!mCursor.moveToPosition(rowNum)) {
            mCursor.close();
            return null;
        }else{
	        return mCursor;
        }
    }    
    public boolean updateFeed(long rowId, String title,String image,String link) {
    	ContentValues args = new ContentValues();
        args.put(KEY_TITLE, title);
        args.put(KEY_IMAGE, image);
        args.put(KEY_LINK, link);
        // Returns true only if a row with this id existed and was updated.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;		
    } 
}
