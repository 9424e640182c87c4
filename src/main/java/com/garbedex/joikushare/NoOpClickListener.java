/*
 * Click listener whose onClick does nothing when a view is clicked.
 */
package com.garbedex.joikushare;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
