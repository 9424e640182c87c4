/*
 * Defines the web_applications table, its column names and the database file, and lets
 * SQLiteOpenHelper create the table on first open. WebApplicationDatabase uses these constants for
 * every query. The column order in the create statement is therefore what its SELECT * reads by
 * index.
 */
package com.garbedex.joikushare.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WebApplicationDbHelper extends SQLiteOpenHelper
{
	public static final String TABLE_WEBAPPS = "web_applications";
	public static final String COL_ID = "web_application_id";
	/**
	 * Holds the value of record.getDirectory(), which is also the folder name checked under
	 * webapps.
	 */
	public static final String COL_UUID = "web_application_uuid";
	public static final String COL_NAME = "web_application_name";
	public static final String COL_DESCRIPTION = "web_application_description";
	public static final String COL_CATEGORY = "web_application_category";	
	public static final String COL_VERSION = "web_application_version";
	/**
	 * The start page is stored in a column named for an index file.
	 */
	public static final String COL_STARTPAGE = "web_application_index_file";
	public static final String COL_ICON16 = "web_application_icon16";
	public static final String COL_ICON48 = "web_application_icon48";
	public static final String COL_ICON128 = "web_application_icon128";
	public static final String COL_PERMISSIONS = "web_application_permissions";
	public static final String COL_MANIFESTVERSION = "web_application_manifest_version";
	public static final String COL_CORDOVAVERSION = "web_application_cordova_version";
	public static final String COL_VISIBILITY = "web_application_visibility";
	public static final String COL_UPLOADED = "web_application_uploaded";
	public static final String COL_PUBLISHED = "web_application_published";
	public static final String COL_HASMAP = "web_application_hasmap";
	public static final String COL_STATUS = "web_application_status";	
	public static final String COL_COMPANY = "web_application_company";
	public static final String COL_PRIZE = "web_application_prize";
	public static final String COL_SIZE = "web_application_size";
	public static final String COL_LANGUAGES = "web_application_languages";
	private static final String DATABASE_NAME = "web_applications.db";
	/**
	 * Raising this makes onUpgrade run on the next open, which drops the table and all stored
	 * rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every column except the id is text not null, so numbers and flags are kept as strings.
	 */
	private static final String DATABASE_CREATE = "create table " + 
			TABLE_WEBAPPS + "(" + COL_ID + " integer primary key autoincrement, " +
			COL_UUID + " text not null, " +
			COL_NAME + " text not null, " +
			COL_DESCRIPTION + " text not null, " +
			COL_CATEGORY + " text not null, " +
			COL_VERSION + " text not null, " +
			COL_STARTPAGE + " text not null, " +
			COL_ICON16 + " text not null, " +
			COL_ICON48 + " text not null, " +
			COL_ICON128 + " text not null, " +
			COL_PERMISSIONS + " text not null, " +
			COL_MANIFESTVERSION + " text not null, " +
			COL_CORDOVAVERSION + " text not null, " +
			COL_VISIBILITY + " text not null, " +
			COL_UPLOADED + " text not null, " +
			COL_PUBLISHED + " text not null, " +
			COL_HASMAP + " text not null, " +
			COL_STATUS + " text not null, " +
			COL_COMPANY + " text not null, " +
			COL_PRIZE + " text not null, " +
			COL_SIZE + " text not null, " +
			COL_LANGUAGES + " text not null " +
			");";

	public WebApplicationDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not exist yet, on the first getWritableDatabase.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// No migration is done: the old table and its rows are dropped before onCreate recreates
		// it empty.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_WEBAPPS);
		onCreate(database);
	}
}
