/*
 * Exposes four SQLite tables (step counts, sleep modes, links and rate samples) to other
 * components through Android content URIs under one authority, with one URI path per table. A
 * static UriMatcher turns each incoming URI into a table code, and every query, insert, bulk
 * insert, update and delete switches on that code to choose the table, throwing
 * IllegalArgumentException for any other URI. Each operation gets its database from a single
 * helper created in onCreate. After a write, the provider notifies observers of the URI, and query
 * cursors register on the same URI so they learn of those changes.
 */
package com.teldalia.zeround2.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public  class DbProvider extends ContentProvider{

	/**
	 * Created once in onCreate and shared by every operation; each call asks it for a readable or
	 * writable database rather than holding one open itself.
	 */
	private TeldaliaDbHelper m_TeldaliaDbHelper;
	 /**
	  * URIs under any other authority do not match, so every operation rejects them with
	  * IllegalArgumentException.
	  */
	 public static final String AUTHORITY = "com.teldalia.zeround2.authorities";
	 
	 public static final String TABLE_NAME_PEDO = "pedo";
	 public static final String TABLE_NAME_SLEEP = "sleep";
	 public static final String TABLE_NAME_LINK = "link";
	 public static final String TABLE_NAME_DYAMIC_RATE = "dyamic_rate";
	 /**
	  * Match codes returned by sUriMatcher; every operation's switch depends on these four values
	  * staying distinct.
	  */
	 private static final int TABLE_ID_PEDO = 1;
	 private static final int TABLE_ID_SLEEP = 2;
	 private static final int TABLE_ID_LINK = 3 ;
	 private static final int TABLE_ID_DYAMIC_RATE = 4 ;
	 /**
	  * A URI that matches no registered path yields NO_MATCH, which falls into each switch's
	  * default branch.
	  */
	 private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	 
	 /**
	  * Projection maps for query, one per table, each mapping a column name to itself; their keys
	  * limit which columns a caller may request.
	  */
	 private static HashMap<String, String> m_hashPedo;
	 private static HashMap<String, String> m_hashSleep;
	 private static HashMap<String, String> m_hashLink;
	 private static HashMap<String, String> m_hashDyamicRate;
	 static {
	        sUriMatcher.addURI(AUTHORITY, TABLE_NAME_PEDO, TABLE_ID_PEDO);
	        m_hashPedo = new HashMap<String, String>();
	        m_hashPedo.put("id", "id");
	        m_hashPedo.put("count", "count");
	        m_hashPedo.put("duration", "duration");
	        m_hashPedo.put("createtime", "createtime");
	        m_hashPedo.put("flag", "flag");
	        m_hashPedo.put("imei", "imei");
	 
	        sUriMatcher.addURI(AUTHORITY, TABLE_NAME_SLEEP, TABLE_ID_SLEEP);
	        m_hashSleep = new HashMap<String, String>();
	        m_hashSleep.put("id", "id");
	        m_hashSleep.put("mode", "mode");
	        m_hashSleep.put("flag", "flag");
	        m_hashSleep.put("createtime", "createtime");
	        m_hashSleep.put("imei", "imei");
	        
	        sUriMatcher.addURI(AUTHORITY, TABLE_NAME_LINK, TABLE_ID_LINK);
	        m_hashLink = new HashMap<String, String>();
	        m_hashLink.put("id", "id");
	        m_hashLink.put("link", "link");
	        m_hashLink.put("imei", "imei");
	        
	        sUriMatcher.addURI(AUTHORITY, TABLE_NAME_DYAMIC_RATE, TABLE_ID_DYAMIC_RATE);
	        m_hashDyamicRate = new HashMap<String, String>();
	        m_hashDyamicRate.put("id", "id");
	        m_hashDyamicRate.put("type", "type");
	        m_hashDyamicRate.put("createtime", "createtime");
	        m_hashDyamicRate.put("minute", "minute");
	        m_hashDyamicRate.put("rate", "rate");
	        m_hashDyamicRate.put("imei", "imei");
	 }
	 
	@Override
	public boolean onCreate() {
		  // Building the helper does not open the database; SQLiteOpenHelper opens or creates it
		  // on the first getReadableDatabase or getWritableDatabase call.
		  m_TeldaliaDbHelper = new TeldaliaDbHelper(getContext());
		return true;
	}

	@Override
    public String getType(Uri uri) {
        String returnString;
        switch (sUriMatcher.match(uri)) {
        
        case TABLE_ID_PEDO:
        	returnString = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + TABLE_NAME_PEDO;
            break;
        case TABLE_ID_SLEEP:
        	returnString = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + TABLE_NAME_SLEEP;
            break;
        case TABLE_ID_LINK:
        	returnString = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + TABLE_NAME_LINK;
            break;
        case TABLE_ID_DYAMIC_RATE:
        	returnString = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + TABLE_NAME_DYAMIC_RATE;
            break;
        default:
            // Every type is a directory type, e.g.
            // "vnd.android.cursor.dir/vnd.com.teldalia.zeround2.authorities.pedo".
            throw new IllegalArgumentException("Unknown URI "+uri);
        }
        return returnString;
    }

	@Override	
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // In strict mode the builder rejects any requested column that is not a key of the table's
        // projection map instead of passing it through.
        qb.setStrict(true);
        switch (sUriMatcher.match(uri)) {
        	case TABLE_ID_PEDO:
        		qb.setTables(TABLE_NAME_PEDO);
        		qb.setProjectionMap(m_hashPedo);
        		break;
        	case TABLE_ID_SLEEP:
        		qb.setTables(TABLE_NAME_SLEEP);
        		qb.setProjectionMap(m_hashSleep);
        		break;
        	case TABLE_ID_LINK:
        		qb.setTables(TABLE_NAME_LINK);
        		qb.setProjectionMap(m_hashLink);
        		break;
        	case TABLE_ID_DYAMIC_RATE:
        		qb.setTables(TABLE_NAME_DYAMIC_RATE);
        		qb.setProjectionMap(m_hashDyamicRate);
        		break;
        	default:
        		throw new IllegalArgumentException("Unknown URI "+uri);
        }
        // Only reads are done here, so a readable database is enough.
        SQLiteDatabase db = m_TeldaliaDbHelper.getReadableDatabase();
        
        // There is no grouping or having clause; a null projection selects every column in the
        // map, for example all six pedo columns.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Moves to the first row ahead of the caller; on an empty result this returns false and
        // the cursor is still returned.
        c.moveToFirst();
        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long id = 0;
        Uri newUri;
        SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
        	case TABLE_ID_PEDO:
        		 // insert returns the new row id, or -1 if the row could not be written; observers
        		 // are notified in both cases.
        		 id = db.insert(TABLE_NAME_PEDO, null, initialValues);
        	     getContext().getContentResolver().notifyChange(uri, null);
        	     // The returned Uri holds only the table path and id, for example "pedo/7" for row
        	     // 7.
        	     newUri = Uri.parse(TABLE_NAME_PEDO + "/" + id);
        		break;
        	case TABLE_ID_SLEEP:
        		id = db.insert(TABLE_NAME_SLEEP, null, initialValues);
           	    getContext().getContentResolver().notifyChange(uri, null);
           	    newUri = Uri.parse(TABLE_NAME_SLEEP + "/" + id);
        		break;
        	case TABLE_ID_LINK:
        		id = db.insert(TABLE_NAME_LINK, null, initialValues);
           	    getContext().getContentResolver().notifyChange(uri, null);
           	     newUri = Uri.parse(TABLE_NAME_LINK + "/" + id);
        		break;
        	case TABLE_ID_DYAMIC_RATE:
        		id = db.insert(TABLE_NAME_DYAMIC_RATE, null, initialValues);
           	    getContext().getContentResolver().notifyChange(uri, null);
           	     newUri = Uri.parse(TABLE_NAME_DYAMIC_RATE + "/" + id);
        		break;
        	default:
        		throw new IllegalArgumentException("Unknown URI "+uri); 	
        }
        return newUri;
	}

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Counts only rows whose insert returned a positive id, so rows that failed with -1 are
        // left out.
        int rowsAdded = 0;
        long id;
        SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
        try {
            // All rows go into one transaction so the batch is committed together.
            db.beginTransaction();
            for (ContentValues cv : values) {
                // The URI is matched once per row, so an empty array never reaches the default
                // branch and returns 0 even for an unknown URI.
                switch (sUriMatcher.match(uri)) {

                    case TABLE_ID_PEDO:
                    	id = db.insert(TABLE_NAME_PEDO, null, cv);
                        break;
                    case TABLE_ID_SLEEP:
                    	id = db.insert(TABLE_NAME_SLEEP, null, cv);
                        break;
                    case TABLE_ID_LINK:
                    	id = db.insert(TABLE_NAME_LINK, null, cv);
                    	break;
                    case TABLE_ID_DYAMIC_RATE:
                    	id = db.insert(TABLE_NAME_DYAMIC_RATE, null, cv);
                    	break;
                    default:
                        throw new IllegalArgumentException("Unknown URI " + uri);
                }

                if(id > 0){rowsAdded++;}
            }

            db.setTransactionSuccessful();
        } catch (SQLException se) {
        	
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an SQLException
            // thrown during the loop skips it, so the whole batch is rolled back.
            db.endTransaction();
        }

        // A single notification covers the batch and is sent even when no row was added.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsAdded;
    }
	
	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
       int count;
       SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
       switch (sUriMatcher.match(uri)) {
	        case TABLE_ID_PEDO:
	     	   // A null selection deletes every row of the chosen table, and the returned count
	     	   // reflects that.
	     	   count = db.delete(TABLE_NAME_PEDO, selection, selectionArgs);
	     	   break;
	        case TABLE_ID_SLEEP:
	     	   count = db.delete(TABLE_NAME_SLEEP, selection, selectionArgs);
	     	   break;
	        case TABLE_ID_LINK:
	        	count = db.delete(TABLE_NAME_LINK, selection, selectionArgs);
	     	   break;
	        case TABLE_ID_DYAMIC_RATE:
	        	count = db.delete(TABLE_NAME_DYAMIC_RATE, selection, selectionArgs);
	     	   break;
	        default:
	     	   throw new IllegalArgumentException("Unknown URI " + uri);
       }
       // Observers are notified even when no row matched.
       getContext().getContentResolver().notifyChange(uri, null);
       return count;
	}
	
	@Override
	 public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    int count;
	    SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
	    switch (sUriMatcher.match(uri)) {
	 	        case TABLE_ID_PEDO:
	 	     	   // A null selection applies the values to every row of the table; the count is
	 	     	   // the number of rows changed.
	 	     	   count = db.update(TABLE_NAME_PEDO, values, selection, selectionArgs);
	 	     	   break;
	 	        case TABLE_ID_SLEEP:
	 	     	   count = db.update(TABLE_NAME_SLEEP, values, selection, selectionArgs);
	 	     	   break;
	 	        case TABLE_ID_LINK:
		 	     	count = db.update(TABLE_NAME_LINK, values, selection, selectionArgs);
		 	     	break;
		 	    case TABLE_ID_DYAMIC_RATE:
		 	     	count = db.update(TABLE_NAME_DYAMIC_RATE, values, selection, selectionArgs);
		 	     	break;
	 	        default:
	 	     	   throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    // Notifies observers after every update, including one that changed no rows.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
   }
	
	/**
	 * 功能描述： 数据库
	 */
	private class TeldaliaDbHelper extends SQLiteOpenHelper {
		/**
		 * The database file name and schema version; opening a file stored with a lower version
		 * makes the helper call onUpgrade.
		 */
		public static final String _DB_NAME = "Mykronoz.db";
		public static final int _DB_VERSION = 5;
		public TeldaliaDbHelper(Context context) {
			super(context, _DB_NAME, null, _DB_VERSION);
		}

		public TeldaliaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each id column is INTEGER PRIMARY KEY, so it serves as the SQLite rowid; an insert
			// without an id gets the next rowid, and that is the value insert returns.
			String pedo = "CREATE TABLE " + TABLE_NAME_PEDO + " (" 
							+ "id" + " INTEGER PRIMARY KEY," 
							+ "count" + " INTEGER,"
							+ "duration" + " INTEGER,"
							+ "createtime" + " TIMESTAMP," 
							+ "flag" + " INTEGER,"
							+ "imei" +" TEXT"+")";
			db.execSQL(pedo);
			
			String sleep = "CREATE TABLE " + TABLE_NAME_SLEEP + " (" 
							+ "id" + " INTEGER PRIMARY KEY," 
							+ "mode" + " INTEGER,"
							+ "createtime" + " TIMESTAMP," 
							+ "flag" + " INTEGER,"
							+ "imei" +" TEXT"+")";
			db.execSQL(sleep);
			
			String link = "CREATE TABLE " + TABLE_NAME_LINK + " (" 
							+ "id" + " INTEGER PRIMARY KEY," 
							+ "link" + " TEXT,"
							+ "imei" +" TEXT"+")";
			db.execSQL(link);
			
			String rate = "CREATE TABLE " + TABLE_NAME_DYAMIC_RATE + " (" 
							+ "id" + " INTEGER PRIMARY KEY," 
							+ "type" + " INTEGER,"
							+ "createtime" + " TEXT," 
							+ "minute" + " INTEGER,"
							+ "rate" + " INTEGER,"
							+ "imei" +" TEXT"+")";
			db.execSQL(rate);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade drops all four tables whatever oldVersion is, so the rows stored in
			// them are lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PEDO);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SLEEP);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LINK);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DYAMIC_RATE);
			// Recreates the tables with the current schema after they are dropped.
			onCreate(db);
		}
	}
}
