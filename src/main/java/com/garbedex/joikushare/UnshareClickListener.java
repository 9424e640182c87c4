/*
 * Calls the activity's shareFiles with scope "admin", closes the share dialog, then posts refresh
 * code 2 to the shared handler so the list can reload.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.os.Message;
import android.view.View;

class UnshareClickListener implements android.view.View.OnClickListener {
  
  final ShareDialogClickListener owner;
  private final Dialog dialog;
  
  UnshareClickListener(ShareDialogClickListener owner, Dialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    owner.activity.shareFiles("admin");
    dialog.dismiss();
    final Message msg = new Message();
    msg.what = 2;
    JoikuShareFilesActivity.instance.handler.sendMessage(msg);
  }

}
