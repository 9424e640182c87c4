/*
 * Runnable that posts an empty message with what 1000 to the photos activity's handler.
 */
package com.garbedex.joikushare;

class PhotoRefreshRunnable implements Runnable {
	
    final JoikuSharePhotosActivity activity;
	
	PhotoRefreshRunnable(JoikuSharePhotosActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1000);
	}

}
