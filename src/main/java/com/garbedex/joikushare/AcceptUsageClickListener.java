/*
 * Handles the button on the usage acceptance screen: it closes the screen when usage is not
 * accepted, and otherwise records acceptance, showing a short failure toast on IOException.
 */
package com.garbedex.joikushare;

import android.view.View;
import android.widget.Toast;

import java.io.IOException;

class AcceptUsageClickListener implements View.OnClickListener {

	final JoikuShareAcceptUsageActivity activity;

	AcceptUsageClickListener(final JoikuShareAcceptUsageActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public void onClick(final View view) {
		if (!activity.usageAccepted) {
			activity.finish();
		} else {
			try {
				activity.acceptUsage();
			} catch (IOException e) {
				Toast.makeText(activity.getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
