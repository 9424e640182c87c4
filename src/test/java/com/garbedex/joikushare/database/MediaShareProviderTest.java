/*
 * Exercises the "media" provider from ProviderRegistry over rows that MediaStoreRows answers for
 * the "media" authority. setUp writes a real PNG, registers one image, video, audio and album row,
 * then opens the provider; tearDown releases it and resets the shared FeatureFlags status to 0.
 * Each test raises the status before expecting listings, then shares items through moveEntry with
 * a "share" parameter and checks which scope sees them and which status codes bad requests get.
 */
package com.garbedex.joikushare.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.features.FeatureFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaShareProviderTest {
	private final ShareScope admin = new ShareScope("admin");
	private final ShareScope friends = new ShareScope("friends");
	private Provider media;
	private File photo;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		photo = new File(app.getCacheDir(), "a.png");
		FileOutputStream out = new FileOutputStream(photo);
		// The bitmap is written to a real file so the image row's _size, read from photo.length()
		// after the close, and its _data path describe bytes that exist.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The row map is static, so registering first clears rows left by an earlier test.
		MediaStoreRows.register();
		MediaStoreRows.add("images", "_id", 11L, "_display_name", "a.png", "date_modified", 1700000000L,
				"mime_type", "image/png", "_size", photo.length(), "_data", photo.getPath(), "bucket_display_name", "Camera");
		MediaStoreRows.add("video", "_id", 21L, "_display_name", "v.mp4", "date_modified", 1700000000L,
				"mime_type", "video/mp4", "_size", 20L, "_data", "/sdcard/v.mp4");
		// album_id 5 points at the albums row added next, whose album_art is null; the song's JSON
		// then carries an empty "thumb" value.
		MediaStoreRows.add("audio", "_id", 31L, "_display_name", "s.mp3", "date_modified", 1700000000L,
				"mime_type", "audio/mpeg", "_size", 30L, "_data", "/sdcard/s.mp3", "artist", "Ar", "album_id", 5L);
		MediaStoreRows.add("albums", "_id", 5L, "album_art", null);
		media = ProviderRegistry.openProvider("media", app);
	}

	@After
	public void tearDown() {
		media.release();
		// FeatureFlags is one shared instance, so a status left on here would carry into the next
		// test.
		FeatureFlags.getInstance().setStatus(0);
	}

	private EntryList list(String folder, ShareScope scope) {
		return media.getEntry(folder, null, scope).listChildren();
	}

	private int share(String path, String share, ShareScope scope) {
		HashMap params = new HashMap();
		// With no "share" key the map goes out empty, which the provider answers with 400.
		if (share != null) params.put("share", share);
		return media.moveEntry(path, null, params, scope).getStatus();
	}

	@Test
	public void listsSharesAndUnsharesMediaStoreItems() {
		assertEquals(0, list("/images/", admin).size());
		assertEquals(0, list("/audio/", admin).size());

		FeatureFlags.getInstance().setStatus(0xFFFF);
		assertEquals(3, list("/", admin).size());
		// Paths are /<table>/<_id>/<_display_name>: table images, id 11 and name a.png give
		// /images/11/a.png.
		assertEquals("/images/11/a.png", ((FileEntry) list("/images/", admin).get(0)).getPath());
		assertEquals("/video/21/v.mp4", ((FileEntry) list("/video/", admin).get(0)).getPath());
		FileEntry song = (FileEntry) list("/audio/", admin).get(0);
		assertEquals("Ar", song.getAttribute("artist"));
		assertTrue(song.toJson().contains("\"thumb\":\"\""));
		assertEquals(0, list("/images/", friends).size());

		assertEquals(200, share("/images/11/a.png", "friends", admin));
		assertEquals(200, share("/audio/31/s.mp3", "friends", admin));
		String xml = list("/images/", friends).toXml();
		assertTrue(xml, xml.contains("<file>/filesys/files/media/images/11/a.png</file>"));
		assertTrue(xml, xml.contains("<share>friends</share>"));
		assertTrue(list("/images/", admin).toJson().contains("\"share\":\"friends\""));
		assertEquals(1, list("/audio/", friends).size());

		assertEquals(200, share("/images/11/a.png", "admin", admin));
		assertEquals(0, list("/images/", friends).size());

		assertEquals(200, share("/images/11/a.png", "public", admin));
		// Once the image is shared as "public" it shows up in the separate "public" provider, even
		// listed under the friends scope.
		Provider publicView = ProviderRegistry.openProvider("public", RuntimeEnvironment.getApplication());
		assertEquals(1, publicView.listEntries("/", null, friends).size());
		publicView.release();
	}

	@Test
	public void onlyFullScanScopesShareKnownValuesAndStaleRowsGo() {
		FeatureFlags.getInstance().setStatus(0xFFFF);
		// Friends may not share (401); a missing or unknown share value gets 400, and a video may
		// not be made public although an image may.
		assertEquals(401, share("/images/11/a.png", "friends", friends));
		assertEquals(400, share("/images/11/a.png", null, admin));
		assertEquals(400, share("/images/11/a.png", "everyone", admin));
		assertEquals(400, share("/video/21/v.mp4", "public", admin));
		// Unknown ids, and items the scope may not see, give a null entry; sharing an unknown id
		// gives 404 and deleting one returns false.
		assertNull(media.getEntry("/images/12/b.png", null, admin));
		assertNull(media.getEntry("/images/11/a.png", null, friends));
		assertEquals(404, share("/audio/32/t.mp3", "friends", admin));
		assertFalse(media.deleteEntry("/video/22/w.mp4", null, admin));

		assertEquals(200, share("/video/21/v.mp4", "friends", admin));
		// Dropping the video table after sharing leaves a share with no row; neither scope lists
		// the item any more.
		MediaStoreRows.rows.remove("video");
		assertEquals(0, list("/video/", admin).size());
		assertEquals(0, list("/video/", friends).size());
	}
}
