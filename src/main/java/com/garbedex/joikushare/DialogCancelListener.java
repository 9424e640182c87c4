/*
 * Cancels the dialog it was built with when the view is clicked, so the dialog's cancel handling
 * runs rather than a plain dismiss.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final JoikushareActivity activity;
	
    private final Dialog dialog;

    DialogCancelListener(JoikushareActivity activity, Dialog dialog) {
    	this.activity = activity;
        this.dialog = dialog;
    }
    
	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
