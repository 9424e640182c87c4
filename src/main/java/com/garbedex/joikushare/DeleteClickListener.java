package com.garbedex.joikushare;

import android.os.Message;
import android.view.View;

import java.io.File;

/**
 * Deletes the app folder, then asks the main activity to drop the row.
 */
class DeleteClickListener implements View.OnClickListener {
	final JoikuShareWebApplicationDetailsActivity activity;
    private final String indexText;
    DeleteClickListener(JoikuShareWebApplicationDetailsActivity activity, String indexText) {
    	this.activity = activity;
    	this.indexText = indexText;
    }
    
	@Override
	public void onClick(View v) {
		File dir = new File(this.activity.appFolderPath);
		
		this.activity.deleteRecursive(dir);
		
		// indexText must hold an integer, or this throws before the message is sent.
		int index = Integer.parseInt(this.indexText);
		Message message = new Message();
        // Message 14 is handled by the main activity handler, which removes row arg1.
        message.what = 14;
        message.arg1 = index;
        JoikushareActivity.instance.handler.sendMessage(message);
		
    	// Disabled so the folder is not deleted twice.
    	this.activity.uninstallButton.setEnabled(false);
	}
}
