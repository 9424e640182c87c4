package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.Provider;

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

	void refresh() {
	}

	void loadFiles() {
	}

	void updateItems() {
	}
}
