package com.garbedex.joikushare;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Used to store pointers to elements in the layout
 *
 */
class VideoViewHolder {
		/**
		 * Holds the views of one grid cell so they are looked up only once.
		 */
		protected CheckBox checkBox;
		protected ImageView imageView;
		final VideoGridAdapter owner;
		/**
		 * Only the owning adapter is set here; the checkbox and image view start null.
		 */
		VideoViewHolder(VideoGridAdapter owner) {
			this.owner = owner;
		}

}
