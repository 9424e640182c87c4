package com.garbedex.joikushare;

import android.view.View;

// click listener of the main activity that does nothing
class MainNoOpClickListener implements View.OnClickListener {
	/**
	 * Listener that ignores clicks.
	 */
	final JoikushareActivity activity;
	MainNoOpClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
	}
}
