/*
 * Builds the install list from the package files in files/.JoikuShare/packages. A package counts
 * as installed when any WebAppManager record's getHasmap value equals the decimal string of the
 * file name's String.hashCode. Each row is a map holding the name, used both as the label and as
 * the package name, and the flag "true" or "false".
 */
package com.garbedex.joikushare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.garbedex.joikushare.database2.WebAppManager;
import com.garbedex.joikushare.database2.WebAppRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lists the web-app packages in files/.JoikuShare/packages; the install button hands one to the
 * home screen, which installs it and answers with message 60.
 */
public class JoikuShareInstallWebAppsActivity extends Activity {

	static JoikuShareInstallWebAppsActivity instance;

	Handler handler;

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new InstallHandler(this);
		setContentView(R.layout.install_webapps);
		listView = (ListView) findViewById(R.id.install_list);
		listView.setOnItemClickListener(new InstallItemClickListener(this));
		updateWebApps();
	}

	/** A package is installed when a web app carries its hash (WebAppManager.installWebApp). */
	void updateWebApps() {
		Vector records = WebAppManager.getInstance(getFilesDir().getAbsolutePath()).getRecords();
		String[] packages = new File(getFilesDir(), ".JoikuShare/packages").list();
		ArrayList items = new ArrayList();
		// list() returns null for a missing folder, which yields an empty list.
		for (int i = 0; packages != null && i < packages.length; i++) {
			// hashCode can be negative, so the compared string may start with "-".
			String hash = String.valueOf(packages[i].hashCode());
			boolean installed = false;
			for (int j = 0; records != null && j < records.size(); j++) {
				installed |= hash.equals(((WebAppRecord) records.get(j)).getHasmap());
			}
			HashMap item = new HashMap();
			item.put("app_name", packages[i]);
			item.put("app_package_name", packages[i]);
			item.put("app_installed", String.valueOf(installed));
			items.add(item);
		}
		listView.setAdapter(new InstallWebAppAdapter(this, items));
	}
}
