/*
 * Commons-io filter that listFolder uses to keep files whose MIME type, looked up from the file
 * extension, starts with a given prefix; with filtering off it accepts every file.
 */
package com.garbedex.joikushare.storage.local;

import android.webkit.MimeTypeMap;

import org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;

class MimeTypeFileFilter implements IOFileFilter {
	final MediaFileStore owner;
	private final boolean filterByMime;
	private final MimeTypeMap mimeMap;
	private final String mimeType;

	MimeTypeFileFilter(MediaFileStore owner, boolean validMimeType, MimeTypeMap mimeMap,
			String mimeType) {
		this.owner = owner;
		this.filterByMime = validMimeType;
		this.mimeMap = mimeMap;
		this.mimeType = mimeType;
	}

	@Override
	public boolean accept(File file) {
		if (!filterByMime) return true;
		
		String path = file.getPath();
		// getFileExtensionFromUrl can return an empty string for some names; the fallback takes
		// text after the last dot, or the whole path when there is none.
		String ext = mimeMap.getFileExtensionFromUrl(path);
		if ((ext == null) || (ext.length() < 1)) {
			// try alternate file extension extract method
			int startExt = path.lastIndexOf(".");
			ext = path.substring(startExt + 1, path.length());
		}
			 
		String mime = mimeMap.getMimeTypeFromExtension(ext);
		// Prefix match: "image/" accepts "image/jpeg"; an unknown extension gives null and is
		// rejected.
		return ((mime != null) && mime.startsWith(mimeType));
	}

	@Override
	public boolean accept(File dir, String name) {
		return dir.isDirectory();
	}
	 
}
