/*
 * Serves files on external storage to the provider framework. Write-capable scopes get direct
 * filesystem listings and operations through MediaFileStore; friend scopes are served only from
 * the FileDatabase share table. init must run first, because it opens the database and connects
 * the media store, and release tears both down. Most operations first check feature flag 8 and
 * return an empty, null, false or 403 result when it is off. moveEntry changes sharing: "friends"
 * records a row, "admin" removes it, and "public" hands image files to the provider named
 * "public".
 */
package com.garbedex.joikushare.storage.local;

import android.content.Context;
import android.net.Uri;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.features.FeatureFlags;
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
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Provides access to files on local storage.
 * 
 */
public class LocalStorageProvider implements LocalProvider {
	private String sourceName; // name of this data source
	private Context context = null;
	private FileDatabase database = null;
	private MediaFileStore fileStore = null;
	
	private FeatureFlags settings = null;

	/**
	 * Accepts any non-empty name without a backslash, colon, *, ?, quote, < , > or |; slashes
	 * pass, so "Pics/new" is valid.
	 */
	private static String namePattern = "^[^\\\\:*?\"<>|]+$";
	/**
	 * Any dot fails, so folder names like "a.b" are rejected.
	 */
	private static String noDotPattern = "^[^.]+$";
	
	private static boolean isValidName(String name) {
		return Pattern.matches(namePattern, name);
	}

	private static boolean isValidFolderName(String name) {
		return Pattern.matches(noDotPattern, name);
	}
	
	/**
	 * Only the settings are fetched here; init must be called before any storage method.
	 */
	public LocalStorageProvider() {
		settings = FeatureFlags.getInstance();
	}

	@Override
	public EntryList listEntries(String path, Map args, ShareScope scope) {
		if (!settings.isEnabled(8)) return new EntryList(); // return empty list if disabled

		// Null or "" becomes "/", and "Pics" becomes "Pics/", so the database prefix match and
		// file paths join consistently.
		if ((path == null) || path.length() == 0) path = "/";
		if (!path.endsWith("/")) path += "/"; // update path to have trailing slash
		
		// An empty map makes every lookup below return null instead of failing.
		if (args == null) args = java.util.Collections.EMPTY_MAP;
		String share = (String)args.get("share");
		String mimetype = (String)args.get("mimetype");
		String query = (String)args.get("query");
		
		// Only the key's presence matters; any value selects the recursive listing.
		boolean getsubdirs = args.containsKey("subdirs");
		
		// Write scope with no share argument lists the filesystem; a non-friend scope without
		// share=friends gets null; everything else, e.g. a friend scope or a writer asking
		// share=friends, reads the database.
		if (scope.canWrite() && (share == null)) {
			//  read-write scope, "share" info is ignored
			return getsubdirs 
					? fileStore.listFolder(path, scope, this, mimetype) 
					: fileStore.listDirectory(path, scope, this);
		}
		else if (!scope.isFriend() && ((share == null) || !share.equals("friends"))) {
			// only shared entries for friend scope
			return null; 
		}
		
		// The database listing includes nested folders whatever subdirs says.
		return database.listPath(path, scope, this, mimetype);
	}

	@Override
	public FileEntry getEntry(String path, String id, ShareScope scope) {
		if (!settings.isEnabled(8)) return null; // return null if disabled
		if ((path == null) || path.length() == 0) path = "/";
		
		// Writers read the file directly with flags from the table; friend scopes only find
		// recorded rows. A missing id becomes 0, so the lookup goes by path, and a non-numeric id
		// makes Long.parseLong throw.
		if (scope.canWrite()) {
			return fileStore.getEntry(path, scope, this);
		}
		else if (scope.isFriend()) {
			// only shared file entries for friend scope
			long fileId = id != null ? Long.parseLong(id) : 0;
			return database.findEntry(path, fileId, scope, this);
		}

		return null;
	}
	
