/*
 * On click, posts message code 3 to the settings activity's static handler and then dismisses the
 * preference's dialog, leaving the follow-up work to that handler.
 */
package com.garbedex.joikushare;

import android.os.Message;
import android.view.View;

class ChangeProfileImageClickListener implements View.OnClickListener{
	final ProfileImageDialogPreference preference;
	
	ChangeProfileImageClickListener(ProfileImageDialogPreference p) {
		preference = p;
	}
	
	public void onClick(View v) {
		Message m = new Message();
		m.what = 3;
		JoikuShareSettingsActivity.instance.handler.sendMessage(m);
		preference.getDialog().dismiss();
	}
}
