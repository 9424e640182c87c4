/*
 * Key listener that asks the input method service to hide the soft keyboard of the stored edit
 * text's window when Enter is pressed, and consumes that key press.
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the keyboard if the user hits enter on the given edit text.
 * 
 */
class HideKeyboardOnEnterListener implements View.OnKeyListener {

	private final Activity activity;
	private final EditText editText;

	HideKeyboardOnEnterListener(Activity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter is handled, so the hide request runs once per press
		// rather than for both the down and up events.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			InputMethodManager imm = (InputMethodManager) activity
					.getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// The edit text's window token tells the input method which window's keyboard to hide;
			// flag 0 requests no special behaviour.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// Returning true consumes Enter so the view does not also act on it; other keys and
			// key-up events return false and are processed normally.
			return true;
		}
		return false;
	}
}
