package com.garbedex.joikushare;

import android.os.Message;
import android.view.View;

import java.io.File;

/**
 * Deletes the app folder, then asks the main activity to drop the row.
 */
class DeleteClickListener implements View.OnClickListener {
	final JoikuShareWebApplicationDetailsActivity activity;
    private final String appIdText;
    DeleteClickListener(JoikuShareWebApplicationDetailsActivity activity, String appIdText) {
    	this.activity = activity;
    	this.appIdText = appIdText;
    }
    
	@Override
	public void onClick(View v) {
		File dir = new File(this.activity.appFolderPath);
		
		this.activity.deleteRecursive(dir);
		
		// appIdText must hold an integer, or this throws before the message is sent.
		int appId = Integer.parseInt(this.appIdText);
		Message message = new Message();
        // Message 14 is handled by the main activity handler, which removes the web app with id arg1.
        message.what = 14;
        message.arg1 = appId;
        JoikushareActivity.instance.handler.sendMessage(message);
		
    	// Disabled so the folder is not deleted twice.
    	this.activity.uninstallButton.setEnabled(false);
	}
}
