package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Music list from the "media" provider: tap a track to play it, check tracks to share them with
 * friends or unshare them.
 */
public class JoikuShareMusicsActivity extends Activity {

	/**
	 * These are static, so they refer to the most recently created screen.
	 */
	static Handler handler;
	static View shareButton;

	List musicFiles;
	BaseAdapter adapter;
	boolean selectionMode;

	private Provider dataSource;
	private final ShareScope scope = new ShareScope("admin");
	// The adapter's rows, one SelectableItem per entry of musicFiles, in the same order
	private final ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musics);
		handler = new MusicHandler(this);
		shareButton = findViewById(R.id.musics_share_button);
		shareButton.setOnClickListener(new ShareButtonListener(this));
		findViewById(R.id.musics_close_button).setOnClickListener(new FinishClickListener(this));

		dataSource = ProviderRegistry.openProvider("media", this);
		// items are filled before the adapter is built on them.
		refreshList();
		adapter = new MusicShareAdapter(this, dataSource, items);
		ListView list = (ListView) findViewById(R.id.musics_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new MusicItemClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the provider opened in onCreate and stops the adapter's loader thread.
		dataSource.release();
		((MusicShareAdapter) adapter).loaderThread.quit();
	}

	/** Gives each checked track the share type: "friends", "admin" (unshare) or "public". */
	void saveMusic(String type) {
		for (int i = 0; i < items.size(); i++) {
			SelectableItem item = (SelectableItem) items.get(i);
			if (item.isSelected()) {
				HashMap hints = new HashMap();
				hints.put("share", type);
				// Each checked track is moved on the calling thread, and the selection is left as
				// it is.
				dataSource.moveEntry(item.getFile().getPath(), Long.toString(item.getFile().getId()), hints, scope);
			}
		}
	}

	void refreshList() {
		// Expects a non-null list. musicFiles and items stay index-aligned.
		musicFiles = dataSource.listEntries("/audio/", new HashMap(), scope);
		items.clear();
		for (int i = 0; i < musicFiles.size(); i++) {
			SelectableItem item = new SelectableItem();
			item.setFile((FileEntry) musicFiles.get(i));
			items.add(item);
		}
	}
}
