/*
 * Handles the music share dialog's friends button. It saves the selection with the "friends" share
 * type, closes the dialog, rebuilds the list, refreshes the adapter and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class FriendsShareClickListener implements View.OnClickListener {
	
	final ShareButtonListener parent;
	private final Dialog dialog;
	
	FriendsShareClickListener(ShareButtonListener p, Dialog d) {
		parent = p;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.saveMusic("friends");
		dialog.dismiss();
		parent.activity.refreshList();
		
		parent.activity.adapter.notifyDataSetChanged();
		parent.activity.selectionMode = false;
	}
}
