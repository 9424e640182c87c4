package com.garbedex.joikushare;

import android.view.View;
import android.widget.AdapterView;

import com.garbedex.joikushare.core.FileEntry;

/**
 * Opens the rename dialog for the entry that was long-pressed.
 */
class FileLongClickListener implements AdapterView.OnItemLongClickListener {
  
  final JoikuShareFilesActivity activity;
  
  FileLongClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // entries must not be null here, unlike in the single-click listener.
    final FileEntry tempEntry = activity.entries.get(position);
    activity.showRenameDialog(tempEntry.getName(), tempEntry.getPath(), Long.toString(tempEntry.getId()));
    // Consumed, so no normal click follows the long press.
    return true;
  }

}
