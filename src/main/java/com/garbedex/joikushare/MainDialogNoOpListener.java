/*
 * Dialog click listener whose onClick is empty, so any button it is attached to runs no code in
 * the activity.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class MainDialogNoOpListener implements DialogInterface.OnClickListener {
	final JoikushareActivity activity;
	MainDialogNoOpListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No op
		
	}
}
