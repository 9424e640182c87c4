/*
 * Key listener that hides the soft keyboard of the given text field when Enter is pressed.
 */
package com.garbedex.joikushare;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class EnterKeyListener implements View.OnKeyListener {
	final JoikuShareAcceptUsageActivity activity;
	private final EditText text;
	
	EnterKeyListener(JoikuShareAcceptUsageActivity a, EditText editText) {
		activity = a;
		text = editText;
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter is handled, and returning true consumes it so the field's own
		// Enter handling is skipped; other keys and the key-up return false and pass through.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
