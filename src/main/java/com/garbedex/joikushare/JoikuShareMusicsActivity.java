package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Music list from the "media" provider.
 */
public class JoikuShareMusicsActivity extends Activity {

	static Handler handler;
	static View shareButton;

	List musicFiles;
	BaseAdapter adapter;
	boolean selectionMode;

	void saveMusic(String type) {
	}

	void refreshList() {
	}
}
