/*
 * Closes the create-folder dialog without creating anything; it serves as the Cancel button's
 * click listener.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    DialogDismissListener(CreateFolderClickListener createFolderClickListener, Dialog dialog) {
        owner = createFolderClickListener;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }

    final CreateFolderClickListener owner;
    private final Dialog dialog;
}
