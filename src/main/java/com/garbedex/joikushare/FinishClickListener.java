/*
 * Click handler that closes the music activity by calling its finish method.
 */
package com.garbedex.joikushare;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final JoikuShareMusicsActivity activity;
	
	FinishClickListener(JoikuShareMusicsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
