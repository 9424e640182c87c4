/*
 * Turns horizontal flings into tab changes on the activity, using only the x distance between the
 * fling's start and end events.
 */
package com.garbedex.joikushare;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final JoikushareActivity activity;
	FlingGestureListener(JoikushareActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		// A start at x=300 and an end at x=150 gives 150 > 100, so the next tab is shown; moves of
		// 100 or less return false.
		if(e1.getX()-e2.getX() > 100) {
			// Right to left
			this.activity.showNextTab();
			return true;
		}  else if(e2.getX()-e1.getX() > 100) {
			// Left to right
			this.activity.showPreviousTab();
			return true;
		} else {
			return false;
		}
		
	}

}
