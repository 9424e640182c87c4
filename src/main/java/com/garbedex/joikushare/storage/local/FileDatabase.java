/*
 * Keeps a SQLite table of shared files, one row per absolute file path, since _data is unique.
 * open() must run before any other method because db stays null until then, and close() releases
 * the helper that owns the connection. String values are put into WHERE clauses with each single
 * quote doubled. listPath and findEntry delete rows whose file is gone from disk while they read.
 * insertEntry reports a new row id, 0 for a duplicate path or -1 for another SQL failure, and
 * replaceEntry adds the delete count to that result.
 */
package com.garbedex.joikushare.storage.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.io.File;
import java.util.HashMap;

/**
 * Operations for sqlite database.
 * 
 */
public class FileDatabase {
	public static final String TABLE_FILES = "files";
	
	private SQLiteDatabase db = null;

	private StorageDbHelper helper = null;
	private Context context = null;
	/**
	 * Projection used by listPath and findEntry; they look columns up by name with
	 * getColumnIndexOrThrow, so the order here doesn't matter.
	 */
	private static String[] columns = { "_id", "_data", "parent", "path", "folder", "datadir", "mime", "share" };
	
	public FileDatabase(Context context) {
		this.context = context;
		helper = new StorageDbHelper(this.context);
	}
	
	/**
	 * With noId true, _id is left out so SQLite's autoincrement assigns it, which is how
	 * insertEntry calls it. The label, an absolute file path, becomes _data.
	 */
	private ContentValues toContentValues(FileEntry entry, boolean noId) {
		ContentValues values = new ContentValues();
    if (!noId) values.put("_id", entry.getId());
		values.put("_data", entry.getLabel());
		values.put("parent", entry.getParentId());
		values.put("path", entry.getPath());
		values.put("folder", entry.isDirectory()?1:0);
		values.put("mime", entry.getMimeType());
		values.put("share", entry.getFlags());

		// datadir is the label's parent folder, e.g. "/sdcard/Pics/a.jpg" gives "/sdcard/Pics";
		// getShareMap matches against this column.
		values.put("datadir", new File(entry.getLabel()).getParent());
		
		return values;
	}
	
	/**
	 * Returns the number of rows removed, 0 if no row has the id; the id is a long, so it needs no
	 * quoting.
	 */
	public int deleteById(long id) {
		return db.delete(TABLE_FILES, "_id = " + id, null);
	}

	/**
	 * Looks up share flags by the entry's absolute path and returns 0 when no row exists, e.g. for
	 * a file never shared; "it's.jpg" is queried as 'it''s.jpg'.
	 */
	public int getShare(FileEntry entry) {
		String[] cols = { "share" };
		String where = "_data= '" + entry.getLabel().replaceAll("'", "''") + "'";
		Cursor c = db.query(TABLE_FILES, cols, where, null, null, null, null);
		
		// On an empty cursor moveToFirst leaves it after the last row, so the check below covers
		// "no match".
		c.moveToFirst();
		int share = 0;
		if(!c.isAfterLast()) {
			share = c.getInt(0);
		}
		c.close();
		
		return share;
	}

	public int deleteByPath(String path) {
		// escape the file path
		path = path.replaceAll("'", "''");
		
		// Matches _data exactly, so callers pass absolute paths (labels); because _data is unique
		// the result is 0 or 1.
		return db.delete(TABLE_FILES, "_data = '" + path + "'", null);
	}

	/**
	 * Returns every recorded entry whose stored path starts with the given path, at any depth:
	 * "/Pics/" matches "/Pics/a.jpg" and "/Pics/2020/b.jpg".
	 */
	public EntryList listPath(String path, ShareScope scope, Provider provider, String mimetype) {
		String pathPattern = path.replaceAll("'", "''");
		String where = "path LIKE '" + pathPattern + "%'";

		Cursor c = db.query(TABLE_FILES, columns, where, null, null, null, null);

		int cid = c.getColumnIndexOrThrow("_id");
		int cdata = c.getColumnIndexOrThrow("_data");
		int cparent = c.getColumnIndexOrThrow("parent");
		int cpath = c.getColumnIndexOrThrow("path");
		int cfolder = c.getColumnIndexOrThrow("folder");
		int cmime = c.getColumnIndexOrThrow("mime");
		int cshare = c.getColumnIndexOrThrow("share");

		EntryList list = new EntryList();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			// make sure file exists in file system!
			String label = c.getString(cdata);
			File f = new File(label);
			// Rows whose file has vanished are purged while reading, so later calls no longer see
			// them.
			if (!f.exists()) {
				// remove the file from the database
				deleteById(c.getLong(cid));
			}
			else {
				// The entry takes its path from the stored relative path, its file from the label,
				// and its flags from the share column.
				FileEntry entry = new FileEntry(provider, c.getString(cpath), scope, f, context.getContentResolver());
				entry.setId(c.getLong(cid));
				entry.setParentId(c.getLong(cparent));
				entry.setHasThumbnail(false);
				entry.setFlags(c.getInt(cshare));
	
				list.add(entry);
			}
			c.moveToNext();
		}
		c.close();

