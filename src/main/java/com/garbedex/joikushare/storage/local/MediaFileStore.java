/*
 * Does filesystem work under the external storage root: listing, renaming, importing, creating
 * folders and deleting. It overlays share flags from FileDatabase on the entries it builds. Client
 * paths are appended to rootDir, and every operation that builds a path that way first rejects
 * targets resolving outside the root. Changes go to the media scanner through a
 * MediaScannerConnection, so connect must be called before scanning and disconnect when done;
 * onScanCompleted then drops media-store records for vanished files and deletes zero-length ones.
 */
package com.garbedex.joikushare.storage.local;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** File operations on external storage, merged with the share information
 * stored in the database and kept in sync with the media store.
 * 
 */
public class MediaFileStore implements MediaScannerConnectionClient {
	private FileDatabase database = null;
	private Context context = null;
	/**
	 * Client paths are appended directly, so they are expected to begin with a slash: with root
	 * "/sdcard", "/Pics" becomes "/sdcard/Pics".
	 */
	private String rootDir = Environment.getExternalStorageDirectory().toString();
	
	private MediaScannerConnection scanner = null;

	public MediaFileStore(Context context, FileDatabase database) {
		this.context = context;
		this.database = database;
		
		scanner = new MediaScannerConnection(this.context, this);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; the added separator keeps
	 * a sibling such as "/sdcard2" from matching root "/sdcard". An IOException counts as outside.
	 */
	private boolean isInRoot(File file) {
		try {
			String base = new File(rootDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/* list all files under the path including files in subfolders.
	 * 
	 */
	public EntryList listFolder(String path, ShareScope scope, Provider provider, String mimeType) {
		boolean validMimeType = (mimeType != null);
		if (validMimeType) {
			int mlen = mimeType.length();
			if (mimeType.endsWith("*")) {
				mlen = mimeType.lastIndexOf("*");
			}
			mimeType = mimeType.substring(0, mlen);
		}
		
		MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
		MimeTypeFileFilter filter = new MimeTypeFileFilter(this, validMimeType, mimeMap, mimeType);
		File root = new File(rootDir + path);
		if (!isInRoot(root)) return null;
		if (!root.exists() || !root.isDirectory()) return null;
		
		HashMap entries = new HashMap();
		// TrueFileFilter recurses into every subfolder; only files, not folders, are returned.
		for(File f : (Collection<File>) FileUtils.listFiles(root, filter, TrueFileFilter.INSTANCE)) {
			if (f.isHidden()) continue;
			
			// don't list zero sized files
			if (f.isFile() && (f.length() == 0)) continue;
			
			// Relative path is the request path plus the part below root: "/Pics/" and
			// root/Pics/2020/a.jpg give "/Pics/2020/a.jpg".
			FileEntry entry = new FileEntry(provider, path + f.getAbsolutePath().substring(root.getAbsolutePath().length() + 1), scope, f, context.getContentResolver());
			entry.setHasThumbnail(false);
			
			// Keyed by absolute path so the keys line up with _data in the share map.
			entries.put(f.getAbsolutePath(), entry);
		}

		// merge file entries with the share information
		// stored in the database, update folder status
		HashMap shares = database.getShareMap(root.getAbsolutePath(), true);
		for(Object o : shares.entrySet()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)o;
			FileEntry fe = (FileEntry)entries.get(entry.getKey());
			if (fe != null) {
				fe.setFlags(entry.getValue());
			}
		}
		
		return new EntryList(entries.values());
	}
	
	/** Rename a file.
	 * 
	 */
	public FileEntry rename(FileEntry entry, String newName) {
		File src = new File(entry.getLabel());
		if (!src.exists()) return null;
		
		File dst = new File(src.getParentFile(), newName);
		if (!isInRoot(dst)) return null;
		if (!src.renameTo(dst)) return null;
		
		// The path becomes relative to the root again, with a trailing slash for folders.
		String path = dst.getAbsolutePath().replaceFirst(rootDir, "");
		if (dst.isDirectory()) {
			path += "/";
		}
		
		// update the media store database
		scanner.scanFile(dst.getAbsolutePath(), null);
		scanner.scanFile(entry.getLabel(), null);
		
		FileEntry newentry = new FileEntry(entry.getProvider(), path, entry.getShare(), dst, context.getContentResolver());
		newentry.setFlags(entry.getFlags());
		newentry.setHasThumbnail(false);

		// rename may effect share path
		if (entry.hasFlag(FileEntry.SHARE_FRIENDS)) {
			database.replaceEntry(entry, newentry);
		}
		
		return newentry;
	}

	public FileEntry getEntry(String path, ShareScope scope, Provider provider) {
		File f = new File(rootDir + path);
		if (!isInRoot(f)) return null;
		// Hidden files are reported as missing; flags come from the table by absolute path, 0 if
		// unshared.
		if (!f.exists() || f.isHidden()) return null;
		
		FileEntry entry = new FileEntry(provider, path, scope, f, context.getContentResolver());
		entry.setFlags(database.getShare(entry));
		entry.setHasThumbnail(false);
		
		return entry;
	}

	public FileEntry importFile(String path, ShareScope scope, Provider provider, String uri, boolean overwrite) {
		// Only the path part of the URI is used, and renameTo moves the file, which returns false
		// across file systems.
		String uriSrc = Uri.parse(uri).getPath();
		File src = new File(uriSrc);
		// check that src uri points to existing file
		if (!src.exists() || src.isDirectory()) return null; 
		
		File dst = new File(rootDir + path);
		if (!isInRoot(dst)) return null;
		// An existing target is refused only when overwrite is false.
		if (dst.exists() && !overwrite) return null; // don't overwrite data
		
		if (!src.renameTo(dst)) return null;
		
		scanner.scanFile(dst.getPath(), null);
		
		FileEntry entry = new FileEntry(provider, path, scope, dst, context.getContentResolver());
		entry.setHasThumbnail(false);

		return entry;
	}
	
	/**
	 * Create a directory on file system.
	 */
	public FileEntry createFolder(String path, ShareScope scope, Provider provider, boolean overwrite) {
		File folder = new File(rootDir + path);
		if (!isInRoot(folder)) return null;
		if (folder.exists() && !overwrite) return null;
		
		// mkdirs creates missing parents but returns false for an existing folder, so that case
		// yields null even with overwrite true.
		boolean created = folder.mkdirs();
		if (!created) return null;

		return new FileEntry(provider, path, scope, folder, context.getContentResolver());
	}

	public void connect() {
		scanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
	}

	public boolean deleteFile(String path) {
		File f = new File(rootDir + path);
		if (!isInRoot(f)) return false;
		if (!f.exists()) return false;
		
		// File.delete removes files and only empty folders; the table row goes only on success,
		// while the scan runs either way.
		boolean deleted = f.delete();
		
		// remove entry from database for the file path once the file is gone
		if (deleted) database.deleteByPath(f.getAbsolutePath());
		
		scanner.scanFile(f.getAbsolutePath(), null);
		
		return deleted;
	}

	public EntryList listDirectory(String path, ShareScope scope, Provider provider) {
		File root = new File(rootDir + path);
		if (!isInRoot(root)) return null;
		if (!root.exists() || !root.isDirectory()) return null;
		
		File[] files = root.listFiles();
		HashMap entries = new HashMap();
		
		for(File f : files) {
			if (f.isHidden()) continue;

			// don't list zero sized files
			if (f.isFile() && (f.length() == 0)) continue;

			// Non-recursive, so the path is request path plus name, e.g. "/Pics/" + "a.jpg".
			FileEntry entry = new FileEntry(provider, path + f.getName(), scope, f, context.getContentResolver());
			entry.setHasThumbnail(false);
			
			entries.put(f.getAbsolutePath(), entry);
		}
		
		// merge file entries with the share information
		// stored in the database
		HashMap shares = database.getShareMap(root.getAbsolutePath(), false);
		for(Object o : shares.entrySet()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)o;
			FileEntry fe = (FileEntry)entries.get(entry.getKey());
			if (fe != null) {
				fe.setFlags(entry.getValue());
			}
		}
		
		return new EntryList(entries.values());
	}

	public void disconnect() {
		scanner.disconnect();
	}

	@Override
	/** After scanning check that zero sized files are removed
	 * 
	 */
	public void onScanCompleted(String path, Uri uri) {
		File f = new File(path);
		// was the file removed?
		if (!f.exists() && uri != null) {
			context.getContentResolver().delete(uri, null, null);
		}
		else
		// was zero sized file accidentally created?
		if (f.isFile() && (f.length() == 0)) {
			f.delete();
			if (uri != null) {
				context.getContentResolver().delete(uri, null, null);
			}
		}
	}

	@Override
  protected void finalize() {
	  // be sure to call disconnect
		if ((scanner != null) && scanner.isConnected()) {
			scanner.disconnect();
		}
		scanner = null;
  }
}
