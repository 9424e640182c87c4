/*
 * Share button handler for photos whose behaviour depends on the activity's mode. In "normal" mode
 * it builds the share dialog and wires its public, friends and unshare buttons to the photo share
 * listeners. Each listener gets this object and the dialog, so it can reach the activity and
 * dismiss the dialog. In "public" mode it saves the selection as public directly, without a
 * dialog.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

class PhotoShareButtonListener implements View.OnClickListener {
	
	final JoikuSharePhotosActivity activity;
	
	PhotoShareButtonListener(JoikuSharePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any mode other than these two does nothing.
		if (activity.mode.equals("normal")) {
			final Dialog shareDialog = new Dialog(activity);
			shareDialog.setContentView(R.layout.sharesystempublicfiles);
			
			shareDialog.setTitle(R.string.share_dialog_title);
			Button addpublicButton = (Button)shareDialog.findViewById(R.id.addpublicButton);
			addpublicButton.setOnClickListener(new PhotoPublicShareListener(this, shareDialog));
	
			Button sharefriendsButton = (Button)shareDialog.findViewById(R.id.sharefriendsButton);
			sharefriendsButton.setOnClickListener(new PhotoFriendsShareListener(this, shareDialog));
			
			Button unshareButton = (Button)shareDialog.findViewById(R.id.unshareButton);
			unshareButton.setOnClickListener(new PhotoAdminShareListener(this, shareDialog));
			
			shareDialog.show();
		} else if (activity.mode.equals("public")) {
			activity.saveImage("public");
		}
	}

}
