/*
 * Dialog button listener that keeps a reference to the accept-usage activity, while its click
 * handler takes no action at all.
 */
package com.garbedex.joikushare;

import android.content.DialogInterface;

class AcceptUsageDialogCancelListener implements DialogInterface.OnClickListener {
	final JoikuShareAcceptUsageActivity activity;
	
	AcceptUsageDialogCancelListener(JoikuShareAcceptUsageActivity a) {
		activity = a;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
