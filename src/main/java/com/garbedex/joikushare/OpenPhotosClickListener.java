/*
 * Starts the photos activity with a "type" extra of "public", then clears the calling activity's
 * needsReload flag.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens up the photo viewer activity
 * 
 */
class OpenPhotosClickListener implements View.OnClickListener {
	final JoikuSharePublicPhotosActivity activity;

	OpenPhotosClickListener(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent newActivity = new Intent(activity, JoikuSharePhotosActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "public");
		newActivity.putExtras(bundle);
		activity.startActivity(newActivity);
		// Cleared after the launch, so the activity finds the flag false when the user comes back
		// from the photos screen.
		activity.needsReload = false;
	}
}
