/*
 * Opens the tapped item by passing its list position to the activity's openItem; the view and row
 * id are ignored.
 */
package com.garbedex.joikushare;

import android.view.View;
import android.widget.AdapterView;

class ItemOpenListener implements AdapterView.OnItemClickListener {
	final JoikushareActivity activity;
	ItemOpenListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		activity.openItem(arg2);
	}
}
