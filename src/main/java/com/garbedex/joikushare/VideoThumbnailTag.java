package com.garbedex.joikushare;

/**
 * Records which video a thumbnail view shows, used to skip reloading the same entry.
 */
class VideoThumbnailTag {
	       /**
	        * Stays null until an entry is assigned after construction.
	        */
	       com.garbedex.joikushare.core.FileEntry entry;
	       final VideoGridAdapter owner;
	       VideoThumbnailTag(VideoGridAdapter owner) {
	    	   this.owner = owner;
	       }
}
