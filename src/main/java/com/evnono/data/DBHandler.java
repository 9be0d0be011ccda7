/*
 * Wraps one SQLite connection for queries and inserts: the constructor picks the database from the
 * location name, selectAll and insert run on that connection, and close releases it.
 */
package com.evnono.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DBHandler {
	private final static String TAG = "DBHandler"; 
	private DBHelper mDBHelper; 
	private SQLiteDatabase db; 

	public DBHandler(Context context) 
	{ 
		mDBHelper = new DBHelper(context); 
		db = mDBHelper.getReadableDatabase(); 
	}

	public DBHandler(Context context, String location) 
	{ 
		// Only the exact name "PTSD.db" opens a database file directly; any other location, such
		// as "PTSD", goes through DBHelper, which creates the PTSD table on first use.
		if ("PTSD.db".equals(location)) { 
			db = context.openOrCreateDatabase(location, Context.MODE_PRIVATE, null);
		}else
		{
			if (mDBHelper == null) {
				mDBHelper = new DBHelper(context); 
			} 
			db = mDBHelper.getWritableDatabase(); 
		}
	} 
	
	public static DBHandler open(Context context,String location) throws SQLException 
	{ 
		return new DBHandler(context, location); 
	} 
 

	public void close() 
	{ 
		if(mDBHelper!= null) 
		{ 
			if (db != null) { 
				db.close(); 
				db = null; 
			} 
			mDBHelper.close(); 
		} 
	} 
	
	public Cursor selectAll(String tableName, String[] columns, String whereClause, 
			 String[] selectionArgs, String groupBy, String having, String orderBy) 
	{ 
		return db.query(false, tableName, columns, whereClause, 
				selectionArgs, groupBy, having, orderBy, null); 
	} 
	
	public long insert(String tableName,HashMap<String,String> hash) 
	{ 
		// Stays -1 if an exception is thrown, matching the -1 that SQLiteDatabase.insert returns
		// on failure.
		long rtn = -1; 

		db.beginTransaction(); 
		try 
		{ 
			ContentValues values = new ContentValues(); 
			// Keys must be column names of tableName; each value goes in as text.
			for (Map.Entry<String, String> entry : hash.entrySet()) { 
				values.put(entry.getKey(), entry.getValue()); 
			} 
			rtn = db.insert(tableName, null, values); 
			db.setTransactionSuccessful(); 
		} 
		catch (Exception e) 
		{ 
			Log.e(TAG, "insert - " + e); 
		} 
		finally 
		{ 
			db.endTransaction(); 
		} 
		return rtn; 
	}
}
