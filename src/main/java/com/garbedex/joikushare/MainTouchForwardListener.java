/*
 * Forwards each touch on the view to the activity's onTouchEvent and returns false, so the view
 * still handles the touch itself.
 */
package com.garbedex.joikushare;

import android.view.MotionEvent;
import android.view.View;

class MainTouchForwardListener implements View.OnTouchListener {
	final JoikushareActivity activity;
	MainTouchForwardListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		activity.onTouchEvent(event);
		return false;
	}
}
