package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Photo grid from the "media" provider; mode "normal", or "public" to add photos to the public set.
 */
public class JoikuSharePhotosActivity extends Activity {

	static JoikuSharePhotosActivity instance;

	Handler handler;
	/**
	 * Replaced only when the starting intent carries a non-null "type" extra.
	 */
	String mode = "normal";
	boolean selectionMode;
	View shareButton;
	BaseAdapter adapter;
	List photoFiles;

	private Provider provider;
	// The adapter's items, one SelectableItem for each entry of photoFiles, in the same order
	private final ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new PhotoHandler(this, this);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("type") != null) {
			mode = extras.getString("type");
		}
		setContentView(R.layout.photos);
		provider = ProviderRegistry.openProvider("media", this);
		// items are filled before the adapter is built on them.
		refreshList();

		GridView grid = (GridView) findViewById(R.id.photos_grid);
		adapter = new PhotoGridAdapter(this, provider, items);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new PhotoItemClickListener(this));
		shareButton = findViewById(R.id.photos_share_button);
		shareButton.setOnClickListener(new PhotoShareButtonListener(this));
		findViewById(R.id.photos_close_button).setOnClickListener(new PhotoFinishClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the provider and stops the adapter's loader thread.
		provider.release();
		((PhotoGridAdapter) adapter).loader.quit();
	}

	/** Shares the checked photos as the given type ("public", "friends" or "admin") in the background. */
	void saveImage(String shareType) {
		ArrayList shareItems = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			SelectableItem item = (SelectableItem) items.get(i);
			if (item.isSelected()) {
				ShareItem shareItem = new ShareItem();
				shareItem.photo = item.getFile();
				shareItem.shareType = shareType;
				shareItems.add(shareItem);
			}
		}
		// The task starts even when nothing is checked, with an empty list.
		new ShareTask(this).execute(new List[] { shareItems });
	}

	/** Lists the images again, with their share state, and clears the selection. */
	void refreshList() {
		// Expects a non-null list. The new items are all unselected, which is what clears the
		// selection.
		photoFiles = provider.listEntries("/images/", new HashMap(), new ShareScope("admin"));
		items.clear();
		for (int i = 0; i < photoFiles.size(); i++) {
			SelectableItem item = new SelectableItem();
			item.setFile((FileEntry) photoFiles.get(i));
			items.add(item);
		}
	}
}
