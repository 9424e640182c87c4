/*
 * Passes every touch event to the activity's onTouchEvent, then returns false so the event is not
 * consumed and normal view handling continues.
 */
package com.garbedex.joikushare;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {
	final JoikushareActivity activity;
	MainTouchListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.onTouchEvent(event);
		return false;
	}
}
