/*
 * Handles the photo share dialog's admin button. It saves the selection with the "admin" share
 * type, closes the dialog and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class PhotoAdminShareListener implements View.OnClickListener {

	final PhotoShareButtonListener parent;
	private final Dialog dialog;
	
	PhotoAdminShareListener(PhotoShareButtonListener p, Dialog d) {
		parent = p;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.saveImage("admin");
		dialog.dismiss();
		parent.activity.selectionMode = false;
	}

}
