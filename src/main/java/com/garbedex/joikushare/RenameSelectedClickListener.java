package com.garbedex.joikushare;

import android.view.View;

import java.util.List;

/**
 * Opens one rename dialog for each selected item, so several selected items mean several dialogs
 * open at once.
 */
class RenameSelectedClickListener implements View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  
  RenameSelectedClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) { 
    List<SelectableItem> items = activity.fileAdapter.getItems();
    // Name, path and id are read per item. If nothing is selected, no dialog opens.
    for(SelectableItem item : items){
      // The id is passed as a decimal string.
      if(item.isSelected()) activity.showRenameDialog(item.getFile().getName(), item.getFile().getPath(), Long.toString(item.getFile().getId()));
    }
  }
}
