/*
 * Another settings dialog listener whose onClick body is empty, so pressing any prompt button runs
 * no code here.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class SettingsPromptClickListener implements DialogInterface.OnClickListener {
	final JoikuShareWebApplicationSettings settings;
	SettingsPromptClickListener(JoikuShareWebApplicationSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
