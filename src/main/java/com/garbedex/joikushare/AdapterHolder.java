package com.garbedex.joikushare;

/**
 * Links a file entry to its adapter.
 */
class AdapterHolder {
	       com.garbedex.joikushare.core.FileEntry entry;
	       final PhotoGridAdapter2 owner;
	       AdapterHolder(PhotoGridAdapter2 owner) {
	    	   this.owner = owner;
	       }
}
