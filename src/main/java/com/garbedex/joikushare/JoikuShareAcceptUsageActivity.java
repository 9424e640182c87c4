package com.garbedex.joikushare;

import android.app.Activity;

import java.io.IOException;

/**
 * Shows the usage terms; accepting them writes the marker file and runs the first-start wizard.
 */
public class JoikuShareAcceptUsageActivity extends Activity {

	boolean usageAccepted = false;
	String wizardStep = "Wizard_1";
	String email;
	String hostName;

	void acceptUsage() throws IOException {
	}

	void applyHostName() {
	}

	void completeWizard() throws IOException {
	}
}
