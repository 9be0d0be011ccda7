/*
 * Names the PTSD database at version 1 and creates its one table of four text columns: TYPE, DATE,
 * POINT and RESULT.
 */
package com.evnono.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "PTSD"; 
	private static final int DB_VER = 1; 

	public DBHelper(Context context) 
	{ 
		super(context, DB_NAME, null, DB_VER); 
	} 

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE PTSD(TYPE TEXT, DATE TEXT, POINT TEXT, RESULT TEXT)");
	}

	/**
	 * Runs only once DB_VER rises above the stored version, and changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
