package com.garbedex.joikushare;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 * 
 */
class NoOpDialogCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Lets the dialog close with no further action.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