	@Override
	public Response createEntry(String path, String id, Map args, ShareScope scope) {
		if (!settings.isEnabled(8)) return new Response(403); // forbidden if disabled
		
		// must have write access for this method
		if (!scope.canWrite()) {
			return new Response(HttpURLConnection.HTTP_UNAUTHORIZED);
		}
		
		// confirm that path has valid form
		if (!isValidName(path)) {
			return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
		// Overwrite defaults to true; any value other than "true" (case-insensitive) turns it off
		// via parseBoolean.
		boolean overwrite = true;
		if (args.containsKey("overwrite")) {
			String ow = args.get("overwrite").toString();
			overwrite = Boolean.parseBoolean(ow);
		}
		
		FileEntry entry = null;
		
		// Both "uri" and "move" are needed; with neither this nor "folder", entry stays null and
		// the request gets 400.
		if (args.containsKey("uri") && args.containsKey("move")) {
			// move file from the given uri to this storage by using the given name
			String uri = args.get("uri").toString();
			entry = fileStore.importFile(path, scope, this, uri, overwrite);
		}
		else
		if (args.containsKey("folder")) {
			// create folder
			if (!isValidFolderName(path)) return new Response(HttpURLConnection.HTTP_BAD_REQUEST);

			entry = fileStore.createFolder(path, scope, this, overwrite);
		}
		
		if (entry == null) {
			return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		String share = (String)args.get("share");
		// Only "friends" marks and records the new entry; other share values are ignored.
		if (share != null) {
			if (share.equals("friends")) {
				entry.addFlags(FileEntry.SHARE_FRIENDS);
				database.insertEntry(entry);
			}
		}
		
		return new Response(entry);
	}

	@Override
	public Response moveEntry(String path, String id, Map args, ShareScope scope) {
		if (!settings.isEnabled(8)) return new Response(403); // forbidden if disabled
	
		// must have write access for this method
		if (!scope.canWrite()) {
			return new Response(HttpURLConnection.HTTP_UNAUTHORIZED);
		}
		
		String share = (String)args.get("share"); 
		String newName = (String)args.get("name");
		
		// Exactly one of "share" and "name" must be present; neither or both gives 400.
		if ((share == null) && (newName == null)) {
			return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
		}

		if ((share != null) && (newName != null)) {
			return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
		// With a write scope this resolves through fileStore, so the id is not used.
		FileEntry entry = getEntry(path, id, scope);
		if (entry == null) return new Response(HttpURLConnection.HTTP_NOT_FOUND);
		
		if (share != null) {
			// set share scope
			if (share.equals("admin")) {
				// Removing the row hides the entry from friend scopes, and setFlags replaces all
				// flags with SHARE_ADMIN.
				database.deleteByPath(entry.getLabel());
				entry.setFlags(FileEntry.SHARE_ADMIN);
			}
			else if (share.equals("friends")) {
				entry.addFlags(FileEntry.SHARE_FRIENDS);
				// An existing row yields 0 and still succeeds; only -1 means the insert failed.
				long rowId = database.insertEntry(entry);
				if (rowId < 0) {
					return new Response(HttpURLConnection.HTTP_INTERNAL_ERROR);
				}
			}
			else if (share.equals("public") && entry.getMimeType().startsWith("image")) { // only image scope is supported
				// The image is handed to the "public" provider as a file URI and its response is
				// returned as is; args is cleared and the provider released first.
				Provider publicView = ProviderRegistry.openProvider("public", this.context);

				Map createData = new HashMap();
				createData.put("uri", Uri.fromFile(new File(entry.getLabel())));
				Response createOK = publicView.createEntry("", null, createData, scope);
				
				args.clear();
				publicView.release();
				return createOK;
			}
			else {
				return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
		else {
			// rename entry
			
			// check for valid name
			if (!isValidName(newName)) return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
			
			// check for valid folder name
			if (entry.isDirectory()) {
				if (!isValidFolderName(newName)) return new Response(HttpURLConnection.HTTP_BAD_REQUEST);
			}
			
			// rename also moves the table row when the entry is friend-shared.
			entry = fileStore.rename(entry, newName);
			if (entry == null) return new Response(HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
		
		return new Response(entry);
	}

	@Override
	public boolean deleteEntry(String path, String id, ShareScope scope) {
		if (!settings.isEnabled(8)) return false; // return false if disabled

		// must have write access for this method
		if (!scope.canWrite()) {
			return false;
		}

		// deleteFile removes both the file and its table row.
		return fileStore.deleteFile(path);
	}


	@Override
	public InputStream openStream(FileEntry entry) {
		// Returns null for a null label or a missing file; the caller owns and must close the
		// stream.
		String fp = entry.getLabel();
		InputStream is = null;
		if (fp != null) {
			try {
				is = new FileInputStream(fp);
			} catch (FileNotFoundException e) {
				// nothing to do
			}
		}

		return is;
	}

	@Override
	public void release() {
		// Fields are nulled, so any storage call after release fails with a NullPointerException.
		database.close();
		database = null;
		
		this.fileStore.disconnect();
		this.fileStore = null;
		
	  this.context = null;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
 	public boolean isAvailable() {
	  return false;
  }

	@Override
  public InputStream openStreamVariant(FileEntry entry, String variant) {
		return null;
  }
  
	@Override
  public String getSourceName() {
  	return this.sourceName;
  }

	public void init(String name, Context context) {
		this.sourceName = name;
		this.context = context;
		
		// The database is opened before the store is built, because the store keeps this same
		// FileDatabase for share lookups.
		database = new FileDatabase(this.context);
		database.open();

		fileStore = new MediaFileStore(this.context, database);
		
		fileStore.connect();
	}
	
	@Override
  protected void finalize() {
		if (this.context != null) this.context = null;
  }

	@Override
  public String getName() {
  	return getSourceName();
  }

	@Override
  public boolean isHidden() {
  	// Hidden exactly when feature flag 8 is off, mirroring the checks at the top of each
  	// operation.
  	return !settings.isEnabled(8);
  }

	@Override
  public boolean isReadOnly() {
  	return false;
  }
}
