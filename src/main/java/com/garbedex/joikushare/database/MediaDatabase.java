/*
 * Maps media rows in an SQLite database to FileEntry objects and back, for tables that all share
 * the fixed column set in COLUMNS. open() must run before any query, insert or delete, because it
 * is the only place db is assigned, and close() releases the helper. Reads go through queryItems,
 * which builds entries under a base path the caller gives. Writes go through toValues and insert,
 * which turn entries into rows and convert dates between milliseconds and seconds.
 */
package com.garbedex.joikushare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.auth.ShareScope;

import java.util.ArrayList;

public class MediaDatabase
{
    private SQLiteDatabase db;
    private MediaDbHelper helper;
    /**
     * Every table passed to the query methods must have all of these columns, or
     * getColumnIndexOrThrow throws.
     */
    private static String[] COLUMNS = {
        "_id",
        "_data",
        "name",
        "date",
        "mime",
        "size",
        "album",
        "artist",
        "share",
        "title"
    };

    public MediaDatabase(Context context)
    {
        helper = new MediaDbHelper(context);
    }

    /**
     * A folder of 0 applies no filter, so every row of the table is returned; any other value
     * keeps only the row whose _id equals it. Each entry's path is basePath, the row id, a slash
     * and the name, so basePath "/media/", id 7 and name "a.jpg" give "/media/7/a.jpg".
     */
    public EntryList queryItems(String table, String basePath, long folder, ShareScope scope, Provider provider)
    {
        String where = null;
        if (folder != 0) {
            where = "_id=" + Long.toString(folder);
        }
        final Cursor cursor = db.query(table, COLUMNS, where, null, null, null, null);
        final int idIndex = cursor.getColumnIndexOrThrow("_id");
        final int dataIndex = cursor.getColumnIndexOrThrow("_data");
        final int nameIndex = cursor.getColumnIndexOrThrow("name");
        final int dateIndex = cursor.getColumnIndexOrThrow("date");
        final int mimeIndex = cursor.getColumnIndexOrThrow("mime");
        final int sizeIndex = cursor.getColumnIndexOrThrow("size");
        final int albumIndex = cursor.getColumnIndexOrThrow("album");
        final int artistIndex = cursor.getColumnIndexOrThrow("artist");
        final int scopeIndex = cursor.getColumnIndexOrThrow("share");
        final int titleIndex = cursor.getColumnIndexOrThrow("title");
        EntryList entries = new EntryList();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final long id = cursor.getLong(idIndex);
            // Dates are stored in seconds, entries use milliseconds
            FileEntry entry = new FileEntry(provider, basePath + id + "/" + cursor.getString(nameIndex), false, id, scope, cursor.getLong(sizeIndex), cursor.getString(mimeIndex), cursor.getInt(scopeIndex), cursor.getLong(dateIndex) * 1000);
            // Null columns are skipped, so an entry only carries the label and attributes its row
            // actually has.
            if (!cursor.isNull(dataIndex)) entry.setLabel(cursor.getString(dataIndex));
            if (!cursor.isNull(albumIndex)) entry.putAttribute("album", cursor.getString(albumIndex));
            if (!cursor.isNull(artistIndex)) entry.putAttribute("artist", cursor.getString(artistIndex));
            if (!cursor.isNull(titleIndex)) entry.putAttribute("title", cursor.getString(titleIndex));
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }

    /**
     * Returns each _id as a boxed Long in cursor order; an empty table gives an empty list.
     */
    public ArrayList queryIds(String table)
    {
        ArrayList entries = new ArrayList();
        String[] cols = {"_id"};
        final Cursor cursor = db.query(table, cols, null, null, null, null, null);
        final int idIndex = cursor.getColumnIndexOrThrow("_id");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final long id = cursor.getLong(idIndex);
            entries.add(id);
        }
        cursor.close();
        return entries;
    }

    /**
     * The inverse of the row reading in queryItems; the date is cut to whole seconds, so 1500 ms
     * is stored as 1 and read back as 1000.
     */
    private ContentValues toValues(FileEntry entry)
    {
        ContentValues vals = new ContentValues();
        vals.put("_id", entry.getId());
        vals.put("_data", entry.getLabel());
        vals.put("name", entry.getName());
        vals.put("date", entry.getModified() / 1000);
        vals.put("mime", entry.getMimeType());
        vals.put("size", entry.getSize());
        vals.put("share", entry.getFlags());
        vals.put("album", entry.getAttribute("album"));
        vals.put("artist", entry.getAttribute("artist"));
        vals.put("title", entry.getAttribute("title"));
        return vals;
    }

    public void open()
    {
        db = helper.getWritableDatabase();
    }

    public void close()
    {
        helper.close();
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has the entry's id.
     */
    public int delete(String table, FileEntry entry)
    {
        return deleteById(table, entry.getId());
    }

    public int deleteById(String table, long id)
    {
        return db.delete(table, "_id = " + id, null);
    }

    /**
     * Returns the new row id on success, 0 when a constraint such as a duplicate _id rejects the
     * row, and -1 for any other SQL error, so callers can tell the two failures apart.
     */
    public long insert(String table, FileEntry entry)
    {
        try {
            return db.insertOrThrow(table, null, toValues(entry));
        } catch (SQLiteConstraintException e) {
            return 0;
        } catch (SQLException e) {
            return -1;
        }
    }

}
