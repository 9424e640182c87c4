package com.garbedex.joikushare;

import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The settings screens: admin profile, general, web apps, web server, and the setup tutorial.
 */
public class JoikuShareSettingsActivity extends PreferenceActivity {

	static JoikuShareSettingsActivity instance;
	static int pickImageRequestCode = 1;
	static String wizardState = "Wizard_1";
	static String subscriberEmail;

	Handler handler;

	static void startSubscription() {
	}

	static void handlePreferenceClick(JoikuShareSettingsActivity activity) {
	}

	static void showWizard(JoikuShareSettingsActivity activity) {
	}

	public static class SettingsFragmentTutorial extends PreferenceFragment {
	}
}
