/*
 * On click, stops the server through the activity's stopServer; the clicked view is not consulted.
 */
package com.garbedex.joikushare;

import android.view.View;

class StopServiceClickListener implements View.OnClickListener {
	final JoikushareActivity activity;
	StopServiceClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		this.activity.stopServer();
	}
}
