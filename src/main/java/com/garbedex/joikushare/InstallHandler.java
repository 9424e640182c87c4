/*
 * Handles the completion message, code 60, for web app installation: the activity refreshes its
 * web apps, a short toast reports completion, and the activity is finished. Other codes do nothing
 * here.
 */
package com.garbedex.joikushare;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class InstallHandler extends Handler{
	
	final JoikuShareInstallWebAppsActivity activity;
	
	InstallHandler(JoikuShareInstallWebAppsActivity activity){
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		
			
		case 60:
			this.activity.updateWebApps();
			android.widget.Toast.makeText(activity.getApplicationContext(), R.string.web_app_installation_completed, Toast.LENGTH_SHORT).show();
			this.activity.finish();
			
			break;
		}
		super.handleMessage(msg);
	}
}
