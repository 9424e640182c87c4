/*
 * Runnable that, when run, posts an empty message with code 1000 to the public photos activity's
 * handler.
 */
package com.garbedex.joikushare;

/**
 * Message runnable
 * 
 */
class MessageRunnable implements Runnable {
	final JoikuSharePublicPhotosActivity activity;

	MessageRunnable(JoikuSharePublicPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1000);
	}
}
