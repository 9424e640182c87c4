package com.garbedex.joikushare;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.net.InetSocketAddress;

class ServerListItemClickListener implements AdapterView.OnItemClickListener {
	final JoikushareActivity activity;
	ServerListItemClickListener(JoikushareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Because of short-circuit evaluation, a connected server whose selectItem call returns
		// false falls through to the else-if, which calls selectItem a second time.
		if (activity.server != null && activity.server.isConnected() &&
				activity.selectItem(position)) {
			JoikuShareWebApplicationActivity.selectedApp = activity.getWebApp(position);
			Intent intent = new Intent(activity, JoikuShareWebApplicationActivity.class);
			activity.startActivity(intent);
		} else if (activity.server != null && activity.selectItem(position)) {
			// start locally
			activity.startedLocally = true;
			activity.networkTitleText.setText(new StringBuilder(String.valueOf(activity.getString(R.string.connected_network_title_text))).append(": ")
							.append(System.getProperty("line.separator"))
							.append("local").toString());
			activity.serverAddress = "127.0.0.1";
			activity.server.start(InetSocketAddress.createUnresolved(
					activity.serverAddress,
					activity.serverPort.intValue()), false);
			JoikuShareWebApplicationActivity.selectedApp = activity.getWebApp(position);
		}
	}
}
