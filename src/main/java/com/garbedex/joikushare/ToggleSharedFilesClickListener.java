package com.garbedex.joikushare;

import android.view.View;

/**
 * Switches the files screen between the folder view and the files shared with friends.
 */
class ToggleSharedFilesClickListener implements android.view.View.OnClickListener {
    ToggleSharedFilesClickListener(JoikuShareFilesActivity activity) {
        this.activity = activity;
    }

    /**
     * Each click flips the mode. The current mode is kept in the activity, not here.
     */
    public void onClick(View view) {
        activity.toggleSharedFiles();
    }

    final JoikuShareFilesActivity activity;
}
