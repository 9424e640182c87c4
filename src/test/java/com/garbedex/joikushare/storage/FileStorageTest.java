/*
 * Runs the "public" provider through one file's whole life: an admin adds a 2000 by 1000 PNG by
 * its file Uri, the anonymous "public" scope lists it and reads it full size and as a 256
 * thumbnail, and only the admin may delete it. It also checks listing after the storage folder
 * itself is removed.
 */
package com.garbedex.joikushare.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.features.FeatureFlags;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

	@Test
	public void addsListsThumbnailsAndDeletesPublicImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		HashMap params = new HashMap();
		params.put("uri", Uri.fromFile(photo));
		ShareScope admin = new ShareScope("admin");
		ShareScope anonymous = new ShareScope("public");
		// the "public" provider has no feature bit: the free edition (status 0) uses it as is
		assertEquals(0, FeatureFlags.getInstance().getStatus());
		Provider storage = ProviderRegistry.openProvider("public", app);

		// Adding is refused to the "public" scope with 401, and the path must be empty: "/" gives
		// 400.
		assertEquals(401, storage.createEntry("", null, params, anonymous).getStatus());
		assertEquals(400, storage.createEntry("/", null, params, admin).getStatus());
		FileEntry added = storage.createEntry("", null, params, admin).getEntry();
		// Stored names get a "js_" prefix and land under .JoikuShare/files/public in external
		// storage.
		assertTrue(added.getName().startsWith("js_"));
		File dir = new File(Environment.getExternalStorageDirectory(), ".JoikuShare/files/public");
		assertTrue(new File(dir, added.getName()).exists());

		FileEntry listed = (FileEntry) storage.getEntry("/", null, anonymous).firstChildren(5).get(0);
		assertEquals(added.getName(), listed.getName());
		// The JSON file path is /public/files/ followed by the stored name.
		assertTrue(listed.toJson().contains("\"file\":\"/public/files/" + added.getName() + "\""));
		Bitmap full = BitmapFactory.decodeStream(storage.openStream(listed));
		// The full stream decodes 1000 pixels wide although the source bitmap is 2000 wide.
		assertEquals(1000, full.getWidth());
		// The "256" variant is square, 256 by 256, from a 2:1 source.
		Bitmap thumb = BitmapFactory.decodeStream(storage.openStreamVariant(listed, "256"));
		assertEquals(256, thumb.getWidth());
		assertEquals(256, thumb.getHeight());

		assertFalse(storage.deleteEntry(listed.getName(), null, anonymous));
		assertTrue(storage.deleteEntry(listed.getName(), null, admin));
		assertEquals(0, storage.listEntries("/", null, anonymous).size());
		// Deleting also removes the copy under .thumbs, and a second delete of the same name
		// returns false.
		assertFalse(new File(dir, ".thumbs/" + added.getName()).exists());
		assertFalse(storage.deleteEntry(listed.getName(), null, admin));
		// A null path with "1" as the second argument gives no entry.
		assertNull(storage.getEntry(null, "1", admin));
		FileUtils.deleteDirectory(dir);
		// With the folder deleted, listing returns an empty list rather than failing.
		assertEquals(0, storage.listEntries("/", null, anonymous).size());
		storage.release();
	}
}
