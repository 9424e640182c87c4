/*
 * Closes the activity from a stop dialog. Unless the dialog's serverState check box is checked,
 * the server's service is stopped first; the activity finishes in every case.
 */
package com.garbedex.joikushare;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

class ServerStopDialogListener implements View.OnClickListener {
	final JoikushareActivity activity;
	
    private final Dialog dialog;

    ServerStopDialogListener(JoikushareActivity activity, Dialog dialog) {
    	this.activity = activity;
        this.dialog = dialog;
    }
	
	@Override
	public void onClick(View v) {
		// Stop the server unless the check box of the dialog is checked
		CheckBox chkbox = (CheckBox) dialog.findViewById(R.id.serverState);
	    // If the dialog has no such check box, nothing is stopped.
	    if (chkbox != null) {
	    	if (!chkbox.isChecked()) {
	    		this.activity.server.stopService();
	    	} 
	    }
	    
		this.activity.finish();
	}
}
