/*
 * Closes the given dialog on each click; the activity reference is stored, but a click does
 * nothing except dismiss the dialog.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  private final Dialog dialog;
  
  DismissClickListener(JoikuShareFilesActivity activity, Dialog dialog){
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(final View v) {
    dialog.dismiss();
  }

}
