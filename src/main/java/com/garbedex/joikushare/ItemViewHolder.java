/*
 * Caches one music row's checkbox and thumbnail views so recycled rows can skip repeated lookups.
 */
package com.garbedex.joikushare;

import android.widget.CheckBox;
import android.widget.ImageView;

class ItemViewHolder {
    protected CheckBox checkBox;
    protected ImageView thumbnail;
    final MusicShareAdapter adapter;
    
    ItemViewHolder(MusicShareAdapter adapter) {
    	this.adapter = adapter;
    }
}
