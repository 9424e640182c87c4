/*
 * Responds to a click on a settings preference by opening the admin setup wizard through the
 * settings activity's static helper.
 */
package com.garbedex.joikushare;

import android.preference.Preference;

/**
 * Opens the admin setup wizard from its preference
 * 
 */
class AdminSetupPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final JoikuShareSettingsActivity activity;

	AdminSetupPreferenceClickListener(JoikuShareSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		JoikuShareSettingsActivity.showAdminSetupWizard(JoikuShareSettingsActivity.instance);
		// Returning false reports the click as not handled, so the preference's default click
		// behaviour still runs.
		return false;
	}
}
