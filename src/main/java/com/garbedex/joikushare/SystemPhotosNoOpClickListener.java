/*
 * Click listener for the system photos screen whose onClick does nothing, so a view given it
 * reacts to clicks without effect.
 */
package com.garbedex.joikushare;

import android.view.View;

class SystemPhotosNoOpClickListener implements View.OnClickListener {

	final JoikuShareSystemPhotosActivity activity;

	SystemPhotosNoOpClickListener(final JoikuShareSystemPhotosActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {

	}
}
