/*
 * Handles the Yes button of the delete confirmation by asking the activity, reached through the
 * owning listener, to delete the selected entries.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    DeleteConfirmListener(DeleteFileClickListener listener) {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.activity.deleteSelected();
    }

    final DeleteFileClickListener owner;
}
