/*
 * Opens the system Wi-Fi settings screen through the ACTION_WIFI_SETTINGS intent, then dismisses
 * the activity's network dialog so it is gone on return.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
	final JoikushareActivity activity;
	WifiSettingsClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
	    this.activity.startActivity(intent);	

	    // dismiss
	    this.activity.networkDialog.dismiss();
	}
}
