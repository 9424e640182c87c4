/*
 * Applies UI updates for the files screen when messages arrive, choosing the work by msg.what.
 * Code 1 carries the selection count and folder-selected flag from FileListAdapter.updateCounts.
 * Code 2 reloads the current folder and recounts the selection. Code 3 reloads and clears the
 * selection. The list and the empty-state text are toggled so that only one of them is visible,
 * and the text depends on whether the shared-files view is active.
 */
package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FilesUpdateHandler extends Handler {
    /**
     * Fields are read through both references, so the two arguments must refer to the same
     * activity for the state to be consistent.
     */
    public FilesUpdateHandler(JoikuShareFilesActivity activity, JoikuShareFilesActivity filesActivity) {
        this.activity = activity;
        this.filesActivity = filesActivity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
        // arg1 is the selected count and arg2 is 1 when a folder is part of the selection, as
        // packed by updateCounts.
        case 1:
            activity.updateSelection(msg.arg1, msg.arg2);
            if (filesActivity.showingSharedFiles) {
                if (!activity.entries.isEmpty()) {
                    // The empty text and the list are never shown together.
                    filesActivity.emptyText.setVisibility(View.GONE);
                    filesActivity.listView.setVisibility(View.VISIBLE);
                } else {
                    filesActivity.emptyText.setText(R.string.no_shared_files);
                    filesActivity.emptyText.setVisibility(View.VISIBLE);
                    filesActivity.listView.setVisibility(View.GONE);
                }
            } else if (!activity.entries.isEmpty()) {
                filesActivity.emptyText.setVisibility(View.GONE);
                filesActivity.listView.setVisibility(View.VISIBLE);
            } else {
                filesActivity.emptyText.setText(R.string.empty_folder);
                filesActivity.emptyText.setVisibility(View.VISIBLE);
                filesActivity.listView.setVisibility(View.GONE);
            }
            break;

        case 2:
            filesActivity.loadFolder(activity.currentPath);
            // Only the folder view updates the path label; in the shared view the label is left as
            // it is.
            if (!filesActivity.showingSharedFiles)
                filesActivity.pathText.setText(activity.currentPath);
            filesActivity.listView.setAdapter(activity.fileAdapter);
            filesActivity.fileAdapter.notifyDataSetChanged();
            // updateCounts posts a code 1 message, so the list or empty text is switched on a
            // later pass through this handler rather than here.
            filesActivity.fileAdapter.updateCounts();
            break;

        case 3:
            filesActivity.loadFolder(activity.currentPath);
            filesActivity.listView.setAdapter(activity.fileAdapter);
            filesActivity.fileAdapter.notifyDataSetChanged();
            // Unlike code 2, the selection is reset to zero items with no folder instead of being
            // recounted from the adapter.
            filesActivity.updateSelection(0, 0);
            if(filesActivity.showingSharedFiles){
                // The shared view has no folder path, so the label is cleared.
                activity.pathText.setText("");
                if (!activity.entries.isEmpty()) {
                    filesActivity.emptyText.setVisibility(View.GONE);
                    filesActivity.listView.setVisibility(View.VISIBLE);
                } else {
                    filesActivity.emptyText.setText(R.string.no_shared_files);
                    filesActivity.emptyText.setVisibility(View.VISIBLE);
                    filesActivity.listView.setVisibility(View.GONE);
                }
            } else {
                activity.pathText.setText(activity.currentPath);
                if (!activity.entries.isEmpty()) {
                    filesActivity.emptyText.setVisibility(View.GONE);
                    filesActivity.listView.setVisibility(View.VISIBLE);
                } else {
                    filesActivity.emptyText.setText(R.string.empty_folder);
                    filesActivity.emptyText.setVisibility(View.VISIBLE);
                    filesActivity.listView.setVisibility(View.GONE);
                }
            }
            break;
        }
        // Codes not handled above skip the switch and only reach the base handler.
        super.handleMessage(msg);
    }

    final JoikuShareFilesActivity activity;
    private JoikuShareFilesActivity filesActivity;
}
