package com.garbedex.joikushare.storage.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Setup of the database that will store the files list.
 * 
 */
public class StorageDbHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "storageshare.db";
	/**
	 * Raising this number runs onUpgrade, which drops all stored shares.
	 */
	private static final int DB_VERSION = 1;

	// Database creation sql statement
	private static final String TABLE_CREATE_FILES = 
	    String.format("create table %s(_id integer primary key autoincrement, _data text unique not null, "
	    		+ "parent integer not null, path text not null, folder integer not null, datadir text not null, mime text, share integer );",
	    		FileDatabase.TABLE_FILES);


	public StorageDbHelper(Context context) {
		super(context, DBNAME, null, DB_VERSION);
	}

	/** Setup local database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	  db.execSQL("PRAGMA encoding ='utf-8'");

	  db.execSQL(TABLE_CREATE_FILES);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  // Upgrades rebuild an empty table rather than migrating rows.
	  db.execSQL("DROP TABLE IF EXISTS " + FileDatabase.TABLE_FILES);
	  onCreate(db);
	}
}
