/*
 * Handles the rename dialog's OK button and keeps the path, id and dialog it was built for.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the typed name to the provider as the "name" parameter of moveEntry for the given path and
 * id, so the entry is renamed.
 */
class RenameOkListener implements android.view.View.OnClickListener {
  
  final JoikuShareFilesActivity activity;
  private final EditText nameField;
  private final String path;
  private final String id;
  private final Dialog dialog;
  
  RenameOkListener(JoikuShareFilesActivity activity, EditText nameField, String path, String id, Dialog dialog) {
    this.activity = activity;
    this.nameField = nameField;
    this.path = path;
    this.id = id;
    this.dialog = dialog;
  }

  @Override
  public void onClick(final View v) {
    Map<String, String> params = new HashMap<String, String>();
    // The field text is sent as typed, with no trimming or empty check here.
    params.put("name", nameField.getText().toString());
    // The provider call runs on the click thread, and its result decides whether the dialog
    // closes.
    if(activity.provider.moveEntry(path, id, params, activity.shareScope).isOk()){
      dialog.dismiss();
      // After a successful rename, refresh code 2 goes to the shared handler, as the share and
      // navigate paths also do.
      final Message msg = new Message();
      msg.what = 2;
      JoikuShareFilesActivity.instance.handler.sendMessage(msg);
    }else{
      // On failure the dialog stays open with its text, so the user can retry.
      Toast.makeText(activity.getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
    }
  }

}
