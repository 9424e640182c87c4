/*
 * Handler for the settings activity that, on message 3, launches the system image picker over
 * external media. It tags the request with the activity's pick-image request code. Other message
 * codes do nothing beyond the base handler.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

/**
 * Activity handler that opens the image picker
 * 
 */
class SettingsHandler extends Handler {
	final JoikuShareSettingsActivity activity;

	SettingsHandler(JoikuShareSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back to the activity's onActivityResult tagged with
			// pickImageRequestCode.
			activity.startActivityForResult(photoPickerIntent,
					JoikuShareSettingsActivity.pickImageRequestCode);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
