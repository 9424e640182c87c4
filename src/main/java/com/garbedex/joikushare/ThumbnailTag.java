/*
 * Records which music entry a row's thumbnail view currently shows, so getView can skip reloading
 * it.
 */
package com.garbedex.joikushare;

import com.garbedex.joikushare.core.FileEntry;

class ThumbnailTag {
    FileEntry music;
    final MusicShareAdapter adapter;
    
    ThumbnailTag(MusicShareAdapter adapter) {
    	this.adapter = adapter;
    }
}
