/*
 * Exposes MediaStore images, video and audio as a virtual tree of "/", "/images/", "/video/" and
 * "/audio/" through the LocalProvider interface, with each item addressed as
 * "/<category>/<id>/<name>". init must run first: it stores the context, creates the MediaQuery
 * used for live listings and opens the MediaDatabase catalog, into which moveEntry inserts items
 * shared with friends. A full-scan scope lists live MediaStore rows and adds SHARE_FRIENDS to
 * those the catalog holds, while an indexed scope reads only the catalog. FeatureFlags bits gate
 * each category. release closes the catalog.
 */
package com.garbedex.joikushare.database;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.LocalProvider;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaShareProvider implements LocalProvider {
	
	private Context context;
	private MediaQuery query;
	/**
	 * Holds one table per category. Full-scan listings delete its ids that no longer exist in
	 * MediaStore.
	 */
	private MediaDatabase   catalog;
	/**
	 * Holds the name passed to init, which getSourceName and getName return.
	 */
	private String mountPoint;
	// feature bits: 1 = images, 2 = audio, 4 = video
	private FeatureFlags settings;
	
	/**
	 * Only the feature flags are set here; context, query and catalog remain null until init runs.
	 */
	public MediaShareProvider () {
		context = null;
		query = null;
		settings = FeatureFlags.getInstance();
		
	}
	
	/**
	 * With full scan, every live image is listed and the catalog is reconciled against it. With
	 * indexed scope, only catalog rows are returned. With neither scope, the result is null.
	 */
	private EntryList listImages(String filter, ShareScope scope) {
		if(!settings.isEnabled(1))
			return new EntryList();
			
		EntryList fd = null;

		if (scope.isFullScan()) {
			HashMap map = query.listImages("/images/", 0, scope, this);

			ArrayList<Long> ids;
			ids = catalog.queryIds("images");
			
			// Map keys are boxed Long ids, so map.get(id) finds the same media id. For example, if
			// catalog id 42 has no image 42 in MediaStore, row 42 is deleted from the catalog.
			for(long id:ids) {
				FileEntry o = (FileEntry) map.get(id);
				if (o != null) 
					o.addFlags(FileEntry.SHARE_FRIENDS);
				else {
					catalog.deleteById("images", id);
				}
			}
			ids.clear();
			EntryList list = new EntryList();
			list.addAll(map.values());
			fd = list;
		} else if(scope.isIndexed() == true) {
			EntryList list;
			list = catalog.queryItems("images","/images/", 0, scope, this);
			fd = list;
		}
		return fd;
	}

	/**
	 * Returns null when the path matches no enabled category, the scope is neither full nor
	 * indexed, or no item has the id.
	 */
	private FileEntry findItem(String path, long id, ShareScope scope) {
		FileEntry entry= null;
		// With full scan, the single id is queried live from MediaStore, so the map holds at most
		// that one entry.
		if (scope.isFullScan()) {
			if (path.startsWith("/images/") && settings.isEnabled(1)) {
				HashMap m = query.listImages("/images/", id, scope, this);
				if (!m.isEmpty()) entry = (FileEntry) m.values().iterator().next();
			} else if (path.startsWith("/video/") && settings.isEnabled(4)){
				HashMap m = query.listVideos("/video/", id, scope, this);
				if (!m.isEmpty()) entry = (FileEntry) m.values().iterator().next();	
			} else if (path.startsWith("/audio/")  && settings.isEnabled(2)) {
				HashMap m = query.listAudio("/audio/", id, scope, this);
				if (!m.isEmpty()) entry = (FileEntry) m.values().iterator().next();
			}
		} else if (scope.isIndexed()) {
			EntryList list = null;
			if (path.startsWith("/images/") && settings.isEnabled(1)) {
				list = catalog.queryItems("images","/images/", id, scope, this);
			} else if (path.startsWith("/video/")  && settings.isEnabled(4)) {
				list = catalog.queryItems("video","/video/", id, scope, this);		
			} else if (path.startsWith("/audio/") && settings.isEnabled(2)) {
				list = catalog.queryItems("audio","/audio/", id, scope, this);
			} else {
				// A path outside the enabled categories returns null here, so the null list is
				// never dereferenced below.
				return entry;
			}
			if (!list.isEmpty()) entry = (FileEntry) list.iterator().next();			
		}
		return entry;
	}
	
	/**
	 * Maps a path prefix to its catalog table name, and returns null for any other path.
	 */
	private String categoryOf(String path) {
		if (path.startsWith("/images/")) {
			return "images";
		} else if (path.startsWith("/video/")) {
			return "video";			
		} else if (path.startsWith("/audio/")) {
			return "audio";			
		} else {
			return null;
		}
		
	}
	
	/**
	 * Same full-scan and indexed logic as listImages, applied to the audio table and gated by flag
	 * bit 2.
	 */
	private EntryList listAudio(ShareScope scope) {	
		if(!settings.isEnabled(2))
			return new EntryList();
		
		EntryList fd = null;

		if (scope.isFullScan()) {
			HashMap map = query.listAudio("/audio/", 0, scope, this);

			ArrayList<Long> ids;
			ids = catalog.queryIds("audio");
			
			for(long id:ids) {
				FileEntry o = (FileEntry) map.get(id);
				if (o != null) 
					o.addFlags(FileEntry.SHARE_FRIENDS);
				else {
					catalog.deleteById("audio", id);
				}
			}
			ids.clear();
			EntryList list = new EntryList();
			list.addAll(map.values());
			fd = list;
		} else if(scope.isIndexed() == true) {
			EntryList list;
			list = catalog.queryItems("audio","/audio/", 0, scope, this);
			fd = list;
		}
		return fd;
	}
	

	/**
	 * Same full-scan and indexed logic as listImages, applied to the video table and gated by flag
	 * bit 4.
	 */
	private EntryList listVideo(ShareScope scope) {

		if(!settings.isEnabled(4))
			return new EntryList();
		
		EntryList fd = null;

		if (scope.isFullScan()) {
			HashMap map = query.listVideos("/video/", 0, scope, this);

			ArrayList<Long> ids;
			ids = catalog.queryIds("video");
			
			for(long id:ids) {
				FileEntry o = (FileEntry) map.get(id);
				if (o != null) 
					o.addFlags(FileEntry.SHARE_FRIENDS);
				else {
					catalog.deleteById("video", id);
				}
			}
			ids.clear();
			EntryList list = new EntryList();
			list.addAll(map.values());
			fd = list;
		} else if(scope.isIndexed() == true) {
			EntryList list;
			list = catalog.queryItems("video","/video/", 0, scope, this);
			fd = list;
		}
		return fd;
	}

	@Override
	public boolean isAvailable() {
		return true;

	}

	@Override
	public FileEntry getEntry(String path, String id, ShareScope scope) {
		FileEntry entry = null;
		
		if (path.endsWith("/") || path.length() == 0) {
			boolean match = false;
			// The only one-character path that ends in "/" is the root "/".
			if (path.length() == 1) { 
				match = true;
			} else if (path.equals("/images/")) {
				match = true;
			} else if (path.equals("/video/")) {
				match = true;
			} else if (path.equals("/audio/")) {
				match = true;
			}				
		
			if (match) {
				entry = new FileEntry(this, path, true, 0, scope);
			}
			
		} else {
			long itemId = 0;
			
			if (id != null) {
				itemId = Long.parseLong(id);
			} 
			if (itemId == 0) {
				String parts[] = path.split("/");
				itemId = Long.parseLong(parts[2]);
			}
			entry = findItem(path, itemId, scope);
		}
		
		return entry;
	}

	@Override
	public Response createEntry(String path, String id, Map params, ShareScope scope) {
		// Always refuses creation with HTTP 403.
		return new Response(HttpURLConnection.HTTP_FORBIDDEN);
	}
	
	/**
	 * Closes the catalog if release has not already done so, and drops the other references.
	 */
	@Override 
	protected void finalize() {
		if (catalog != null ) {
			catalog.close();
			catalog = null;
		}
		if (query != null) {
			query = null;
		}
		if (context != null) {
			context = null;
		}
	}
		
	/**
	 * After this call query and catalog are null, so init has to run again before the provider is
	 * used.
	 */
	@Override
	public void release() {		
		catalog.close();
		catalog = null;
		query = null;
		context = null;
	}
	
	
	@Override
	public EntryList listEntries(String prefix, Map params, ShareScope scope) {
		EntryList list = null;
		// With an empty map the get calls below simply return null, so a null params argument does
		// not fail.
		if (params == null) params = java.util.Collections.EMPTY_MAP;
		String mimetype = (String) params.get("mimetype");
		
		if (mimetype == null) {
			mimetype = "";
		}
		
		String pattern = (String) params.get("query");
		String subdirs = (String) params.get("subdirs");
		String albumName = (String) params.get("album");
		String artistName = (String) params.get("artist");
		String distinct = (String) params.get("distinct");
		
		if (prefix.startsWith("/images/") || mimetype.startsWith("image")) {
			list = listImages(albumName, scope);
		} else if (prefix.startsWith("/video/") || mimetype.startsWith("video")) {
			list = listVideo(scope);
		} else if (prefix.startsWith("/audio/") || mimetype.startsWith("audio")) {
			list = listAudio(scope);
		} else if (prefix.equals("/")) {
			EntryList fd = new EntryList();
			long now = new java.util.Date().getTime();
			fd.add(new FileEntry(this, "/images/", true, 1, scope, 0, FileEntry.FOLDER_MIME, FileEntry.SHARE_FRIENDS, now));
			fd.add(new FileEntry(this, "/video/", true, 2, scope, 0, FileEntry.FOLDER_MIME, FileEntry.SHARE_FRIENDS, now));
			fd.add(new FileEntry(this, "/audio/", true, 3, scope, 0, FileEntry.FOLDER_MIME, FileEntry.SHARE_FRIENDS, now));
			list = fd;
		} 
		return list;
	}

	@Override
	public InputStream openStream(FileEntry e) {
		InputStream stream = null;
		
		if (e.getLabel() != null) {
			try {
				stream = new FileInputStream(e.getLabel());
			} catch (FileNotFoundException e2) {}
		} else {
	  		String path = e.getPath();
	  		Uri uri = null;
	  		
	  		long itemId = e.getId();
	  		
	  		if (itemId == 0) { // fall back to the id in the path
	  			String parts[] = path.split("/");
	  			itemId = Long.parseLong(parts[2]);
	  		}
	  	      
	  		if (path.startsWith("/images/")) {
	  		    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(itemId));
	  		} else if (path.startsWith("/video/")) {
	  		    uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(itemId));
	  		} else if (path.startsWith("/audio/")) {
	  		    uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.toString(itemId));	      		
	  		}
	  		
	  		if (uri != null) {
	  			try {
	  				stream = context.getContentResolver().openInputStream(uri);
	  			} catch (FileNotFoundException e2) {}
	  		}
	    	  		
		}
  		return stream;		
	}

	@Override
	public InputStream openStreamVariant(FileEntry e, String variant) {
		InputStream stream = null;
  		String path = null;
  		String local = null;
  		
  		long itemId = e.getId();
		path = e.getPath();
  		
  		if (itemId == 0) { // fall back to the id in the path
  			String parts[] = path.split("/");
  			itemId = Long.parseLong(parts[2]);
  		}
  		
  		if (itemId != 0L) {
			if (path.startsWith("/images/")) {
			  	local = query.imageThumbnail(itemId);
			} else if (path.startsWith("/video/")) {
				local = query.videoThumbnail(itemId);
			} else if (path.startsWith("/audio/")) {
			  	local = query.albumArtPath(itemId);	  	
			}
			
	  		if (local != null) {
		    	try {
					stream = new FileInputStream(local);
		    	} catch (FileNotFoundException e1) {}
			}
  		}
  		
		return stream;

	}

	/**
	 * Must run before any listing, lookup or stream call, because query and catalog are created
	 * here and the catalog is opened.
	 */
	public void init(String name, Context ctx) {
		mountPoint = name;
		context = ctx;
		query = new MediaQuery(context);		
		catalog = new MediaDatabase(ctx);
		catalog.open();
	}

	@Override
	public String getSourceName() {
		return mountPoint;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public Response moveEntry(String path, String id, Map params, ShareScope scope) {
		Response response = null;
		
		if(!scope.isFullScan()) {
			return new Response(HttpURLConnection.HTTP_UNAUTHORIZED);
		}
				
		String newShare = (String) params.get("share");
		
		if (newShare == null) {
			return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
		FileEntry entry = getEntry(path, id, scope);
		if (entry == null) {
			return new Response(HttpURLConnection.HTTP_NOT_FOUND);
		}
		
		if (newShare.equals("admin")) {
			
			catalog.delete(categoryOf(path), entry); 
			entry.setFlags(FileEntry.SHARE_ADMIN);
			response = new Response(entry);
			
		} else if (newShare.equals("friends")) {
			
			entry.addFlags(FileEntry.SHARE_FRIENDS);
			long status = catalog.insert(categoryOf(path), entry);
			if (status < 0) {
				response = new Response(HttpURLConnection.HTTP_INTERNAL_ERROR);
			} else {
				response = new Response(entry);
			}			
		} else if (newShare.equals("public")) {
			if (entry.getMimeType().startsWith("image")) {
				Provider provider = ProviderRegistry.openProvider("public", context);
								
				HashMap map = new HashMap();
				map.put("uri", Uri.fromFile(new File(entry.getLabel())));
				
				response = provider.createEntry("", null, map, scope);	
				params.clear();
				provider.release();

			} else {
				response = new Response(HttpURLConnection.HTTP_BAD_REQUEST);
			}
		} else {
			response = new Response(HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
		return response;
		
	}

	@Override 
	public boolean deleteEntry(String path, String id, ShareScope scope) {
		if (scope.isFullScan()) {
			FileEntry entry = getEntry(path, id, scope);
			if (entry != null) {
				catalog.delete(categoryOf(path), entry);	
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return getSourceName();
	}

	// hidden while none of its kinds (1 images, 2 audio, 4 video) is enabled
	@Override
	public boolean isHidden() {
		return !settings.isEnabled(1) && !settings.isEnabled(2) && !settings.isEnabled(4);
	}

	// createEntry is refused, so clients see it as read-only
	@Override
	public boolean isReadOnly() {
		return true;
	}
}
