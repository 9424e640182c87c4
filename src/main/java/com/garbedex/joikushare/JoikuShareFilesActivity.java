package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;

import java.util.List;

/**
 * File browser over the "storage" provider.
 */
public class JoikuShareFilesActivity extends Activity {

	static JoikuShareFilesActivity instance;

	Handler handler;
	Provider provider;
	ShareScope shareScope;
	String currentPath;
	boolean showingSharedFiles;
	boolean guest;
	List<FileEntry> entries;
	TextView emptyText;
	ListView listView;
	TextView pathText;
	FileListAdapter fileAdapter;

	void onActionButtonClick() {
	}

	void deleteSelected() {
	}

	void showActionDialog(String name, String path, String id) {
	}

	void updateSelection(int selectedCount, int hasFolderSelected) {
	}

	void loadFolder(String path) {
	}

	static String getParentPath(JoikuShareFilesActivity activity, String path) {
		return "root";
	}

	void shareFiles(String shareKey) {
	}

	void refresh() {
	}
}
