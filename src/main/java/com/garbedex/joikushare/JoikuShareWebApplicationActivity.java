package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbedex.joikushare.database2.WebAppRecord;

/**
 * Shows the selected web app, served by the running server, on its start page.
 */
public class JoikuShareWebApplicationActivity extends Activity {

	static WebAppRecord selectedApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webapplication);
		setTitle(selectedApp.getName());
		WebView view = (WebView) findViewById(R.id.webapplication_view);
		view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		view.setWebViewClient(new WebViewClient());
		JoikushareActivity home = JoikushareActivity.instance;
		view.loadUrl("http://" + home.serverAddress + ":" + home.serverPort + "/webapps/"
				+ selectedApp.getDirectory() + "/" + selectedApp.getStartPage());
	}
}
