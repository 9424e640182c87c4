package com.garbedex.joikushare;

import android.view.View;

/**
 * Finishes the current activity
 * 
 */
class FinishClickListener2 implements View.OnClickListener {
	final JoikuSharePublicPhotosActivity activity;

	FinishClickListener2(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Ends the public photos activity with no result set.
		activity.finish();
	}
}
