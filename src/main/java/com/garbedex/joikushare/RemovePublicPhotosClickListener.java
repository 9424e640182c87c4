/*
 * Deletes each checked photo in the public photos screen's adapter through the screen's file
 * system and share scope, one delete per selected item, then sends message 3 to the screen's
 * handler once every delete has run.
 */
package com.garbedex.joikushare;

import android.view.View;

import java.util.List;

/**
 * Removes the checked photos from the public collection, then reloads the grid with message 3.
 */
class RemovePublicPhotosClickListener implements View.OnClickListener {
	final JoikuSharePublicPhotosActivity activity;

	RemovePublicPhotosClickListener(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		List items = ((PublicPhotoAdapter) activity.adapter).getItems();
		for (int i = 0; i < items.size(); i++) {
			SelectableItem item = (SelectableItem) items.get(i);
			if (item.isSelected()) {
				// Deleted by path; the id argument is passed as null.
				activity.fileSystem.deleteEntry(item.getFile().getPath(), null, activity.shareScope);
			}
		}
		activity.handler.sendEmptyMessage(3);
	}
}
