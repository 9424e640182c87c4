/*
 * Item click listener with an empty onItemClick, so taps on the list items it serves have no
 * effect.
 */
package com.garbedex.joikushare;

import android.view.View;
import android.widget.AdapterView;

class MainItemNoOpListener implements AdapterView.OnItemClickListener {
	final JoikushareActivity activity;
	MainItemNoOpListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}
}
