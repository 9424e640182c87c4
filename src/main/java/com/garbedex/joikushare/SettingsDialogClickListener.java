/*
 * Dialog button listener tied to a settings screen; its onClick is empty, so whichever button is
 * pressed, this listener runs no code.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class SettingsDialogClickListener implements DialogInterface.OnClickListener {
	final JoikuShareWebApplicationSettings settings;
	SettingsDialogClickListener(JoikuShareWebApplicationSettings settings) {
		this.settings = settings;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
	}
}
