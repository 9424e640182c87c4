package com.garbedex.joikushare;

import android.view.View;

/**
 * Click listener that does nothing.
 */
class NoOpClickListener2 implements View.OnClickListener {

	final JoikuShareSystemPhotosActivity activity;

	NoOpClickListener2(final JoikuShareSystemPhotosActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {

	}
}
