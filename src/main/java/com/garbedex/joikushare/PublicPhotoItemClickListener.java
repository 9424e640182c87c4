package com.garbedex.joikushare;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garbedex.joikushare.core.FileEntry;

import java.io.File;

/**
 * Responsible for handling the user clicking a photo to open the photo
 * viewer for it.
 *
 */
class PublicPhotoItemClickListener implements AdapterView.OnItemClickListener {
	final JoikuSharePublicPhotosActivity activity;

	PublicPhotoItemClickListener(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Builds a file URI from the entry's file (its label) and hands it to any image viewer.
		Uri myURI = Uri.fromFile(new File(
				((FileEntry) activity.files.get(position)).getLabel()));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(myURI, "image/*");
		activity.startActivity(intent);
	}
}
