package com.garbedex.joikushare.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's MediaStore for tests: rows a test puts under "images", "video", "audio" or "albums"
 * (content://media/external/<table>/media, or .../audio/albums),
 * answered for the "media" authority with the asked columns (all, when none are asked), filtered by a
 * "col=N AND ..." selection. Image thumbnails are rows of "thumbnails" (image_id, kind, _data).
 */
public class MediaStoreRows extends ContentProvider {
	/**
	 * Static, so the provider instance Robolectric builds sees what tests add. It is shared across
	 * tests until register clears it.
	 */
	public static final Map<String, List<Map<String, Object>>> rows = new HashMap<>();

	public static void register() {
		rows.clear();
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");
	}

	/** Adds a row; values are column, value pairs. */
	public static void add(String table, Object... values) {
		Map<String, Object> row = new HashMap<>();
		// Values must come in pairs with String keys. An odd count throws on the last key.
		for (int i = 0; i < values.length; i += 2) row.put((String) values[i], values[i + 1]);
		rows.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> segs = uri.getPathSegments();
		String table = segs.get(2).equals("media") ? segs.get(1) : segs.get(2);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> row : rows.getOrDefault(table, new ArrayList<>())) {
			if (selection == null || matches(row, selection)) found.add(row);
		}
		// With no projection, the columns are the first found row's keys, so rows of one table
		// should share keys. With no rows, the cursor has just _id.
		if (projection == null) projection = found.isEmpty() ? new String[] {"_id"} : found.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : found) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	/** "col=value" terms joined by AND, spaces aside. */
	private static boolean matches(Map<String, Object> row, String selection) {
		// Spaces are stripped from values too, and "AND" splits case-sensitively. A term without
		// "=" throws. Values compare as strings, so image_id=5 matches both 5 and "5", and a
		// missing column compares as "null".
		for (String term : selection.replace(" ", "").split("AND")) {
			String[] pair = term.split("=");
			if (!pair[1].equals(String.valueOf(row.get(pair[0])))) return false;
		}
		return true;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String where, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
