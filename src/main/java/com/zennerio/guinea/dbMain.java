/*
 * Opens the station list database "userdataRadio" at version 1 and creates its one table on first
 * open, with the same columns as the bookmark table. renew empties this table and refills it from
 * the downloaded list.
 */
package com.zennerio.guinea;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbMain extends SQLiteOpenHelper {
	  static String DATABASE_NAME = "userdataRadio";
	  	
	  
	  public static final String TABLE_NAME = "userRadio";
	   
	  public static final String KEY_ID = "id";
	  public static final String KEY_STATION = "istation";
	  public static final String KEY_FREKUENSI = "ifrekuensi";
	  public static final String KEY_SALURAN = "isaluran";
	  public static final String KEY_GENRE = "igenre";
	  public static final String KEY_DAERAH = "idaerah";
	  public static final String KEY_URLSTREAM = "iurlstream";
	  public static final String KEY_GAMBAR = "igambar";
	  
	  public dbMain(Context context) {
	   super(context, DATABASE_NAME, null, 1);      // Last digit 1 is DATABASE_VERSION

	  }
	  
	  
	  @Override
	  public void onCreate(SQLiteDatabase db) {
	      // Column order here does not matter to renew, which names each column in its insert; id
	      // numbers the rows automatically.
	      String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + KEY_ID
			  + " INTEGER PRIMARY KEY AUTOINCREMENT" 
			  + ", " +KEY_STATION + " TEXT"
			  + ",  " + KEY_FREKUENSI + " TEXT"
			  + "," + KEY_SALURAN + " TEXT"
			  + ", " + KEY_GENRE + " TEXT" 
			  + ",  " + KEY_DAERAH + " TEXT"
			  + "," +KEY_URLSTREAM + " TEXT" 
			  + ", " +KEY_GAMBAR + " TEXT"
			  + ")";
	   db.execSQL(CREATE_TABLE);
	   }
	     
	  
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	   // A version change discards the stored list and recreates the table empty, to be refilled
	   // by renew.
	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	   onCreate(db); // Create tables again
	  }

	 }
