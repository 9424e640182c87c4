package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Video grid from the "media" provider.
 */
public class JoikuShareVideosActivity extends Activity {

	static Handler handler;
	static View selectionView;

	BaseAdapter adapter;
	boolean selectionMode;

	static void setSharing(JoikuShareVideosActivity activity, String type) {
	}

	void refreshItems() {
	}
}
