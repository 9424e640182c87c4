package com.garbedex.joikushare;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Holds the photo thumbnail image and it's check boxes
 * 
 */
class PhotoViewHolder {
	/**
	 * Adapter reference kept for the holder; the holder itself only caches the two views.
	 */
	final PhotoGridAdapter adapter;
	protected CheckBox checkBox;
	protected ImageView thumbnail;

	PhotoViewHolder(PhotoGridAdapter photoGridAdapter) {
		adapter = photoGridAdapter;
	}
}
