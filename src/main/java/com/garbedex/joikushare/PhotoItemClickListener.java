package com.garbedex.joikushare;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garbedex.joikushare.core.FileEntry;

import java.io.File;

/**
 * Opens the tapped photo in an external viewer, using its label as the path.
 */
class PhotoItemClickListener implements AdapterView.OnItemClickListener {

final JoikuSharePhotosActivity activity;
	
	PhotoItemClickListener(JoikuSharePhotosActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Indexes photoFiles, so that list must stay in the same order as the adapter.
		Uri uri = Uri.fromFile(new File(((FileEntry) activity.photoFiles.get(position)).getLabel()));
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "image/*");
		
		activity.startActivity(i);
    }

}
