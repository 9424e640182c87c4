/*
 * Runnable that, when run, sends an empty message with what 1000 to the videos activity's static
 * handler.
 */
package com.garbedex.joikushare;

class PostMessageRunnable implements Runnable {

	final JoikuShareVideosActivity activity;

	PostMessageRunnable(final JoikuShareVideosActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public void run() {
		JoikuShareVideosActivity.handler.sendEmptyMessage(1000);
	}
}
