/*
 * Installs web app packages the way the splash screen does and checks the records
 * WebApplicationDatabase keeps. install builds a zip with webappmanifest.xml and index.html under
 * files/.JoikuShare/packages, clears WebAppManager's static instance by reflection, gives it the
 * test's store, and runs installWebApp then loadManifest on the static packageName. The tests read
 * rows back column by column, toggle and remove records, reinstall, and feed in a package without
 * a manifest and a file that is not a zip.
 */
package com.garbedex.joikushare.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAppManagerTest {
	public static final String ICONS = "<icons><icon16>img/16.png</icon16><icon48>img/48.png</icon48>"
			+ "<icon128>img/128.png</icon128></icons>";
	/**
	 * Repeated elements are stored joined by commas, as camera,gps and en,fi in the expected row.
	 */
	public static final String LISTS = "<permissions><permission>camera</permission><permission>gps</permission>"
			+ "</permissions><languages><language>en</language><language>fi</language></languages>";

	/**
	 * Writes a package zip into files/.JoikuShare/packages and installs it as SplashscreenActivity
	 * does (WebAppManager's root is reset first, since it keeps the first one it is given).
	 */
	public static WebAppManager install(Context context, WebAppStore store, String pkg, String extra) throws Exception {
		File packages = new File(context.getFilesDir(), ".JoikuShare/packages");
		packages.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, pkg)));
		zip.putNextEntry(new ZipEntry("webappmanifest.xml"));
		// extra is spliced in after the version element, so each test chooses which icons and
		// lists the manifest has.
		zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<webappmanifest><name>Chat</name>"
				+ "<description>Group chat</description><category>Social</category><version>1.0</version>" + extra
				+ "<manifest_version>1</manifest_version><cordova_version>2.9.0</cordova_version>"
				+ "<company>Example Ltd</company><prize>0</prize><size>1KB</size><other><a>b</a></other>"
				+ "</webappmanifest>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html></html>".getBytes("UTF-8"));
		zip.close();

		Field instance = WebAppManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so set takes a null target; getDeclaredField with setAccessible
		// reaches it whatever its access modifier.
		instance.set(null, null);
		WebAppManager installer = WebAppManager.getInstance(context.getFilesDir().getAbsolutePath());
		installer.setStore(store);
		// installWebApp and loadManifest take no arguments, so the package is chosen only through
		// this static field, set before both.
		WebAppManager.packageName = pkg;
		WebAppManager.installWebApp();
		WebAppManager.loadManifest();
		return installer;
	}

	/**
	 * Joins all eighteen stored fields with "|" so one assertEquals compares a whole row and a
	 * mismatch shows every column.
	 */
	private static String columns(WebAppRecord r) {
		return r.getName() + "|" + r.getDescription() + "|" + r.getCategory() + "|" + r.getVersion() + "|"
				+ r.getStartPage() + "|" + r.getIcon16() + "|" + r.getIcon48() + "|" + r.getIcon128() + "|"
				+ r.getPermissions() + "|" + r.getManifestVersion() + "|" + r.getCordovaVersion() + "|"
				+ r.getVisibility() + "|" + r.getHasmap() + "|" + r.getStatus() + "|" + r.getCompany() + "|"
				+ r.getPrize() + "|" + r.getSize() + "|" + r.getLanguages();
	}

	@Test
	public void installsEnablesDisablesAndRemovesPackages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WebApplicationDatabase store = new WebApplicationDatabase(context);
		store.open();
		WebAppManager installer = install(context, store, "chat.zip", ICONS + LISTS);

		WebAppRecord chat = (WebAppRecord) store.getAll().get(0);
		File webapps = new File(context.getFilesDir(), ".JoikuShare/www/webapps");
		assertTrue(new File(webapps, chat.getDirectory() + "/index.html").exists());
		// The hasmap column is expected to hold the package file name's String.hashCode in
		// decimal.
		String hash = String.valueOf("chat.zip".hashCode());
		String row = "Chat|Group chat|Social|1.0|index.html|img/16.png|img/48.png|img/128.png|camera,gps|1|2.9.0|none|"
				+ hash + "|enabled|Example Ltd|0|1KB|en,fi";
		assertEquals(row, columns(chat));
		assertEquals(chat.getUploaded(), chat.getPublished());

		// setEnabled with 0 changes only the status column to "disabled"; 1 restores "enabled".
		installer.setEnabled(chat.getId(), 0);
		assertEquals(row.replace("enabled", "disabled"), columns(store.get(chat.getId())));
		installer.setEnabled(chat.getId(), 1);
		assertEquals(row, columns(store.get(chat.getId())));

		// Installing the same zip name again adds a second record in a directory of its own
		// instead of replacing the first.
		install(context, store, "chat.zip", ICONS + LISTS);
		assertEquals(2, installer.getRecords().size());
		WebAppRecord second = (WebAppRecord) installer.getRecords().get(1);
		assertNotEquals(chat.getDirectory(), second.getDirectory());
		installer.removeRecord(chat.getId());
		assertEquals(1, store.count());

		// Once the second app's directory is gone from disk, getAll returns no records and count
		// then reads 0 as well.
		FileUtils.deleteDirectory(new File(webapps, second.getDirectory()));
		assertEquals(0, store.getAll().size());
		assertEquals(0, store.count());
		store.close();
	}

	@Test
	public void missingIconsAndListsAreStoredEmpty() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WebApplicationDatabase store = new WebApplicationDatabase(context);
		store.open();
		// icon256 has no column; the expected string shows four of the five joined fields read
		// back as empty strings, not null.
		install(context, store, "one.zip", "<icons><icon48>img/48.png</icon48><icon256>x.png</icon256></icons>");
		WebAppRecord app = (WebAppRecord) store.getAll().get(0);
		assertEquals("img/48.png||||", app.getIcon16() + "|" + app.getIcon48() + "|" + app.getIcon128() + "|"
				+ app.getPermissions() + "|" + app.getLanguages());
		store.clear();
		assertEquals(0, store.count());
		store.close();
	}

	@Test
	public void brokenPackagesFailAndMissingRowsAreNull() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WebApplicationDatabase store = new WebApplicationDatabase(context);
		store.open();
		WebAppManager installer = install(context, store, "chat.zip", "");
		int id = ((WebAppRecord) store.getAll().get(0)).getId();
		// No record has id 0, so get returns null and setEnabled and removeRecord on it change
		// nothing; after closing and reopening, the one row is still stored.
		assertNull(store.get(0));
		installer.setEnabled(0, 0);
		installer.removeRecord(0);
		store.close();
		store.open();
		assertEquals("Chat", store.get(id).getName());
		assertEquals(1, store.getAll().size());

		// a folder entry after a file in it, and no manifest
		File packages = new File(context.getFilesDir(), ".JoikuShare/packages");
		File pkg = new File(packages, "bare.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
		for (String name : new String[] {"img/a.png", "img/", "index.html"}) zip.putNextEntry(new ZipEntry(name));
		zip.close();
		File out = new File(context.getCacheDir(), "bare");
		// The extractor still writes index.html although the img/ folder entry comes after a file
		// inside it.
		new ZipExtractor(pkg, out.getPath()).extract(pkg, out.getPath());
		assertTrue(new File(out, "index.html").exists());
		WebAppManager.packageName = "bare.zip";
		// Unpacking a package without a manifest succeeds, but loadManifest then throws
		// FileNotFoundException and no record is added, so count stays 1.
		WebAppManager.installWebApp();
		try {
			WebAppManager.loadManifest();
			fail();
		} catch (FileNotFoundException expected) {
		}
		assertEquals(1, store.count());

		// A file that is not a zip makes installWebApp itself throw IOException.
		FileUtils.writeStringToFile(new File(packages, "bad.zip"), "not a zip");
		WebAppManager.packageName = "bad.zip";
		try {
			WebAppManager.installWebApp();
			fail();
		} catch (IOException expected) {
		}
		store.close();
	}
}
