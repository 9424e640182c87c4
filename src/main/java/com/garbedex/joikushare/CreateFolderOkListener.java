/*
 * Creates a folder named by the dialog's text field under the activity's current path, using the
 * activity's provider and share scope. On success it closes the dialog and asks the files screen
 * to reload. On failure it shows a short toast.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.garbedex.joikushare.core.Response;

import java.util.HashMap;

class CreateFolderOkListener implements android.view.View.OnClickListener {
    CreateFolderOkListener(CreateFolderClickListener listener, EditText textView, Dialog dialog) {
        owner = listener;
        text = textView;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        // The typed name is appended with no separator, so currentPath must already end in one;
        // for example "/docs/" plus "Music" gives "/docs/Music".
        StringBuilder path = new StringBuilder(String.valueOf(owner.activity.currentPath));
        path.append(text.getText().toString());
        HashMap metaData = new HashMap();
        metaData.put("folder", Boolean.valueOf(true));
        // The entry is created with no second argument, with metadata whose "folder" flag is true,
        // and under the activity's share scope.
        Response response = owner.activity.provider.createEntry(path.toString(), null, metaData, owner.activity.shareScope);
         if(response.isOk()){
            dialog.dismiss();
            Message m = new Message();
            // Code 2 makes FilesUpdateHandler reload the current folder, reattach the adapter and
            // recount the selection.
            m.what = 2;
            JoikuShareFilesActivity.instance.handler.sendMessage(m);
        } else {
            // On failure the dialog stays open so the name can be edited.
            android.widget.Toast.makeText(owner.activity.getApplicationContext(), R.string.failed, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    final CreateFolderClickListener owner;
    private final EditText text;
    private final Dialog dialog;
}
