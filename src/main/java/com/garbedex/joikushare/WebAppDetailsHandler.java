package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// A Handler allows you to send and process Message and Runnable objects 
// associated with a thread's MessageQueue. 
// Each Handler instance is associated with a single thread and that thread's message queue. 
// When you create a new Handler, it is bound to the thread / message queue of the thread 
// that is creating it -- from that point on, it will deliver messages and runnables to that 
// message queue and execute them as they come out of the message queue.
class WebAppDetailsHandler extends Handler {
	/**
	 * Handler for the details screen; runs on the thread that created it.
	 */
	final JoikuShareWebApplicationDetailsActivity activity;
	WebAppDetailsHandler(JoikuShareWebApplicationDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Message 1 is sent by the main activity after a row is removed; the screen shows a toast
		// and closes.
		switch (msg.what) {
		case 1:
			Toast.makeText(activity.getApplicationContext(), R.string.web_app_delete_completed, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		}
		super.handleMessage(msg);
	}
}
