/*
 * Any click on the attached view calls the activity's handleAction with the argument 1.
 */
package com.garbedex.joikushare;

import android.view.View;

class MainActionClickListener implements View.OnClickListener {
	final JoikushareActivity activity;
	MainActionClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.handleAction(1);
	}
}
