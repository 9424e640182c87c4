package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Handler;

/**
 * Lists the web-app packages that can be installed.
 */
public class JoikuShareInstallWebAppsActivity extends Activity {

	static JoikuShareInstallWebAppsActivity instance;

	Handler handler;

	void updateWebApps() {
	}
}
