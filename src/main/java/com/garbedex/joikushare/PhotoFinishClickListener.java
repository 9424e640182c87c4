/*
 * Click handler that closes the photos activity by calling its finish method.
 */
package com.garbedex.joikushare;

import android.view.View;

class PhotoFinishClickListener implements View.OnClickListener {

	final JoikuSharePhotosActivity activity;
	
	PhotoFinishClickListener(JoikuSharePhotosActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
