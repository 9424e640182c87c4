package com.garbedex.joikushare;

import android.view.View;

import java.net.InetSocketAddress;

class StartLocalClickListener implements View.OnClickListener {
	final JoikushareActivity activity;
	StartLocalClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		activity.networkTitleText.setText(new StringBuilder(String.valueOf(activity.getString(R.string.settings_webserver_start_locally_titlte))).append(": ")
				.append(System.getProperty("line.separator")).append(activity.getString(R.string.local_network_name))
				.toString());
		activity.serverAddress = "127.0.0.1";
		// createUnresolved builds the address without a name lookup.
		activity.server.start(
				InetSocketAddress.createUnresolved(activity.serverAddress,
						activity.serverPort), false);
		
		 // dismiss
		activity.networkDialog.dismiss();
	}
}
