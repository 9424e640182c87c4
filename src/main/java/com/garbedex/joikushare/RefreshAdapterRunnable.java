/*
 * Tells the activity's file adapter that its data changed, as a Runnable that can be posted or
 * queued.
 */
package com.garbedex.joikushare;

class RefreshAdapterRunnable implements Runnable {
  
  final JoikuShareFilesActivity activity;
  
  RefreshAdapterRunnable(JoikuShareFilesActivity activity){
    this.activity = activity;
  }
  
  @Override
  public void run() {
    activity.fileAdapter.notifyDataSetChanged();
  }

}
