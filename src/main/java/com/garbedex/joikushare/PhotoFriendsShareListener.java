/*
 * Handles the photo share dialog's friends button. It saves the selection with the "friends" share
 * type, closes the dialog and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class PhotoFriendsShareListener implements View.OnClickListener {
	
	final PhotoShareButtonListener parent;
	private final Dialog dialog;
	
	PhotoFriendsShareListener(PhotoShareButtonListener p, Dialog d) {
		parent = p;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.saveImage("friends");
		dialog.dismiss();
		parent.activity.selectionMode = false;
	}
}
