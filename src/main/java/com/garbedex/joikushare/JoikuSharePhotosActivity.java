package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Photo grid from the "media" provider; mode "normal", or "public" to add photos to the public set.
 */
public class JoikuSharePhotosActivity extends Activity {

	static JoikuSharePhotosActivity instance;

	Handler handler;
	String mode = "normal";
	boolean selectionMode;
	View shareButton;
	BaseAdapter adapter;
	List photoFiles;

	void saveImage(String shareType) {
	}

	void refreshList() {
	}
}
