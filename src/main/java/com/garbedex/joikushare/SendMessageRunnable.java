/*
 * When run, sends an empty message with code 1000 to the activity's handler.
 */
package com.garbedex.joikushare;

class SendMessageRunnable implements Runnable {
  
  final JoikuShareFilesActivity activity;
  
  SendMessageRunnable(JoikuShareFilesActivity activity){
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.handler.sendEmptyMessage(1000);
  }

}
