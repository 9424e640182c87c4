/*
 * When the tutorial preference is tapped, reopens the setup wizard on the static settings activity
 * instance and returns false, so the click is not reported as handled.
 */
package com.garbedex.joikushare;

import android.preference.Preference;

class TutorialPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final JoikuShareSettingsActivity.SettingsFragmentTutorial tutorial;

	TutorialPreferenceClickListener(
			final JoikuShareSettingsActivity.SettingsFragmentTutorial tutorial) {
		super();
		this.tutorial = tutorial;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		JoikuShareSettingsActivity.showWizard(JoikuShareSettingsActivity.instance);
		return false;
	}
}
