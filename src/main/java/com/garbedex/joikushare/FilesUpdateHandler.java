package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;

/**
 * Updates the file list on the UI thread: 1 = selection counts (arg1 count, arg2 folder flag), 2 =
 * reload folder, 3 = reload and clear the selection.
 */
class FilesUpdateHandler extends Handler {
    public FilesUpdateHandler(JoikuShareFilesActivity activity, JoikuShareFilesActivity filesActivity) {
        this.activity = activity;
        this.filesActivity = filesActivity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 1: // '\001'
            activity.updateSelection(msg.arg1, msg.arg2);
            if (filesActivity.showingSharedFiles) {
                if (!activity.entries.isEmpty()) {
                    // 8 is View.GONE and 0 is View.VISIBLE; the empty text and the list are never
                    // shown together.
                    filesActivity.emptyText.setVisibility(8);
                    filesActivity.listView.setVisibility(0);
                } else {
                    filesActivity.emptyText.setText(R.string.no_shared_files);
                    filesActivity.emptyText.setVisibility(0);
                    filesActivity.listView.setVisibility(8);
                }
            } else if (!activity.entries.isEmpty()) {
                filesActivity.emptyText.setVisibility(8);
                filesActivity.listView.setVisibility(0);
            } else {
                filesActivity.emptyText.setText(R.string.empty_folder);
                filesActivity.emptyText.setVisibility(0);
                filesActivity.listView.setVisibility(8);
            }
            break;

        case 2: // '\002'
            // The list is reloaded before the adapter is set, so the adapter notifies the new
            // contents.
            filesActivity.loadFolder(activity.currentPath);
            if (!filesActivity.showingSharedFiles)
                filesActivity.pathText.setText(activity.currentPath);
            filesActivity.listView.setAdapter(activity.fileAdapter);
            filesActivity.fileAdapter.notifyDataSetChanged();
            // updateCounts posts a message 1, so the empty-view check runs after this reload.
            filesActivity.fileAdapter.updateCounts();
            break;

        case 3: // '\003'
            filesActivity.loadFolder(activity.currentPath);
            filesActivity.listView.setAdapter(activity.fileAdapter);
            filesActivity.fileAdapter.notifyDataSetChanged();
            filesActivity.updateSelection(0, 0);
            if(filesActivity.showingSharedFiles){
                // The shared files view has no folder path, so the path text is cleared.
                activity.pathText.setText("");
                if (!activity.entries.isEmpty()) {
                    filesActivity.emptyText.setVisibility(8);
                    filesActivity.listView.setVisibility(0);
                } else {
                    filesActivity.emptyText.setText(R.string.no_shared_files);
                    filesActivity.emptyText.setVisibility(0);
                    filesActivity.listView.setVisibility(8);
                }
            } else {
                activity.pathText.setText(activity.currentPath);
                if (!activity.entries.isEmpty()) {
                    filesActivity.emptyText.setVisibility(8);
                    filesActivity.listView.setVisibility(0);
                } else {
                    filesActivity.emptyText.setText(R.string.empty_folder);
                    filesActivity.emptyText.setVisibility(0);
                    filesActivity.listView.setVisibility(8);
                }
            }
            break;
        }
        super.handleMessage(msg);
    }

    final JoikuShareFilesActivity activity;
    private JoikuShareFilesActivity filesActivity;
}
