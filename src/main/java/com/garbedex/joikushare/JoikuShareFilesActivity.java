/*
 * Browses the storage provider's folders as a list of selectable rows, and can switch to a listing
 * filtered to files shared with friends. refresh, toggleSharedFiles and deleteSelected post
 * message 3 to the handler rather than loading directly. loadFolder rebuilds entries and the
 * adapter's items from provider.listEntries under the admin ShareScope. Row and button listeners
 * receive the activity and call back into it, and the static instance exposes the live screen. The
 * provider is opened in onCreate and released in onDestroy.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File browser over the "storage" provider: the owner's folders and files, with a view of the
 * files shared with friends only.
 */
public class JoikuShareFilesActivity extends Activity {

	static JoikuShareFilesActivity instance;

	Handler handler;
	Provider provider;
	ShareScope shareScope;
	/**
	 * A folder path ending in "/", starting at the root "/"; getParentPath relies on the trailing
	 * slash.
	 */
	String currentPath;
	/**
	 * When true, loadFolder adds share=friends to the listing arguments.
	 */
	boolean showingSharedFiles;
	boolean guest;
	/**
	 * Kept in the same order as the adapter's items, because loadFolder fills both in one loop.
	 */
	List<FileEntry> entries;
	TextView emptyText;
	ListView listView;
	TextView pathText;
	FileListAdapter fileAdapter;

	// The buttons that act on the selected items.
	private View deleteButton;
	private View shareButton;
	private View renameButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new FilesUpdateHandler(this, this);
		setContentView(R.layout.files);
		provider = ProviderRegistry.openProvider("storage", this);
		shareScope = new ShareScope("admin");
		currentPath = "/";
		entries = new ArrayList<FileEntry>();
		// Starts empty; loadFolder clears and refills the list that getItems returns rather than
		// handing the adapter a new one.
		fileAdapter = new FileListAdapter(this, provider, new ArrayList());

		pathText = (TextView) findViewById(R.id.files_path);
		emptyText = (TextView) findViewById(R.id.files_empty);
		listView = (ListView) findViewById(R.id.files_list);
		listView.setOnItemClickListener(new FileItemClickListener(this));
		listView.setOnItemLongClickListener(new FileLongClickListener(this));
		findViewById(R.id.files_up).setOnClickListener(new NavigateUpClickListener(this));
		findViewById(R.id.files_refresh).setOnClickListener(new FilesRefreshClickListener(this));
		findViewById(R.id.files_new_folder).setOnClickListener(new CreateFolderClickListener(this));
		findViewById(R.id.files_shared).setOnClickListener(new ToggleSharedFilesClickListener(this));
		deleteButton = findViewById(R.id.files_delete);
		deleteButton.setOnClickListener(new DeleteFileClickListener(this));
		shareButton = findViewById(R.id.files_share);
		shareButton.setOnClickListener(new ShareDialogClickListener(this));
		renameButton = findViewById(R.id.files_rename);
		renameButton.setOnClickListener(new RenameSelectedClickListener(this));
		// Posts message 3 instead of loading the root here.
		refresh();
	}

	@Override
	protected void onDestroy() {
		provider.release();
		super.onDestroy();
	}

	/** Switches between the folder view and the files shared with friends. */
	void toggleSharedFiles() {
		showingSharedFiles = !showingSharedFiles;
		// Whichever way it toggles, the view starts again at the root.
		currentPath = "/";
		handler.sendEmptyMessage(3);
	}

	void deleteSelected() {
		List items = fileAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			SelectableItem item = (SelectableItem) items.get(i);
			if (item.isSelected()) {
				// Passes the entry's path and its numeric id as a decimal string, under the admin
				// scope. Deleted rows stay in the list until the reload posted below.
				provider.deleteEntry(item.getFile().getPath(), Long.toString(item.getFile().getId()), shareScope);
			}
		}
		handler.sendEmptyMessage(3);
	}

	/** The rename dialog of one item. */
	void showRenameDialog(String name, String path, String id) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.create_new_folder_dialog);
		dialog.setTitle(name);
		EditText nameField = (EditText) dialog.findViewById(R.id.setFoldertext);
		// Each character goes through FileNameInputFilter, and names are capped at 128 characters.
		nameField.setFilters(new InputFilter[] {
			new FileNameInputFilter(this), new InputFilter.LengthFilter(128)
		});
		nameField.setText(name);
		((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(new DismissClickListener(this, dialog));
		((Button) dialog.findViewById(R.id.btnOK)).setOnClickListener(new RenameOkListener(this, nameField, path, id, dialog));
		dialog.show();
	}

	void updateSelection(int selectedCount, int hasFolderSelected) {
		// The three buttons follow only whether anything is selected, so they stay enabled whether
		// one item or many are selected.
		deleteButton.setEnabled(selectedCount > 0);
		renameButton.setEnabled(selectedCount > 0);
		shareButton.setEnabled(selectedCount > 0);
	}

	/** Fills entries and the adapter's items, in the same order, with the folder's contents. */
	void loadFolder(String path) {
		HashMap args = new HashMap();
		if (showingSharedFiles) args.put("share", "friends");
		EntryList list = provider.listEntries(path, args, shareScope);
		entries.clear();
		List items = fileAdapter.getItems();
		items.clear();
		// A null listing leaves both lists empty.
		if (list == null) return;
		// Sorted before the loop, so entries and items share the name order.
		list.sortByName();
		for (int i = 0; i < list.size(); i++) {
			SelectableItem item = new SelectableItem();
			item.setFile((FileEntry) list.get(i));
			entries.add(item.getFile());
			items.add(item);
		}
	}

	/** "/a/b/" gives "/a/", "/a/" gives "/" and "/" gives "root". */
	static String getParentPath(JoikuShareFilesActivity activity, String path) {
		// The root's parent is the marker string "root", not a path, so callers have to test for
		// it before navigating.
		if (path.equals("/")) return "root";
		// For "/a/b/" (length 5), lastIndexOf('/', 3) finds index 2 and substring(0, 3) gives
		// "/a/". For "/a/", the search from index 1 finds 0, giving "/".
		return path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
	}

	/** Moves the selected items under the share key ("friends", "public" or "admin" to unshare). */
	void shareFiles(String shareKey) {
		List<SharedItem> shared = new ArrayList<SharedItem>();
		List items = fileAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			SelectableItem item = (SelectableItem) items.get(i);
			if (item.isSelected()) {
				SharedItem s = new SharedItem();
				s.file = item.getFile();
				s.shareKey = shareKey;
				shared.add(s);
			}
		}
		// Nothing starts when no item is selected; the task receives the whole list wrapped as its
		// single argument.
		if (!shared.isEmpty()) new ShareFilesTask(this).execute(new List[] { shared });
	}

	void refresh() {
		handler.sendEmptyMessage(3);
	}
}
