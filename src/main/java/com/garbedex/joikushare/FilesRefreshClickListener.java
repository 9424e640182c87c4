/*
 * Reloads the file list by passing each click to the activity's refresh method.
 */
package com.garbedex.joikushare;

import android.view.View;

class FilesRefreshClickListener implements View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  
  FilesRefreshClickListener(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) {
    activity.refresh();
  }

}
