/*
 * Drives the "storage" provider over the external storage directory: making folders, moving
 * uploaded temp files in, renaming, sharing and deleting, each under the admin, friends or
 * anonymous "public" scope. setUp makes sure the directory exists before the provider opens;
 * tearDown releases the provider and resets the shared FeatureFlags status, which the tests raise
 * because creating entries is refused with 403 at status 0.
 */
package com.garbedex.joikushare.storage.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.features.FeatureFlags;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageProviderTest {
	private final ShareScope admin = new ShareScope("admin");
	private final ShareScope friends = new ShareScope("friends");
	private final ShareScope anonymous = new ShareScope("public");
	private Provider storage;

	@Before
	public void setUp() {
		Environment.getExternalStorageDirectory().mkdirs();
		storage = ProviderRegistry.openProvider("storage", RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		storage.release();
		FeatureFlags.getInstance().setStatus(0);
	}

	/**
	 * Takes alternating keys and values; an odd count would throw ArrayIndexOutOfBoundsException
	 * on the last pairs[i + 1].
	 */
	private static HashMap args(Object... pairs) {
		HashMap map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	private Uri upload(String text) throws Exception {
		// Writes the text to a new temp file in external storage and returns its file Uri for the
		// "uri" argument.
		File f = File.createTempFile("upload", ".tmp", Environment.getExternalStorageDirectory());
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return Uri.fromFile(f);
	}

	private static String names(EntryList list) {
		String names = "";
		// Each entry adds name/flags and a space, trimmed at the end, as in "a.txt/1 b.txt/0".
		for (Object e : list) names += ((FileEntry) e).getName() + "/" + ((FileEntry) e).getFlags() + " ";
		return names.trim();
	}

	@Test
	public void listsCreatesRenamesSharesAndDeletesFiles() throws Exception {
		assertEquals(0, storage.listEntries("/", null, admin).size());
		assertEquals(403, storage.createEntry("/Docs", null, args("folder", "true"), admin).getStatus());

		FeatureFlags.getInstance().setStatus(0xFFFF);
		assertTrue(storage.createEntry("/Docs", null, args("folder", "true"), admin).getEntry().isDirectory());
		Uri uri = upload("hello");
		// With "move" the source file is gone afterwards, and "share" set to friends gives the
		// file flags 1.
		FileEntry note = storage.createEntry("/Docs/a.txt", null, args("uri", uri, "move", "true", "share", "friends"), admin).getEntry();
		assertEquals("/Docs/a.txt", note.getPath());
		assertFalse(new File(uri.getPath()).exists());
		storage.createEntry("/Docs/b.txt", null, args("uri", upload("private"), "move", "true"), admin);

		EntryList docs = storage.getEntry("/Docs/", null, admin).listChildren();
		docs.sortByName();
		assertEquals("a.txt/1 b.txt/0", names(docs));
		assertEquals("a.txt/1", names(storage.listEntries("/Docs/", null, friends)));
		// The anonymous scope gets null, not an empty list, for this folder.
		assertNull(storage.listEntries("/Docs/", null, anonymous));

		// Renaming keeps the share: the friends listing then shows c.txt/1.
		FileEntry renamed = storage.moveEntry("/Docs/a.txt", null, args("name", "c.txt"), admin).getEntry();
		assertEquals("/Docs/c.txt", renamed.getPath());
		EntryList shared = new EntryList();
		shared.add(renamed);
		// note is the entry returned before the rename, so it still names a.txt.
		shared.add(note);
		shared.sortByShare();
		assertEquals("c.txt/1 a.txt/1", names(shared));
		assertEquals("c.txt/1", names(storage.listEntries("/Docs/", null, friends)));
		// Sharing back to admin drops c.txt to flags 0, and sharing b.txt makes it the only file
		// friends see.
		assertEquals(200, storage.moveEntry("/Docs/c.txt", null, args("share", "admin"), admin).getStatus());
		assertEquals(200, storage.moveEntry("/Docs/b.txt", null, args("share", "friends"), admin).getStatus());
		assertEquals("b.txt/1", names(storage.listEntries("/Docs/", null, friends)));

		// Friends may neither rename (401) nor delete files.
		assertEquals(401, storage.moveEntry("/Docs/b.txt", null, args("name", "d.txt"), friends).getStatus());
		assertFalse(storage.deleteEntry("/Docs/b.txt", null, friends));
		assertTrue(storage.deleteEntry("/Docs/b.txt", null, admin));
		assertEquals(0, storage.listEntries("/Docs/", null, friends).size());
		assertEquals("c.txt/0", names(storage.listEntries("/Docs/", null, admin)));
	}

	@Test
	public void refusesBadNamesAndArguments() throws Exception {
		FeatureFlags.getInstance().setStatus(0xFFFF);
		assertEquals(401, storage.createEntry("/Docs", null, args("folder", "true"), friends).getStatus());
		// A colon, a dot in a folder name, or "?" in a new name is refused with 400.
		assertEquals(400, storage.createEntry("/a:b", null, args("folder", "true"), admin).getStatus());
		assertEquals(400, storage.createEntry("/a.b", null, args("folder", "true"), admin).getStatus());
		// A source Uri whose file does not exist gives 400.
		assertEquals(400, storage.createEntry("/x.txt", null, args("uri", Uri.fromFile(new File("/nonexistent")), "move", "true"), admin).getStatus());
		storage.createEntry("/x.txt", null, args("uri", upload("x"), "move", "true"), admin);
		// "overwrite" set to false refuses to replace the existing x.txt with 400.
		assertEquals(400, storage.createEntry("/x.txt", null, args("uri", upload("y"), "move", "true", "overwrite", "false"), admin).getStatus());
		// moveEntry needs exactly one of "name" or "share": both or neither give 400.
		assertEquals(400, storage.moveEntry("/x.txt", null, args("name", "y.txt", "share", "friends"), admin).getStatus());
		assertEquals(400, storage.moveEntry("/x.txt", null, args(), admin).getStatus());
		assertEquals(400, storage.moveEntry("/x.txt", null, args("name", "y?.txt"), admin).getStatus());
		// A missing source answers 404 rather than 400.
		assertEquals(404, storage.moveEntry("/none.txt", null, args("name", "y.txt"), admin).getStatus());
	}
}
