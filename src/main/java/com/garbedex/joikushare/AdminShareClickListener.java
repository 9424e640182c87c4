/*
 * Handles the music share dialog's admin button. It saves the selection with the "admin" share
 * type, closes the dialog, rebuilds the list, refreshes the adapter and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class AdminShareClickListener implements View.OnClickListener {

	final ShareButtonListener parent;
	private final Dialog dialog;
	
	AdminShareClickListener(ShareButtonListener p, Dialog d) {
		parent = p;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.saveMusic("admin");
		dialog.dismiss();
		parent.activity.refreshList();
		parent.activity.adapter.notifyDataSetChanged();
		parent.activity.selectionMode = false;
	}

}
