package com.garbedex.joikushare;

import android.view.View;

import java.util.List;

/**
 * Opens one action dialog for each selected item, so several selected items mean several dialogs
 * open at once.
 */
class ShareSelectedClickListener implements View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  
  ShareSelectedClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) { 
    List<SelectableItem> items = activity.fileAdapter.getItems();
    for(SelectableItem item : items){
      if(item.isSelected()) activity.showActionDialog(item.getFile().getName(), item.getFile().getPath(), Long.toString(item.getFile().getId()));
    }
  }
}
