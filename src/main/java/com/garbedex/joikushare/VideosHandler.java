/*
 * Handler for the videos screen. A message with what 1 shows the static selectionView when arg1,
 * the selected count, is nonzero and hides it when arg1 is zero. Every message, including what 1,
 * is then passed to the superclass.
 */
package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class VideosHandler extends Handler {

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: {
			if (msg.arg1 != 0) {
				JoikuShareVideosActivity.selectionView.setVisibility(View.VISIBLE);
			} else {
				JoikuShareVideosActivity.selectionView.setVisibility(View.GONE);
			}
			break;
		}
		default:
			break;
		}
		super.handleMessage(msg);
	}

	public VideosHandler(final JoikuShareVideosActivity a) {
		super();
	}
}
