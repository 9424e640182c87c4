package com.garbedex.joikushare;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Holds the public photo's checkbox and photo
 * 
 */
class PublicPhotoViewHolder {
	protected CheckBox checkBox;
	protected ImageView thumbnail;
}
