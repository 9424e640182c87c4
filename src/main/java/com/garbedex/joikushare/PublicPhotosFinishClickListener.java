/*
 * Click listener that calls finish on the public photos activity, closing it.
 */
package com.garbedex.joikushare;

import android.view.View;

/**
 * Finishes the current activity
 * 
 */
class PublicPhotosFinishClickListener implements View.OnClickListener {
	final JoikuSharePublicPhotosActivity activity;

	PublicPhotosFinishClickListener(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
