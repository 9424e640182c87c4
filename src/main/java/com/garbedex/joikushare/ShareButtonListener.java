/*
 * Opens the music share dialog using the same layout as photos. It hides the add-public section
 * and replaces the friends and unshare texts with music wording. It then attaches the public,
 * friends and admin listeners, each given this listener and the dialog so it can reach the
 * activity and dismiss the dialog.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class ShareButtonListener implements View.OnClickListener {

	final JoikuShareMusicsActivity activity;
	
	ShareButtonListener(JoikuShareMusicsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Dialog shareDialog = new Dialog(activity);
		shareDialog.setContentView(R.layout.sharesystempublicfiles);
		
		shareDialog.setTitle(R.string.share_dialog_title);
		Button addpublicButton = (Button)shareDialog.findViewById(R.id.addpublicButton);
		addpublicButton.setOnClickListener(new PublicShareClickListener(this, shareDialog));

		// The public row is hidden for music, even though its button still receives a listener
		// above.
		LinearLayout linearLayoutaddpublic = (LinearLayout)shareDialog.findViewById(R.id.addpubliclayout);
		linearLayoutaddpublic.setVisibility(View.GONE);
		
		TextView sharefriendsText = (TextView)shareDialog.findViewById(R.id.sharefriendstext);
		// The text comes from the application context's resources and replaces the layout's
		// default wording.
		sharefriendsText.setText(activity.getApplicationContext().getText(R.string.share_friends_music_text));
		Button sharefriendsButton = (Button)shareDialog.findViewById(R.id.sharefriendsButton);
		sharefriendsButton.setOnClickListener(new FriendsShareClickListener(this, shareDialog));
		
		TextView unshareText = (TextView)shareDialog.findViewById(R.id.unsharetext);
		unshareText.setText(activity.getApplicationContext().getText(R.string.unshare_music_text));
		Button unshareButton = (Button)shareDialog.findViewById(R.id.unshareButton);
		unshareButton.setOnClickListener(new AdminShareClickListener(this, shareDialog));
		
		shareDialog.show();
	}

}
