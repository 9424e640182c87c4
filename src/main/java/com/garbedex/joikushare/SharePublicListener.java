/*
 * Applies the "public" sharing value to the selected videos from the share dialog, then closes the
 * dialog, reloads the items, redraws the grid and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class SharePublicListener implements View.OnClickListener {

	final ShowShareDialogListener owner;

	private final Dialog d;

	SharePublicListener(final ShowShareDialogListener showSharePublicDialogListener, final Dialog d) {
		super();
		this.owner = showSharePublicDialogListener;
		this.d = d;
	}

	@Override
	public void onClick(final View view) {

		JoikuShareVideosActivity.setSharing(owner.activity,"public");
		d.dismiss();
		owner.activity.refreshItems();
		owner.activity.adapter.notifyDataSetChanged();
		owner.activity.selectionMode=false;
		
	}

}
