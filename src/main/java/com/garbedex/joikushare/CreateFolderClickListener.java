/*
 * Opens a dialog for naming a new folder when its view is clicked. The name field drops disallowed
 * characters through FolderNameFilter and is capped at 128 characters. Cancel closes the dialog,
 * and OK passes the field and dialog to CreateFolderOkListener, which reads the activity held
 * here.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

class CreateFolderClickListener implements android.view.View.OnClickListener {
    CreateFolderClickListener(JoikuShareFilesActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.create_new_folder_dialog);
        dialog.setTitle(R.string.add_folder_title);
        FolderNameFilter folderNameFilter = new FolderNameFilter(this);
        android.widget.EditText editText = (android.widget.EditText) dialog.findViewById(R.id.setFoldertext);
        // The filters run in array order, so characters are dropped first and only those that
        // remain count toward the 128 limit.
        editText.setFilters(new android.text.InputFilter[] {
            folderNameFilter, new android.text.InputFilter.LengthFilter(128)
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new DialogDismissListener(this, dialog));
        Button okButton = (Button) dialog.findViewById(R.id.btnOK);
        // The dialog is handed to the OK listener so it can stay open when creation fails and be
        // dismissed only on success.
        okButton.setOnClickListener(new CreateFolderOkListener(this, editText, dialog));
        dialog.show();
    }

    final JoikuShareFilesActivity activity;
}
