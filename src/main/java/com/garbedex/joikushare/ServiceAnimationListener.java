/*
 * Keeps the service image animating in a loop: each time the animation ends, the image is switched
 * to match the server state and the same animation is started again.
 */
package com.garbedex.joikushare;

import android.view.animation.Animation;

class ServiceAnimationListener implements Animation.AnimationListener {
	final JoikushareActivity activity;
	ServiceAnimationListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// set the image depending on the server state
		if (activity.server != null && activity.server.isConnected()) {
			if (activity.serverAddress != "127.0.0.1") {
				activity.serviceImage
						.setImageResource(R.drawable.joikushare_main_service_active);
			} else {
				activity.serviceImage
						.setImageResource(R.drawable.joikushare_main_service_active_local);
			}
		} else {
			activity.serviceImage
					.setImageResource(R.drawable.joikushare_main_service);
		}
		
		activity.serviceImage.startAnimation(activity.serviceAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
