package com.garbedex.joikushare;

import android.view.View;

/**
 * Passes a button click on to the activity's action handler.
 */
class ActivityClickListener implements android.view.View.OnClickListener {
    ActivityClickListener(JoikuShareFilesActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.onActionButtonClick();
    }

    final JoikuShareFilesActivity activity;
}
