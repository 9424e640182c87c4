/*
 * Flips the details activity's status string between "enabled" and "disabled" on each click, then
 * has the activity redraw its status check box.
 */
package com.garbedex.joikushare;

import android.view.View;

class EnableToggleListener implements View.OnClickListener {
	final JoikuShareWebApplicationDetailsActivity activity;
	EnableToggleListener(JoikuShareWebApplicationDetailsActivity activity) {
		this.activity =activity;
	}
	
	@Override
	public void onClick(View v) {
		// Any value other than "enabled" turns into "enabled".
		if (!activity.status.equals("enabled")) {
			activity.status = "enabled";
		} else {
			activity.status = "disabled";
		}
		
		activity.refreshStatusCheckbox();
	}
}
