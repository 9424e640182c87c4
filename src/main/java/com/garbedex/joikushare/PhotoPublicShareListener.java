/*
 * Handles the photo share dialog's public button. It saves the selection as "public", closes the
 * dialog, rebuilds the list, refreshes the adapter and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class PhotoPublicShareListener implements View.OnClickListener {
	
	private final Dialog dialog;
	final PhotoShareButtonListener parent;
	
	PhotoPublicShareListener(PhotoShareButtonListener p, Dialog d) {
		parent = p;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.saveImage("public");
		dialog.dismiss();
		parent.activity.refreshList();
		parent.activity.adapter.notifyDataSetChanged();
		parent.activity.selectionMode = false;
	}
}
