/*
 * Click listener that closes the videos screen by finishing its JoikuShareVideosActivity, with no
 * other effect.
 */
package com.garbedex.joikushare;

import android.view.View;

class CloseVideosListener implements View.OnClickListener {

	final JoikuShareVideosActivity activity;

	CloseVideosListener(final JoikuShareVideosActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public void onClick(final View view) {

		activity.finish();
	}
}
