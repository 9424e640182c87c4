package com.garbedex.joikushare;

import android.app.Activity;

import com.garbedex.joikushare.database2.WebAppRecord;

/**
 * Shows the selected web app, served by the running server, on its start page.
 */
public class JoikuShareWebApplicationActivity extends Activity {

	static WebAppRecord selectedApp;
}
