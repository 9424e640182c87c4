package com.garbedex.joikushare;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garbedex.joikushare.core.FileEntry;

import java.io.File;

/**
 * Opens the tapped track in an external player, using its label as the file path.
 */
class MusicItemClickListener implements AdapterView.OnItemClickListener {
	
	final JoikuShareMusicsActivity activity;
	
	MusicItemClickListener(JoikuShareMusicsActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Indexes musicFiles, so that list must stay in the same order as the adapter.
		Uri uri = Uri.fromFile(new File(((FileEntry) activity.musicFiles.get(position)).getLabel()));
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "audio/*");
		
		activity.startActivity(i);
    }

}
