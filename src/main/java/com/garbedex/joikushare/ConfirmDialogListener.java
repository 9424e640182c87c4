/*
 * Handles a confirmation dialog's buttons: the positive button calls the activity's onConfirmed,
 * while the negative button or any other button does nothing.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final JoikushareActivity activity;
	ConfirmDialogListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
        case DialogInterface.BUTTON_POSITIVE:
        	this.activity.onConfirmed();
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            //No button clicked
            break;
        }
    }
}
