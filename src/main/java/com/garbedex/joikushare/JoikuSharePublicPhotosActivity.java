/*
 * Shows the public provider's root listing as a grid of selectable photos. onCreate opens the
 * provider, keeps an admin scope, and posts message 3 so the first load goes through the handler.
 * refresh replaces files and rebuilds items, and loadFiles does the same and then notifies the
 * adapter. items is the list the adapter was given, so it is refilled in place, and every reload
 * drops the selection. The provider is released in onDestroy.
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

/**
 * The published photos of the "public" provider.
 */
public class JoikuSharePublicPhotosActivity extends Activity {

	static JoikuSharePublicPhotosActivity instance;

	Handler handler;
	boolean needsReload;
	BaseAdapter adapter;
	EntryList files;
	Provider fileSystem;
	ShareScope shareScope;
	View selectionPanel;

	// The adapter's items, one SelectableItem for each entry of files, in the same order
	private final ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new PublicPhotosHandler(this, this);
		setContentView(R.layout.public_photos);
		fileSystem = ProviderRegistry.openProvider("public", this);
		shareScope = new ShareScope("admin");

		GridView grid = (GridView) findViewById(R.id.public_photos_grid);
		// Built over the still-empty items; rows appear only after the first load.
		adapter = new PublicPhotoAdapter(this, fileSystem, items);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new PublicPhotoItemClickListener(this));
		selectionPanel = findViewById(R.id.public_photos_selection);
		findViewById(R.id.public_photos_remove_button).setOnClickListener(new RemovePublicPhotosClickListener(this));
		findViewById(R.id.public_photos_add_button).setOnClickListener(new OpenPhotosClickListener(this));
		findViewById(R.id.public_photos_refresh_button).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.public_photos_close_button).setOnClickListener(new PublicPhotosFinishClickListener(this));
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fileSystem.release();
	}

	/** Lists the public collection again; the caller tells the adapter. */
	void refresh() {
		// Lists the root with null as the arguments map.
		files = fileSystem.listEntries("/", null, shareScope);
		updateItems();
	}

	void loadFiles() {
		// refresh alone would leave the grid drawing the old rows until notifyDataSetChanged.
		refresh();
		adapter.notifyDataSetChanged();
	}

	/** One unselected item for each file. */
	void updateItems() {
		items.clear();
		// files must already be set, because refresh assigns it before calling this.
		for (int i = 0; i < files.size(); i++) {
			SelectableItem item = new SelectableItem();
			item.setFile((FileEntry) files.get(i));
			items.add(item);
		}
	}
}
