/*
 * Caches a row's icon and check box views so FileListAdapter.getView can reach them through the
 * row's tag.
 */
package com.garbedex.joikushare;

import android.widget.CheckBox;
import android.widget.ImageView;

class ViewHolder
{

    protected ImageView icon;
    protected CheckBox checkBox;
    final FileListAdapter adapter;

	ViewHolder(FileListAdapter adapter)
	{
		this.adapter =adapter;
	}
	
	
}
