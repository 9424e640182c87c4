/*
 * Message handler for the photos activity. Message 1 shows the share button when arg1, the checked
 * count, is non-zero, and hides it otherwise. Message 2 rebuilds the photo list and refreshes the
 * adapter.
 */
package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PhotoHandler extends Handler {
	final JoikuSharePhotosActivity activity;
	private JoikuSharePhotosActivity photosActivity;
	
	public PhotoHandler(JoikuSharePhotosActivity activity, JoikuSharePhotosActivity photosActivity) {
		this.activity = activity;
		this.photosActivity = photosActivity;
	}
	
	@Override
    public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1:
			// Show the share button only while items are checked
			if (msg.arg1 != 0) {
				photosActivity.shareButton.setVisibility(View.VISIBLE);
			} else {
				photosActivity.shareButton.setVisibility(View.GONE);
			}
			break;
		// Sent by ShareTask after a friends or admin share succeeds.
		case 2:
			photosActivity.refreshList();
			photosActivity.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
