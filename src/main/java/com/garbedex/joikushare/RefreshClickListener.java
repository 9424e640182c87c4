/*
 * Click listener that refreshes the public photos activity, tells its adapter the data changed so
 * the grid redraws, and clears the activity's reload flag.
 */
package com.garbedex.joikushare;

import android.view.View;

/**
 * Refresh the activity
 * 
 */
class RefreshClickListener implements View.OnClickListener {
	final JoikuSharePublicPhotosActivity activity;

	RefreshClickListener(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refresh();
		activity.adapter.notifyDataSetChanged();
		activity.needsReload = false;
	}
}
