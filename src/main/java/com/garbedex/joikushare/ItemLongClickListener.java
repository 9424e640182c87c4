package com.garbedex.joikushare;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long press shows details and returns true, so the press is consumed and no item click follows.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final JoikushareActivity activity;
	ItemLongClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		
		activity.showItemDetails(position);
		
		return true;
	}
}
