/*
 * Message handler for the music activity. On message 1 it shows the activity's static share button
 * when arg1, the checked count, is non-zero, and hides it otherwise.
 */
package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MusicHandler extends Handler {

	public MusicHandler(JoikuShareMusicsActivity activity) {}

	@Override
    public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1:
			// Show the share button only while items are checked
			if (msg.arg1 != 0) {
				JoikuShareMusicsActivity.shareButton.setVisibility(View.VISIBLE);
			} else {
				JoikuShareMusicsActivity.shareButton.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
