/*
 * Stores web application records in the SQLite table defined by WebApplicationDbHelper, and maps
 * each row to and from the 22-field WebAppRecord constructor. The database handle is set only by
 * openDatabase, which open reaches. So open must run before count, get, add, update, getAll,
 * remove or clear, and close releases the handle through the helper. Reads rely on a fixed column
 * order, with the id first and languages last, matching the table definition. getAll also prunes
 * the table: a row whose application folder, named by its uuid column, is missing under the app's
 * files directory is deleted instead of returned.
 */
package com.garbedex.joikushare.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class WebApplicationDatabase implements WebAppStore
{
	/**
	 * Used to locate the files directory where each application's folder is expected.
	 */
	private Context context;
	private WebApplicationDbHelper dbHelper;
	/**
	 * Null until openDatabase runs; every query method dereferences it.
	 */
	private SQLiteDatabase database;

	public WebApplicationDatabase(Context context) {
		this.context = context;

		dbHelper = new WebApplicationDbHelper(this.context);
	}

	@Override
	public int count() {
		int count = 0;

		// Counts rows by running a full select and reading the cursor's row count, so an empty
		// table gives 0.
		String countQuery = "SELECT  * FROM " + WebApplicationDbHelper.TABLE_WEBAPPS;
		Cursor cursor = database.rawQuery(countQuery, null);
		count = cursor.getCount();
		cursor.close();

		return count;
	}

	@Override
	public WebAppRecord get(int id) {
		// Looks up a single row by primary key, with the id bound as a string parameter.
		Cursor cursor = database.query(WebApplicationDbHelper.TABLE_WEBAPPS, 
									   new String[] {WebApplicationDbHelper.COL_ID, 
											   		 WebApplicationDbHelper.COL_UUID, 
											   		 WebApplicationDbHelper.COL_NAME,
											   		 WebApplicationDbHelper.COL_DESCRIPTION,
											   		 WebApplicationDbHelper.COL_CATEGORY,
											   		 WebApplicationDbHelper.COL_VERSION,
											   		 WebApplicationDbHelper.COL_STARTPAGE,
											   		 WebApplicationDbHelper.COL_ICON16,
											   		 WebApplicationDbHelper.COL_ICON48,
											   		 WebApplicationDbHelper.COL_ICON128,
											   		 WebApplicationDbHelper.COL_PERMISSIONS,
											   		 WebApplicationDbHelper.COL_MANIFESTVERSION,
											   		 WebApplicationDbHelper.COL_CORDOVAVERSION,
											   		 WebApplicationDbHelper.COL_VISIBILITY,
											   		 WebApplicationDbHelper.COL_UPLOADED,
											   		 WebApplicationDbHelper.COL_PUBLISHED,
											   		 WebApplicationDbHelper.COL_HASMAP,
											   		 WebApplicationDbHelper.COL_STATUS,
											   		 WebApplicationDbHelper.COL_COMPANY,
											   		 WebApplicationDbHelper.COL_PRIZE,
											   		 WebApplicationDbHelper.COL_SIZE,
											   		 WebApplicationDbHelper.COL_LANGUAGES
											   		}, 
											   		 WebApplicationDbHelper.COL_ID + "=?",
											   		 new String[] {String.valueOf(id)},
											   		 null,
											   		 null,
											   		 null,
											   		 null
											   		);
		
		// When no row matches, the cursor is empty, moveToFirst returns false and null is returned.
		if(cursor != null && !cursor.moveToFirst()) {
			// Closing here matters because the early return skips the close further down.
			cursor.close();
			return null;
		}

		// Cursor indexes follow the projection above, so 0 is the id (parsed back from its text
		// form) and 21 is the languages. Adding a column means extending both lists at the same
		// position.
		WebAppRecord app = new WebAppRecord(Integer.parseInt(cursor.getString(0)), 
										    cursor.getString(1), 
										    cursor.getString(2),
										    cursor.getString(3),
										    cursor.getString(4),
										    cursor.getString(5),
										    cursor.getString(6),
										    cursor.getString(7),
										    cursor.getString(8),
										    cursor.getString(9),
										    cursor.getString(10),
										    cursor.getString(11),
										    cursor.getString(12),
										    cursor.getString(13),
										    cursor.getString(14),
										    cursor.getString(15),
										    cursor.getString(16),
										    cursor.getString(17),
										    cursor.getString(18),
										    cursor.getString(19),
										    cursor.getString(20),
										    cursor.getString(21)
		);

		String appDir = this.context.getFilesDir().getAbsolutePath() + "/" + ".JoikuShare" + "/" + "www" + "/" + "webapps";
		File appFile = new File(appDir, cursor.getString(1));
		cursor.close();
		
		return app;
	}

	@Override
	public void add(WebAppRecord record) {
		// No id is put, so the autoincrement primary key assigns a new one and record.getId() is
		// not used.
		ContentValues values = new ContentValues();

		// The record's directory is stored in the uuid column, which getAll later uses as the
		// folder name to check.
		values.put(WebApplicationDbHelper.COL_UUID, record.getDirectory());
		values.put(WebApplicationDbHelper.COL_NAME, record.getName());
		values.put(WebApplicationDbHelper.COL_DESCRIPTION, record.getDescription());
		values.put(WebApplicationDbHelper.COL_CATEGORY, record.getCategory());
		values.put(WebApplicationDbHelper.COL_VERSION, record.getVersion());
		values.put(WebApplicationDbHelper.COL_STARTPAGE, record.getStartPage());
		values.put(WebApplicationDbHelper.COL_ICON16, record.getIcon16());
		values.put(WebApplicationDbHelper.COL_ICON48, record.getIcon48());
		values.put(WebApplicationDbHelper.COL_ICON128, record.getIcon128());
		values.put(WebApplicationDbHelper.COL_PERMISSIONS, record.getPermissions());
		values.put(WebApplicationDbHelper.COL_MANIFESTVERSION, record.getManifestVersion());
		values.put(WebApplicationDbHelper.COL_CORDOVAVERSION, record.getCordovaVersion());
		values.put(WebApplicationDbHelper.COL_VISIBILITY, record.getVisibility());
		values.put(WebApplicationDbHelper.COL_UPLOADED, record.getUploaded());
		values.put(WebApplicationDbHelper.COL_PUBLISHED, record.getPublished());
		values.put(WebApplicationDbHelper.COL_HASMAP, record.getHasmap());
		values.put(WebApplicationDbHelper.COL_STATUS, record.getStatus());
		values.put(WebApplicationDbHelper.COL_COMPANY, record.getCompany());
		values.put(WebApplicationDbHelper.COL_PRIZE, record.getPrize());
		values.put(WebApplicationDbHelper.COL_SIZE, record.getSize());
		values.put(WebApplicationDbHelper.COL_LANGUAGES, record.getLanguages());
		
		// Every column is declared not null, so a null from any getter makes the insert fail.
		// SQLiteDatabase.insert signals that by returning -1 rather than throwing, and the new row
		// id is not passed back to the caller.
		database.insert(WebApplicationDbHelper.TABLE_WEBAPPS, null, values);
	}

	@Override
	public int update(WebAppRecord record) {
		ContentValues values = new ContentValues();
		
		// The id is written back with the same value the where clause matches, so it does not
		// change.
		values.put(WebApplicationDbHelper.COL_ID, record.getId());
		values.put(WebApplicationDbHelper.COL_UUID, record.getDirectory());
		values.put(WebApplicationDbHelper.COL_NAME, record.getName());
		values.put(WebApplicationDbHelper.COL_DESCRIPTION, record.getDescription());
		values.put(WebApplicationDbHelper.COL_CATEGORY, record.getCategory());
		values.put(WebApplicationDbHelper.COL_VERSION, record.getVersion());
		values.put(WebApplicationDbHelper.COL_STARTPAGE, record.getStartPage());
		values.put(WebApplicationDbHelper.COL_ICON16, record.getIcon16());
		values.put(WebApplicationDbHelper.COL_ICON48, record.getIcon48());
		values.put(WebApplicationDbHelper.COL_ICON128, record.getIcon128());
		values.put(WebApplicationDbHelper.COL_PERMISSIONS, record.getPermissions());
		values.put(WebApplicationDbHelper.COL_MANIFESTVERSION, record.getManifestVersion());
		values.put(WebApplicationDbHelper.COL_CORDOVAVERSION, record.getCordovaVersion());
		values.put(WebApplicationDbHelper.COL_VISIBILITY, record.getVisibility());
		values.put(WebApplicationDbHelper.COL_UPLOADED, record.getUploaded());
		values.put(WebApplicationDbHelper.COL_PUBLISHED, record.getPublished());
		values.put(WebApplicationDbHelper.COL_HASMAP, record.getHasmap());
		values.put(WebApplicationDbHelper.COL_STATUS, record.getStatus());
		values.put(WebApplicationDbHelper.COL_COMPANY, record.getCompany());
		values.put(WebApplicationDbHelper.COL_PRIZE, record.getPrize());
		values.put(WebApplicationDbHelper.COL_SIZE, record.getSize());
		values.put(WebApplicationDbHelper.COL_LANGUAGES, record.getLanguages());
		
		// Returns the number of rows changed: 0 when no row has this id, and at most 1 since id is
		// the primary key.
		return database.update(WebApplicationDbHelper.TABLE_WEBAPPS, 
								 values, 
								 WebApplicationDbHelper.COL_ID + " = ?", 
								 new String[] {String.valueOf(record.getId())});
	}

	@Override
	public Vector getAll() {
		Vector apps = new Vector();

		// SELECT * returns columns in table order, which the indexes 0 to 21 below depend on.
		String selectQuery = "SELECT  * FROM " + WebApplicationDbHelper.TABLE_WEBAPPS;
 
        Cursor cursor = database.rawQuery(selectQuery, null);
 
        // An empty table makes moveToFirst return false, so an empty Vector is returned.
        if(cursor.moveToFirst()) {
            do {
            	WebAppRecord webapp = null;
            	int id = Integer.parseInt(cursor.getString(0));
                String uuid = cursor.getString(1);
                String name = cursor.getString(2);
                
                String description = cursor.getString(3);
                String category = cursor.getString(4);
                String version = cursor.getString(5);
                String startPage = cursor.getString(6);
                String icon16 = cursor.getString(7);
                String icon48 = cursor.getString(8);
                String icon128 = cursor.getString(9);
                String permissions = cursor.getString(10);
                String manifestVersion = cursor.getString(11);
                String cordovaVersion = cursor.getString(12);
                String visibility = cursor.getString(13);
                String uploaded = cursor.getString(14);
                String published = cursor.getString(15);
                String hasmap = cursor.getString(16);
                String status = cursor.getString(17);
                String company = cursor.getString(18);
                String prize = cursor.getString(19);
                String size = cursor.getString(20);
                String languages = cursor.getString(21);
                
                // For a uuid of "abc", the folder checked is the files directory followed by
                // /.JoikuShare/www/webapps/abc.
                String appDir = this.context.getFilesDir().getAbsolutePath() + "/" + ".JoikuShare" + "/" + "www" + "/" + "webapps";
        		File appFile = new File(appDir, cursor.getString(1));
        		
        		// Rows whose application folder no longer exists are removed from the table
                if(!appFile.exists()) {
        			Log.d("test", "delete web application");
        			// The record is built only to pass its id to remove, and it is not added to
        			// the result.
        			webapp = new WebAppRecord(id, 
        								      uuid, 
        								      name,
        								      description,
        								      category,
        								      version,
        								      startPage,
        								      icon16,
        								      icon48,
        								      icon128,
        								      permissions,
        								      manifestVersion,
        								      cordovaVersion,
        								      visibility,
        								      uploaded,
        								      published,
        								      hasmap,
        								      status,
        								      company,
        								      prize,
        								      size,
        								      languages
        			);
                	remove(webapp);
        		} else {
        			WebAppRecord app = new WebAppRecord(id, 
        											    uuid, 
        											    name,
        											    description,
        											    category,
        											    version,
        											    startPage,
        											    icon16,
        											    icon48,
        											    icon128,
        											    permissions,
        											    manifestVersion,
        											    cordovaVersion,
        											    visibility,
        											    uploaded,
        											    published,
        											    hasmap,
        											    status,
        											    company,
        											    prize,
        											    size,
        											    languages
        							  );
 
        			apps.addElement(app);
        		}
            } while(cursor.moveToNext());
        }
        cursor.close();
		
		return apps;
	}

	@Override
	public void open() {
		this.openDatabase();
	}

	@Override
	public void remove(WebAppRecord record) {
		// Deletes by id only, so the record's other fields do not matter; an unknown id deletes
		// nothing.
		database.delete(WebApplicationDbHelper.TABLE_WEBAPPS, 
						WebApplicationDbHelper.COL_ID + " = ?",
						new String[] {String.valueOf(record.getId())}
		);
	}

	@Override
	public void close() {
		this.closeDatabase();
	}

	@Override
	public void clear() {
		this.deleteAllRows();
	}
	
	public void openDatabase() {
		// The first call creates the database file by running the helper's onCreate, or runs its
		// onUpgrade when DATABASE_VERSION has increased.
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * The context is kept, so get and getAll work again after openDatabase.
	 */
	public void closeDatabase() {
		if(dbHelper != null) {
			// Closing the helper closes the database obtained from it, but the database field
			// still refers to that handle until the next openDatabase.
			dbHelper.close();
		}
	}
	
	public int deleteAllRows() {
		// With no where clause every row is deleted, and because the key is autoincrement, new ids
		// keep counting up afterwards.
		return database.delete(WebApplicationDbHelper.TABLE_WEBAPPS, null, null);
	}
}
