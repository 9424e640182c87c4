/*
 * Launches the system wireless and network settings via ACTION_WIRELESS_SETTINGS, then dismisses
 * the activity's network dialog; the settings screen is started before the dialog is dismissed.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.view.View;

class WirelessSettingsClickListener implements View.OnClickListener {
	final JoikushareActivity activity;
	WirelessSettingsClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		this.activity.startActivity(intent);	

	    // dismiss
	    this.activity.networkDialog.dismiss();
	}
}