		return list;
	}

	/* Find a specific entry either by its path or Id
	 */
	public FileEntry findEntry(String path, long id, ShareScope scope, Provider provider) {
		// A non-zero id wins over the path; with id 0 and a null path, where stays null and every
		// row is queried, so the first row whose file still exists is returned.
		String where = null;
		if (id != 0) {
			where = "_id=" + Long.toString(id);
		}
		else
		if (path != null) {
			String pattern = path.replaceAll("'", "''");
			where = "path= '" + pattern + "'"; // escape the path
		}
		
		FileEntry entry = null;
		Cursor c = db.query(TABLE_FILES, columns, where, null, null, null, null);

		int cid = c.getColumnIndexOrThrow("_id");
		int cdata = c.getColumnIndexOrThrow("_data");
		int cparent = c.getColumnIndexOrThrow("parent");
		int cpath = c.getColumnIndexOrThrow("path");
		int cshare = c.getColumnIndexOrThrow("share");

		c.moveToFirst();
		// Skips (and deletes) rows whose file is missing and stops at the first live one; returns
		// null when none remain.
		while(!c.isAfterLast()) {
			// make sure file exists in file system!
			String label = c.getString(cdata);
			File f = new File(label);
			if (!f.exists()) {
				// remove the file from the database
				deleteById(c.getLong(cid));
				c.moveToNext();
				continue;
			}
			else {
				entry = new FileEntry(provider, c.getString(cpath), scope, f, context.getContentResolver());
				entry.setId(c.getLong(cid));
				entry.setParentId(c.getLong(cparent));
				entry.setHasThumbnail(false);
				entry.setFlags(c.getInt(cshare));

				break;
			}
		}
		c.close();

		return entry;
	}
	
	/**
	 * Maps absolute path (String) to share flags (Integer) for rows whose datadir equals the path
	 * or, with subdirs, starts with it; MediaFileStore casts the raw map on this basis.
	 */
	public HashMap getShareMap(String path, boolean subdirs) {
		HashMap shares = new HashMap();
		
		// return the share values of entries under the path
		String[] cols = { "_data", "share" };
		
		String pattern = path.replaceAll("'", "''");
		String where = subdirs ? "datadir LIKE '" + pattern + "%'" : "datadir= '" + pattern + "'";

		Cursor c = db.query(TABLE_FILES, cols, where, null, null, null, null);

		int cdata = c.getColumnIndexOrThrow("_data");
		int cshare = c.getColumnIndexOrThrow("share");
		
		c.moveToFirst();
		while(!c.isAfterLast()) {
			String key = c.getString(cdata);
			int value = c.getInt(cshare);
			shares.put(key, value);

			c.moveToNext();
		}
		c.close();
		
		return shares;
	}
	
	public void open() {
		// Must precede every query, insert or delete, since db is null until here.
		db = helper.getWritableDatabase();
	}
	
	public boolean replaceEntry(FileEntry oldEntry, FileEntry newEntry) {
		int num = 0;
		num += deleteByPath(oldEntry.getLabel());
		// The result is a count for the delete plus a row id for the insert; -1 from a failed
		// insert cancels a single delete to 0 and leaves -1 when no row was deleted.
		num += insertEntry(newEntry);
		
		// E.g. one row deleted plus new row id 5 gives 6 and true; nothing deleted plus a
		// duplicate insert (0) gives false.
		return (num > 0);
	}
	
	/** Insert entry into database.
	 * 
	 * @param share
	 * @return row id of the inserted entry or -1 if insert failed, 0 if uniqueness constraint violation.
	 */
	public long insertEntry(FileEntry share) {
		// Starting at 0 means a uniqueness violation, e.g. an already shared path, returns 0
		// rather than -1.
		long id = 0;
		try {
	    ContentValues values = toContentValues(share, true);
	    id = db.insertOrThrow(TABLE_FILES, null, values);
		} catch(SQLiteConstraintException e) {
			// entry probably already exists
		} catch (SQLException e) {
			id = -1;
		}
		
		// The entry's id is overwritten even on failure, with 0 or -1.
		share.setId(id);
		return id;
	}
	
	public void close() {
		// Closing the helper closes the connection opened by open(); db still refers to it
		// afterwards.
		helper.close();
	}
	
}
