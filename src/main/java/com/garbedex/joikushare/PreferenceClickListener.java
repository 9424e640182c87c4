package com.garbedex.joikushare;

import android.preference.Preference;

/**
 * Listens for preference clicks
 * 
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final JoikuShareSettingsActivity activity;

	PreferenceClickListener(JoikuShareSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		// Uses the static instance rather than the stored activity.
		JoikuShareSettingsActivity.handlePreferenceClick(JoikuShareSettingsActivity.instance);
		// Returning false leaves the click unconsumed, so default preference handling still runs.
		return false;
	}
}
