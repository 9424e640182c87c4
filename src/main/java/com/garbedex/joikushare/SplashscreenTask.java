/*
 * Runnable that prepares storage and then routes the splash screen: to the main activity when
 * usage was accepted earlier, to the accept-usage screen otherwise, or closes with a toast when
 * external storage is not mounted. Every path ends by finishing the splash activity.
 */
package com.garbedex.joikushare;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class SplashscreenTask implements Runnable {
	final SplashscreenActivity activity;
	
	SplashscreenTask(SplashscreenActivity a){
		activity = a;
	}

	public void run() {
		// Any exception from setupStorage is caught and dropped, so routing goes on even when
		// setup fails.
		try {
			activity.setupStorage();
		} catch (Exception e) {
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// The file only exists once usage has been accepted
				FileInputStream f = activity.openFileInput(activity.usageAcceptedFile);			
				Intent intent = new Intent(activity, JoikushareActivity.class);
				activity.startActivity(intent);
				try {
					f.close();
				} catch (IOException e1) {
				}
				activity.finish();
			} catch (FileNotFoundException e) {
				// openFileInput throws FileNotFoundException when the marker file is absent, which
				// is what selects the accept-usage screen.
				Intent intent = new Intent(activity,JoikuShareAcceptUsageActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),"Can not start JoikuShare application, because of No SD CARD Mounted!", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
		
	}
}
