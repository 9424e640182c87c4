/*
 * Opens a share dialog for the selected videos with three buttons wired to SharePublicListener,
 * ShareFriendsListener and UnshareListener. Each of those gets this listener, to reach the
 * activity, and the dialog, so it can dismiss it. The public choice's layout is hidden, so users
 * see only the friends and unshare choices.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class ShowShareDialogListener implements View.OnClickListener {

	final JoikuShareVideosActivity activity;

	ShowShareDialogListener(final JoikuShareVideosActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public void onClick(final View view) {
		// A new dialog is built on every click. Each one is dismissed by whichever of its buttons
		// is pressed.
		final Dialog d = new Dialog(activity);
		d.setContentView(R.layout.sharesystempublicfiles);
		d.setTitle(R.string.share_dialog_title);

		// share to public
		final Button sb = (Button) d.findViewById(R.id.addpublicButton);
		// The public button still gets a listener even though its layout is set to GONE on the
		// next line.
		final View.OnClickListener sc = new SharePublicListener(this, d);
		sb.setOnClickListener(sc);
		((LinearLayout) d.findViewById(R.id.addpubliclayout)).setVisibility(View.GONE);
		// share to friends
		final TextView fe = (TextView) d.findViewById(R.id.sharefriendstext);
		fe.setText(activity.getApplicationContext().getText(
				R.string.share_friends_videos_text));
		final Button fb = (Button) d.findViewById(R.id.sharefriendsButton);
		final View.OnClickListener fc = new ShareFriendsListener(this, d);
		fb.setOnClickListener(fc);
		// unshare
		final TextView ue = (TextView) d.findViewById(R.id.unsharetext);
		ue.setText(activity.getApplicationContext().getText(
				R.string.unshare_videos_text));
		final Button ub = (Button) d.findViewById(R.id.unshareButton);
		final View.OnClickListener uc = new UnshareListener(this, d);
		ub.setOnClickListener(uc);

		// show dialog
		d.show();

	}
}
