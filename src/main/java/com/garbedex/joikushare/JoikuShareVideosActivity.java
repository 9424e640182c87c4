/*
 * Shows the media provider's /video/ listing as a grid of selectable cells and applies a share
 * type to the checked ones. refreshItems lists the folder under the admin scope and rebuilds items
 * in place, and the adapter holds that list from onCreate. setSharing moves each selected entry
 * with a "share" hint. The static handler and selection view refer to the most recently created
 * screen. onDestroy releases the provider and quits the adapter's loader thread.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Video grid from the "media" provider: check videos to share them with friends or unshare them.
 */
public class JoikuShareVideosActivity extends Activity {

	static Handler handler;
	static View selectionView;

	BaseAdapter adapter;
	boolean selectionMode;

	private Provider dataSource;
	private final ShareScope scope = new ShareScope("admin");
	// The adapter's cells, one SelectableItem per video
	private final ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos);
		handler = new VideosHandler(this);
		selectionView = findViewById(R.id.videos_share_button);
		selectionView.setOnClickListener(new ShowShareDialogListener(this));
		findViewById(R.id.videos_close_button).setOnClickListener(new CloseVideosListener(this));

		dataSource = ProviderRegistry.openProvider("media", this);
		// Runs before the adapter exists, so the grid starts with the full list and needs no
		// notify.
		refreshItems();
		adapter = new VideoGridAdapter(this, dataSource, items);
		((GridView) findViewById(R.id.videos_grid)).setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dataSource.release();
		((VideoGridAdapter) adapter).loaderThread.quit();
	}

	/** Gives each checked video the share type: "friends", "admin" (unshare) or "public". */
	static void setSharing(JoikuShareVideosActivity activity, String type) {
		// Each selected video is moved in its own call on the calling thread, and nothing here
		// reloads the list.
		for (int i = 0; i < activity.items.size(); i++) {
			SelectableItem item = (SelectableItem) activity.items.get(i);
			if (item.isSelected()) {
				HashMap hints = new HashMap();
				hints.put("share", type);
				// The entry's id travels as a decimal string beside its path.
				activity.dataSource.moveEntry(item.getFile().getPath(), Long.toString(item.getFile().getId()), hints, activity.scope);
			}
		}
	}

	void refreshItems() {
		EntryList videos = dataSource.listEntries("/video/", new HashMap(), scope);
		items.clear();
		for (int i = 0; i < videos.size(); i++) {
			SelectableItem item = new SelectableItem();
			item.setFile((FileEntry) videos.get(i));
			items.add(item);
		}
	}
}
