/*
 * Records acceptance via acceptUsage, then opens the main activity and finishes this one. If
 * acceptUsage throws IOException, a short failure toast is shown and the user stays on this
 * screen.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

class WizardSkipClickListener implements View.OnClickListener {
	final JoikuShareAcceptUsageActivity activity;
	WizardSkipClickListener(JoikuShareAcceptUsageActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		try {
			this.activity.acceptUsage();

		Intent intent = new Intent(this.activity, JoikushareActivity.class);
		this.activity.startActivity(intent);
		this.activity.finish();
		
		} catch (IOException e) {
			Toast.makeText(this.activity.getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}
}
