/*
 * Applies the "admin" sharing value to the selected videos from the share dialog, then closes the
 * dialog, reloads the items, redraws the grid and leaves selection mode.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class UnshareListener implements View.OnClickListener {

	final ShowShareDialogListener owner;

	private final Dialog d;

	UnshareListener(final ShowShareDialogListener owner, final Dialog d) {
		super();
		this.owner = owner;
		this.d = d;
	}

	@Override
	public void onClick(final View view) {

		JoikuShareVideosActivity.setSharing(owner.activity,"admin");

		d.dismiss();
		owner.activity.refreshItems();
		owner.activity.adapter.notifyDataSetChanged();
		owner.activity.selectionMode=false;

	}
}
