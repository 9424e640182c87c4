package com.garbedex.joikushare;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

// A Handler allows you to send and process Message and Runnable objects 
// associated with a thread's MessageQueue. 
// Each Handler instance is associated with a single thread and that thread's message queue. 
// When you create a new Handler, it is bound to the thread / message queue of the thread 
// that is creating it -- from that point on, it will deliver messages and runnables to that 
// message queue and execute them as they come out of the message queue.
class MainActivityHandler extends Handler {
	/**
	 * Handles messages for the main activity; every message, known or not, ends in refreshView.
	 */
	final JoikushareActivity activity;
	MainActivityHandler(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 14: remove row arg1, refresh both adapters, then tell the details screen (message 1) to
		// close.
		case 14:
			int appId = msg.arg1;
			this.activity.removeRow(appId);
			this.activity.webAppAdapter.notifyDataSetChanged();
			this.activity.webAppListAdapter.notifyDataSetChanged();
			
			// notify web applications details view
			Message webAppMessage = new Message();
	        webAppMessage.what = 1;
	        // The details activity must have a live instance here.
	        JoikuShareWebApplicationDetailsActivity.instance.handler.sendMessage(webAppMessage);
			
			// invalidateOptionsMenu exists only from API 11.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.activity.invalidateOptionsMenu();
			}
			break;
		
		// 15: the details screen's new status: arg1 is the app id, arg2 1 for enabled or 0.
		case 15:
			int webAppId = msg.arg1;
			int status = msg.arg2;
			
			this.activity.setWebAppStatus(webAppId, status);
			this.activity.webAppAdapter.notifyDataSetChanged();
			this.activity.webAppListAdapter.notifyDataSetChanged();
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.activity.invalidateOptionsMenu();
			}
		    break;
		    
		// 16: installs the package named in the "app_package_name" extra, then sends 60 to the
		// install screen, whose instance must exist.
		case 16:
			String packageName = msg.getData().get("app_package_name").toString();
			this.activity.installWebApp(packageName);
			this.activity.webAppAdapter.notifyDataSetChanged();
			this.activity.webAppListAdapter.notifyDataSetChanged();

			Message installCompletedMessage = new Message();
			installCompletedMessage.what = 60;
			JoikuShareInstallWebAppsActivity.instance.handler.sendMessage(installCompletedMessage);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				   this.activity.invalidateOptionsMenu();
			}
		    break;
		// 17: stops the server only if a stop was requested, then clears the request so it runs
		// once.
		case 17:
			if (this.activity.stopRequested) {
				this.activity.server.stopService();
				this.activity.server.disconnect();
				this.activity.stopRequested = false;
			}
			break;
		// 18 shows the first tab, 19 the second, 20 the third; all leave selection mode and set
		// currentTab.
		case 18:
			this.activity.firstTabView.setVisibility(View.VISIBLE);
			this.activity.secondTabView.setVisibility(View.GONE);
			this.activity.thirdTabView.setVisibility(View.GONE);
			// The tab buttons may not yet exist; the check covers only view 0.
			if (this.activity.tabBar.findViewById(0) != null) {
				this.activity.tabBar.findViewById(0).setBackgroundResource(R.drawable.tab_gradientboxselected);
				this.activity.tabBar.findViewById(1).setBackgroundResource(R.drawable.tab_gradientboxunselect);
				this.activity.tabBar.findViewById(2).setBackgroundResource(R.drawable.tab_gradientboxunselect);
			}
			this.activity.selectionMode = false;
			this.activity.currentTab = 0;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				   this.activity.invalidateOptionsMenu();
			}

			break;
		case 19:
			this.activity.firstTabView.setVisibility(View.GONE);
			this.activity.secondTabView.setVisibility(View.VISIBLE);
			this.activity.thirdTabView.setVisibility(View.GONE);
			if (this.activity.tabBar.findViewById(0) != null) {
				this.activity.tabBar.findViewById(0).setBackgroundResource(R.drawable.tab_gradientboxunselect);
				this.activity.tabBar.findViewById(1).setBackgroundResource(R.drawable.tab_gradientboxselected);
				this.activity.tabBar.findViewById(2).setBackgroundResource(R.drawable.tab_gradientboxunselect);
			}
			this.activity.selectionMode = false;
			this.activity.secondTabAdapter.notifyDataSetChanged();
			this.activity.currentTab = 1;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				   this.activity.invalidateOptionsMenu();
			}
			break;
		case 20:
			this.activity.firstTabView.setVisibility(View.GONE);
			this.activity.secondTabView.setVisibility(View.GONE);
			this.activity.thirdTabView.setVisibility(View.VISIBLE);
			if (this.activity.tabBar.findViewById(0) != null) {
				this.activity.tabBar.findViewById(0).setBackgroundResource(R.drawable.tab_gradientboxunselect);
				this.activity.tabBar.findViewById(1).setBackgroundResource(R.drawable.tab_gradientboxunselect);
				this.activity.tabBar.findViewById(2).setBackgroundResource(R.drawable.tab_gradientboxselected);
			}
			this.activity.selectionMode = false;
			this.activity.webAppAdapter.notifyDataSetChanged();
			this.activity.currentTab = 2;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				   this.activity.invalidateOptionsMenu();
			}
			break;
		}
		
		
		this.activity.refreshView();
		
		super.handleMessage(msg);
	}
}
