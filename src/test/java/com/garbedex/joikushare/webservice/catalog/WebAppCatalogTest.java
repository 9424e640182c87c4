/*
 * Installs a sample web app into a fresh WebApplicationDatabase, then checks that WebAppCatalog
 * lists it in both JSON and XML with paths under /webapps/<directory>/. It then checks that the
 * app drops out of the list while disabled, comes back when enabled again, and drops out once its
 * record is removed. The catalog is checked again after each change only once reload() has been
 * called.
 */
package com.garbedex.joikushare.webservice.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbedex.joikushare.database2.WebAppManager;
import com.garbedex.joikushare.database2.WebAppManagerTest;
import com.garbedex.joikushare.database2.WebAppRecord;
import com.garbedex.joikushare.database2.WebApplicationDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAppCatalogTest {

	@Test
	public void listsInstalledWebAppsInJsonAndXml() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WebApplicationDatabase store = new WebApplicationDatabase(context);
		store.open();
		WebAppManager installer = WebAppManagerTest.install(context, store, "chat.zip", WebAppManagerTest.ICONS);
		WebAppRecord chat = (WebAppRecord) store.getAll().get(0);
		// Every expected path is built from this prefix, so the assertions hold whatever directory
		// the install chose.
		String path = "/webapps/" + chat.getDirectory() + "/";

		WebAppCatalog catalog = new WebAppCatalog(context);
		assertTrue(catalog.getJson(), catalog.getJson().contains("[ \n{\"name\":\"Chat\",\"description\":\"Group chat\","
				+ "\"version\":\"1.0\",\"path\":\"" + path + "index.html\",\"icon16\":\"" + path + "img/16.png\","
				+ "\"icon128\":\"" + path + "img/128.png\"}]"));
		assertTrue(catalog.getXml(), catalog.getXml().contains("<webapplication><name>Chat</name>"
				+ "<description>Group chat</description><version>1.0</version><path>" + path + "index.html</path>"
				+ "<icon16>" + path + "img/16.png</icon16><icon128>" + path + "img/128.png</icon128></webapplication>"));

		installer.setEnabled(chat.getId(), 0);
		catalog.reload();
		// An empty catalog keeps the collection wrapper, the opening bracket and its newline, as
		// this exact match shows.
		assertEquals("{\"collection\":{\"webapplication\":[ \n]}}", catalog.getJson());
		installer.setEnabled(chat.getId(), 1);
		catalog.reload();
		assertTrue(catalog.getJson(), catalog.getJson().contains("\"name\":\"Chat\""));

		installer.removeRecord(chat.getId());
		catalog.reload();
		assertEquals("{\"collection\":{\"webapplication\":[ \n]}}", catalog.getJson());
		// The catalog is released before the store it reads from is closed.
		catalog.release();
		store.close();
	}
}
