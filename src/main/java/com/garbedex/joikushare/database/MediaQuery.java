/*
 * Reads the Android MediaStore for images, video and audio, turns each row into a FileEntry keyed
 * by its media id, and finds the thumbnail or album art file path for a single item. The three
 * list methods share one pattern: a "_id=<id>" selection when id is nonzero, column indexes
 * resolved once, rows with a null _data skipped, and an entry path built from the given prefix,
 * the id, a slash and the display name. The thumbnail methods first look up an existing file and,
 * if there is none, make MediaStore generate the mini thumbnail and look again. listAudio relies
 * on albumIdsWithArt, and albumArtPath relies on albumIdOfTrack, to relate tracks to album art.
 */
package com.garbedex.joikushare.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaQuery {
	
	/**
	 * Used for every ContentResolver query and set only by the constructor.
	 */
	private Context context;

	public MediaQuery(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Collects the _id of every album whose album_art column is non-null, autoboxed to Long, so
	 * that listAudio can test a track's boxed album_id with contains. Because it walks from
	 * moveToFirst until isAfterLast, an empty result gives an empty list.
	 */
	private ArrayList albumIdsWithArt() {
	    ArrayList albums = new ArrayList();
	    String[] albumProjection = new String[] { Albums._ID, Albums.ALBUM_ART };
	    Cursor acursor = context.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI, albumProjection, null, null, null);
	    acursor.moveToFirst();
	    while (!acursor.isAfterLast() ) {
	    	if (!acursor.isNull(acursor.getColumnIndex(Albums.ALBUM_ART))) {
	    		albums.add(acursor.getLong(acursor.getColumnIndex(Albums._ID)));
	    	}
	    	acursor.moveToNext();
	    }
	    acursor.close();
	    return albums;
	}

	/**
	 * Returns the path of the image's existing mini thumbnail from the first row of
	 * queryMiniThumbnail, or null when there is no row. It never creates a thumbnail itself.
	 */
	private String imageThumbnailPath(long id) {
		String filename = null;
		Cursor thumbs = Thumbnails.queryMiniThumbnail(context.getContentResolver(), id, Thumbnails.MINI_KIND, null);

		// queryMiniThumbnail may return null, which is neither read nor closed.
		if (thumbs != null && thumbs.getCount() > 0) {
			thumbs.moveToFirst();
			int thmcol = thumbs.getColumnIndex(Thumbnails.DATA);
			filename = thumbs.getString(thmcol);
		}
		if (thumbs != null) thumbs.close();
		return filename;
	}
	
	/**
	 * Walks every thumbnail row of the video and stops at the first one of MINI_KIND. If no row is
	 * mini, the DATA of the last row read is returned, and with no rows the result stays null.
	 */
	private String videoThumbnailPath(long id) {
		String filename = null;

		String columns[] = {Video.Thumbnails.VIDEO_ID, Video.Thumbnails.DATA, Video.Thumbnails.KIND};
		// The id is a long, so the selection holds only that number and needs no selection
		// arguments.
		String where = Video.Thumbnails.VIDEO_ID + "=" + Long.toString(id);

		Cursor thumbs = context.getContentResolver().query(Video.Thumbnails.EXTERNAL_CONTENT_URI, columns, where, null, null);
	    thumbs.moveToFirst();
		while (!thumbs.isAfterLast()) {
			filename = thumbs.getString(thumbs.getColumnIndex(Video.Thumbnails.DATA));
			int kind = thumbs.getInt(thumbs.getColumnIndex(Video.Thumbnails.KIND));
			if (kind == Video.Thumbnails.MINI_KIND) {
				break;
			}
			thumbs.moveToNext();
		}
		thumbs.close();
		return filename;
		
	}
	
	/**
	 * Returns the album_id of the audio track with the given _id, or 0 when the query returns null
	 * or no rows. albumArtPath then uses that value as the album id in its own selection.
	 */
	private long albumIdOfTrack(long id) {
		long albumId = 0;
		String columns[] = {BaseColumns._ID, AudioColumns.ALBUM_ID};
		String where = new StringBuilder() 
			.append(BaseColumns._ID)
			.append("=")
			.append(Long.toString(id))
			.toString();
		
		Cursor track = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);
		if ( track != null && track.getCount() > 0 ) {
			track.moveToFirst();
			albumId = track.getLong(track.getColumnIndex(AudioColumns.ALBUM_ID));
		}		
		if (track != null) track.close();
		return albumId;		
	}
	
	/**
	 * If no thumbnail path exists yet, getThumbnail makes MediaStore build and store the mini
	 * thumbnail. The returned bitmap is only recycled at once, and the path is read again. The
	 * result is null when MediaStore produces no bitmap.
	 */
	public String imageThumbnail(long id) {
		String filename = imageThumbnailPath(id);
		
		if (filename == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Options are left at their defaults. Only the side effect of generating the thumbnail
			// matters here.
			Bitmap tb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, Thumbnails.MINI_KIND, options);
			if (tb != null) {
				tb.recycle();
				filename = imageThumbnailPath(id);
			}
		}
		return filename;
	}
	
	/**
	 * Returns a map from boxed Long media id to FileEntry for each image whose _data is non-null.
	 * A nonzero id restricts the map to that single image, and 0 lists all images. For example,
	 * path "/images/", id 42 and name "a.jpg" give "/images/42/a.jpg".
	 */
	public HashMap listImages(String path, long id, ShareScope scope, Provider provider) {
		String[] imageInfo = { BaseColumns._ID, ImageColumns.DISPLAY_NAME, 
				MediaColumns.DATE_MODIFIED, MediaColumns.MIME_TYPE, 
				MediaColumns.SIZE, MediaColumns.DATA, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.TITLE
	    };

		final Uri allImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		HashMap items = null;
		String where = null;
				
		// Id 0 leaves the selection null, so the query returns every image row.
		if (id != 0) {
			where = new StringBuilder() 
				.append(BaseColumns._ID)
				.append("=")
				.append(Long.toString(id))
				.toString();
		}
		
		Cursor photos = context.getContentResolver().query(allImages, imageInfo, where, null, null);

		// getColumnIndexOrThrow throws IllegalArgumentException if a projected column is missing,
		// so a bad column fails here and not inside the loop.
		int photoColId = photos.getColumnIndexOrThrow(BaseColumns._ID);
		int photoColName = photos.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME);
		int photoColDate = photos.getColumnIndexOrThrow(MediaColumns.DATE_MODIFIED);
		int photoColType = photos.getColumnIndexOrThrow(MediaColumns.MIME_TYPE);		
		int photoColSize = photos.getColumnIndexOrThrow(MediaColumns.SIZE);
		int photoColData = photos.getColumnIndexOrThrow(MediaColumns.DATA);		
		int photoColAlbum = photos.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
		int photoColTitle = photos.getColumnIndexOrThrow(ImageColumns.TITLE);

	    items = new HashMap();
	    photos.moveToFirst();
	    while (!photos.isAfterLast() ) {
	    	// Rows with no file path are left out entirely, so they never appear in the map.
	    	if (!photos.isNull(photoColData)) {
	    		long itemId = photos.getLong(photoColId);
	    		StringBuilder path1 = new StringBuilder(path);
	    		path1.append(itemId).append("/");
	    		path1.append(photos.getString(photoColName));
	    		// DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, so
	    		// 1700000000 becomes 1700000000000. Every entry is created with
	    		// FileEntry.SHARE_ADMIN.
	    		FileEntry entry = new FileEntry(provider, path1.toString(), false, itemId, scope,
	    				photos.getLong(photoColSize), photos.getString(photoColType), FileEntry.SHARE_ADMIN, 1000*photos.getLong(photoColDate));
	    		// The label holds the absolute file path from _data. MediaShareProvider.openStream
	    		// opens that file directly, and its public share builds a file Uri from it.
	    		entry.setLabel(photos.getString(photoColData));
	    		// For images the album attribute is the bucket display name, the name of the
	    		// folder that holds the image.
	    		if (!photos.isNull(photoColAlbum)) {
	    			entry.putAttribute("album", photos.getString(photoColAlbum));
	    		}
	    		if (!photos.isNull(photoColTitle)) {
	    			entry.putAttribute("title", photos.getString(photoColTitle));
	    		}
	    		items.put(itemId, entry); 
	    	}
	    	photos.moveToNext();
	    }
	    photos.close();
	    
	    return items;
	}
	
	/**
	 * Mirrors imageThumbnail for video: it generates the mini thumbnail through MediaStore only
	 * when no existing path is found, then reads the path again.
	 */
	public String videoThumbnail(long id) {
		String filename = videoThumbnailPath(id);
		
		if (filename == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap tb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, Video.Thumbnails.MINI_KIND, options);
			if (tb == null) {
				filename = null;
			} else {
				tb.recycle();
				filename = videoThumbnailPath(id);
			}
		}
		return filename;
	}
	
	/**
	 * Same shape as listImages, but over Video.Media with the raw MediaStore column names, and it
	 * also stores artist as an attribute. Keys are boxed Long ids, and rows with a null _data are
	 * skipped.
	 */
	public HashMap listVideos(String path, long id, ShareScope scope, Provider provider) {
		HashMap items = null;
		String fields[] = {BaseColumns._ID, 
				"_display_name",
				"date_modified",
				"mime_type",
				"_size",
				"_data",
				"album",
				"artist",
				"title",
		};

    	String where = null;
    	if (id != 0) {
    		where = new StringBuilder()
    			.append(BaseColumns._ID)
    			.append("=")
    			.append(Long.toString(id))
    			.toString();
    	}
		
	    Cursor videos = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, fields, where, null, null);
	    final int videoColIndex = videos.getColumnIndexOrThrow(BaseColumns._ID);
	    final int videoColName = videos.getColumnIndexOrThrow("_display_name");
	    final int videoColDate = videos.getColumnIndexOrThrow("date_modified");
	    final int videoColType = videos.getColumnIndexOrThrow("mime_type");
	    final int videoColSize = videos.getColumnIndexOrThrow("_size");
	    final int videoColData = videos.getColumnIndexOrThrow("_data");
	    final int videoColAlbum = videos.getColumnIndexOrThrow("album");
	    final int videoColArtist = videos.getColumnIndexOrThrow("artist");
	    final int videoColTitle = videos.getColumnIndexOrThrow("title");

	    items = new HashMap();
	    videos.moveToFirst();
	    while (!videos.isAfterLast() ) {
	    	if (!videos.isNull(videoColData)) {
	    		long itemId = videos.getLong(videoColIndex);
	    		StringBuilder path1 = new StringBuilder(path);
	    		path1.append(itemId).append("/");
	    		path1.append(videos.getString(videoColName));
	    		FileEntry entry = new FileEntry(provider, path1.toString(), false, itemId, scope, 
	    				videos.getLong(videoColSize), videos.getString(videoColType),	FileEntry.SHARE_ADMIN, 1000*videos.getLong(videoColDate));
	    		entry.setLabel(videos.getString(videoColData));

	    		if (!videos.isNull(videoColAlbum)) {
	    			entry.putAttribute("album", videos.getString(videoColAlbum));
	    		}

	    		if (!videos.isNull(videoColArtist)) {
	    			entry.putAttribute("artist", videos.getString(videoColArtist));
	    		}
	    		
	    		if (!videos.isNull(videoColTitle)) {
	    			entry.putAttribute("title", videos.getString(videoColTitle));
	    		}
	    		
	    		items.put(itemId, entry);
	    	} 

	    	videos.moveToNext();
	    }
	    videos.close();
		return items;
	}
	
	/**
	 * Takes a track id, not an album id. It resolves the track's album through albumIdOfTrack and
	 * returns album_art from the matching album row; the loop keeps the last row's value. When
	 * there is no such row, for example when the album id is 0 and no album has that id, the
	 * result is null.
	 */
	public String albumArtPath(long id) {
		String filename = null;
		long albumId = albumIdOfTrack(id);
		
		String columns[] = {BaseColumns._ID, AlbumColumns.ALBUM_ART};
		String where = new StringBuilder()
			.append(BaseColumns._ID)
			.append("=")
			.append(Long.toString(albumId))
			.toString();
		
		Cursor art = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, where, null, null);
		art.moveToFirst();
		while (!art.isAfterLast()) {
			filename = art.getString(art.getColumnIndex(AlbumColumns.ALBUM_ART));
			art.moveToNext();
		}
		art.close();
		return filename;		
	}
	
	/**
	 * Builds audio entries like listVideos and also sets the thumbnail availability from album
	 * art.
	 */
	public HashMap listAudio(String path, long id, ShareScope scope, Provider provider) {
		HashMap items = null;
		// The album-art ids are queried once per call, so each track only needs a list lookup
		// instead of another query.
		ArrayList coverartIds = albumIdsWithArt();
		
		String fields[] = {BaseColumns._ID, 
				"_display_name",
				"date_modified",
				"mime_type",
				"_size",
				"_data",
				"album",
				"artist",
				"album_id",
				"title",
		};

		String where = null;
    	if (id != 0) {
    		where = new StringBuilder()
    			.append(BaseColumns._ID)
    			.append("=")
    			.append(Long.toString(id))
    			.toString();
    	}
		
	    Cursor audios = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fields, where, null, null);
	    final int audioColIndex = audios.getColumnIndexOrThrow(BaseColumns._ID);
	    final int audioColName = audios.getColumnIndexOrThrow("_display_name");
	    final int audioColDate = audios.getColumnIndexOrThrow("date_modified");
	    final int audioColType = audios.getColumnIndexOrThrow("mime_type");
	    final int audioColSize = audios.getColumnIndexOrThrow("_size");
	    final int audioColData = audios.getColumnIndexOrThrow("_data");
	    final int audioColAlbum = audios.getColumnIndexOrThrow("album");
	    final int audioColArtist = audios.getColumnIndexOrThrow("artist");
	    final int audioColAlbumId = audios.getColumnIndexOrThrow("album_id");
	    final int audioColTitle = audios.getColumnIndexOrThrow("title");

	    items = new HashMap();
	    audios.moveToFirst();
	    while (!audios.isAfterLast() ) {
	    	if (!audios.isNull(audioColData)) {
	    		long itemId = audios.getLong(audioColIndex);
	    		StringBuilder path1 = new StringBuilder(path);
	    		path1.append(itemId).append("/");
	    		path1.append(audios.getString(audioColName));
	    		FileEntry entry = new FileEntry(provider, path1.toString(), false, itemId, scope,
	    				audios.getLong(audioColSize), audios.getString(audioColType), FileEntry.SHARE_ADMIN, 1000*audios.getLong(audioColDate));
	    		entry.setLabel(audios.getString(audioColData));
	    		if (!audios.isNull(audioColAlbum)) {
	    			entry.putAttribute("album", audios.getString(audioColAlbum));
	    		}

	    		if (!audios.isNull(audioColArtist)) {
	    			entry.putAttribute("artist", audios.getString(audioColArtist));
	    		}
	    		if (!audios.isNull(audioColTitle)) {
	    			entry.putAttribute("title", audios.getString(audioColTitle));
	    		}
	    		// setHasThumbnail(false) is called only when the track has an album_id and that id
	    		// is absent from coverartIds. A track with a null album_id keeps whatever
	    		// FileEntry sets by default.
	    		if (!audios.isNull(audioColAlbumId) 
	    				&& !coverartIds.contains(audios.getLong(audioColAlbumId))) {
	    			entry.setHasThumbnail(false);
	    		}
	    		items.put(itemId, entry);
	
	    	}
	    	audios.moveToNext();
	    }
	    audios.close();
		return items;
	}

}
