/*
 * Click listener holding a settings screen reference, with an empty onClick, so clicks on its view
 * do nothing.
 */
package com.garbedex.joikushare;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
	final JoikuShareWebApplicationSettings settings;
	SettingsClickListener(JoikuShareWebApplicationSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public void onClick(View arg0) {
	}
}
