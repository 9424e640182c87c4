/*
 * Handles the cancel button of the delete confirmation by cancelling the dialog, so nothing is
 * deleted.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {
    DeleteCancelListener(DeleteFileClickListener listener) {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    final DeleteFileClickListener owner;
}
