/*
 * Starts the server on click by delegating to the activity's startServer, with no checks of its
 * own.
 */
package com.garbedex.joikushare;

import android.view.View;

class StartServiceClickListener implements View.OnClickListener {
	final JoikushareActivity activity;
	StartServiceClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		this.activity.startServer();
	}
}
