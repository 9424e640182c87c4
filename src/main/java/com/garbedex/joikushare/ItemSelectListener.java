/*
 * On a tap, selectItem runs for that position first and showItemDetails for the same position
 * second.
 */
package com.garbedex.joikushare;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener {
	final JoikushareActivity activity;
	ItemSelectListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// toggle selection
		activity.selectItem(arg2);
		
		activity.showItemDetails(arg2);
	}
}
