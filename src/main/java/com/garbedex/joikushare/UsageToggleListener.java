/*
 * Click listener that flips the accept-usage activity's usageAccepted flag on each click, so two
 * clicks restore the original value.
 */
package com.garbedex.joikushare;

import android.view.View;

/**
 * Toggles the usage accepted flag
 * 
 */
class UsageToggleListener implements View.OnClickListener {
	final JoikuShareAcceptUsageActivity activity;

	UsageToggleListener(JoikuShareAcceptUsageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.usageAccepted == false) {
			activity.usageAccepted = true;
		} else {
			activity.usageAccepted = false;
		}
	}
}
