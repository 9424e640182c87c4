/*
 * Passes touches on the view to the activity's gesture detector and consumes the event only when
 * the detector reports it handled.
 */
package com.garbedex.joikushare;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements View.OnTouchListener {
	final JoikushareActivity activity;
	ViewTouchListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.activity.gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return false;
	}
}
