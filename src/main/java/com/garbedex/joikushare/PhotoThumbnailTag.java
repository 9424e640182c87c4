package com.garbedex.joikushare;

import com.garbedex.joikushare.core.FileEntry;

/**
 * Stores the photo currently shown by a thumbnail.
 *
 */
class PhotoThumbnailTag {
	final PhotoGridAdapter adapter;
	/**
	 * Compared with equals in getView to decide whether a reload is needed.
	 */
	FileEntry photo;
	
	/**
	 * photo starts null. The tag records only the adapter that made it.
	 */
	PhotoThumbnailTag( PhotoGridAdapter photoGridAdapter ) {
		adapter = photoGridAdapter;
	}
}
