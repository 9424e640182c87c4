/*
 * Handles messages for the public photos activity. Message 3 reloads the files, and message 4
 * shows or hides the selection panel by the selected count. Message 5 relists the root entries and
 * refreshes the grid.
 */
package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Map;

/**
 * Handler for msgs concerning the activity as a whole
 * 
 */
class PublicPhotosHandler extends Handler {
	final JoikuSharePublicPhotosActivity activity;
	private JoikuSharePublicPhotosActivity hostActivity;

	public PublicPhotosHandler(JoikuSharePublicPhotosActivity activity,
			JoikuSharePublicPhotosActivity hostActivity) {
		this.activity = activity;
		this.hostActivity = hostActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			hostActivity.loadFiles();
			break;
		case 4:
			// arg1 carries the selected count, so any selection shows the panel and zero hides it.
			if (msg.arg1 != 0) {
				hostActivity.selectionPanel.setVisibility(View.VISIBLE);
			} else {
				hostActivity.selectionPanel.setVisibility(View.GONE);
			}
			break;
		case 5:
			// The old list is cleared, then replaced by a fresh listing of "/" for the current
			// share scope. After that the items are updated and the adapter is told its data
			// changed.
			hostActivity.files.clear();
			hostActivity.files = activity.fileSystem.listEntries("/",
					(Map) null, activity.shareScope);
			hostActivity.updateItems();
			hostActivity.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
