/*
 * Runnable that posts an empty message with what 1000 to the music activity's static handler.
 */
package com.garbedex.joikushare;

class MusicRefreshRunnable implements Runnable {
	
    final JoikuShareMusicsActivity activity;
	
	MusicRefreshRunnable(JoikuShareMusicsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		JoikuShareMusicsActivity.handler.sendEmptyMessage(1000);
	}

}
