/*
 * Asks for confirmation before deleting the selected entries. Yes goes to DeleteConfirmListener
 * and Cancel goes to DeleteCancelListener.
 */
package com.garbedex.joikushare;

import android.app.AlertDialog;
import android.view.View;

class DeleteFileClickListener implements View.OnClickListener {
    DeleteFileClickListener(JoikuShareFilesActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Deleting is offered only in the folder view; in the shared-files view a click does
        // nothing.
        if (!activity.showingSharedFiles) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.delete_file_title);
            b.setIcon(android.R.drawable.ic_menu_delete);
            b.setMessage(R.string.delete_file_message);
            // Back cannot dismiss the dialog, so one of the two buttons must be chosen.
            b.setCancelable(false);
            b.setPositiveButton(R.string.yes_button_text, new DeleteConfirmListener(this));
            b.setNegativeButton(R.string.cancel_button, new DeleteCancelListener(this));
            b.show();
        }
    }
    
    final JoikuShareFilesActivity activity;
}
