/*
 * Refreshes the activity's web apps whenever any list item is tapped. The tapped position and row
 * id do not change what happens.
 */
package com.garbedex.joikushare;

import android.view.View;
import android.widget.AdapterView;

class InstallItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    InstallItemClickListener(JoikuShareInstallWebAppsActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView adapterview, View view, int n, long rowid) {
        activity.updateWebApps();
    }

    final JoikuShareInstallWebAppsActivity activity;
}
