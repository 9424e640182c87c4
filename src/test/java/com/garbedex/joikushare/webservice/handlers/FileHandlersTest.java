/*
 * Tests the /filesys handlers against a docs folder on external storage holding a.txt, whose body
 * is the ten bytes 0123456789. It covers source and folder listing, byte ranges, upload, folder
 * creation, rename, sharing, search, delete and conditional GET. FeatureFlags status 0 hides the
 * storage sources and 0xFFFF shows them, so each test sets the flags before it touches files.
 * Anonymous requests get 401, and a PIN guest sees only files shared with friends and may neither
 * delete nor upload. A login also lets requests from the same address through without the cookie
 * until logout.
 */
package com.garbedex.joikushare.webservice.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileHandlersTest {
  private final LocalServer server = new LocalServer();
  private File docs;

  @Before
  public void setUp() throws Exception {
    // FeatureFlags is a shared instance, so every test resets it before the server starts.
    FeatureFlags.getInstance().setStatus(0);
    LocalServer.prefs().edit().putString("settings_admin_name_pref", "owner")
        .putString("settings_admin_password_pref", "secret").commit();
    docs = new File(Environment.getExternalStorageDirectory(), "docs");
    docs.mkdirs();
    write(new File(docs, "a.txt"), "0123456789");
    server.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void browsesAndManagesStorage() throws Exception {
    server.login("owner", "secret");
    // With status 0 there are no sources, and storage files are 404 even for the admin.
    assertEquals("[]", sources().toString());
    assertEquals(404, server.get("/filesys/files/storage/docs/a.txt").getResponseCode());

    FeatureFlags.getInstance().setStatus(0xFFFF);
    assertEquals("media", sources().getJSONObject(0).getString("name"));
    assertEquals("storage", sources().getJSONObject(1).getString("name"));
    assertEquals("a.txt", entries(server.get("/filesys/files/storage/docs/")).getJSONObject(0).getString("name"));
    assertEquals(404, server.get("/filesys/files/storage/none/").getResponseCode());
    // The range is inclusive: offsets 2 to 5 give four bytes, 2345, out of a total length of 10.
    HttpURLConnection part = server.request("/filesys/files/storage/docs/a.txt", null, null, "Range", "bytes=2-5");
    assertEquals(206, part.getResponseCode());
    assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
    assertEquals("2345", LocalServer.text(part));

    // One multipart upload of two files answers with two entries, and both land in docs.
    assertEquals(2, entries(server.upload("/filesys/upload/storage/docs/",
        new String[] {"b.txt", "c.txt"}, new byte[][] {"bee".getBytes(), "sea".getBytes()})).length());
    assertEquals("bee", read(new File(docs, "b.txt")));
    // A urlencoded post with an empty share field to a new path creates a folder named sub there.
    assertEquals(200, server.request("/filesys/upload/storage/docs/sub", "application/x-www-form-urlencoded",
        "share=".getBytes()).getResponseCode());
    assertTrue(new File(docs, "sub").isDirectory());

    // Renames a.txt to d.txt; the checks that follow use the new name.
    assertEquals(200, server.get("/filesys/updatemeta/storage/docs/a.txt?name=d.txt").getResponseCode());
    assertTrue(new File(docs, "d.txt").isFile());
    assertEquals(200, server.get("/filesys/updatemeta/storage/docs/c.txt?share=friends").getResponseCode());
    assertEquals("friends", new JSONObject(LocalServer.text(server.get("/filesys/metadata/storage/docs/c.txt")))
        .getJSONObject("collection").getJSONObject("entry").getString("share"));
    JSONArray found = entries(server.get("/filesys/search/storage/?subdirs=1&mimetype=text/*"));
    assertEquals(3, found.length());
    for (int i = 0; i < found.length(); i++) {
      String path = found.getJSONObject(i).getString("path");
      assertTrue(path, path.startsWith("/docs/"));
      assertEquals(200, server.get("/filesys/files/storage" + path).getResponseCode());
    }
    assertEquals(200, server.get("/filesys/delete/storage/docs/b.txt").getResponseCode());
    assertFalse(new File(docs, "b.txt").exists());
  }

  @Test
  public void keepsAnonymousOutAndFriendsToSharedFiles() throws Exception {
    FeatureFlags.getInstance().setStatus(0xFFFF);
    // Every read and write route is listed, so each one is checked for 401 when no one is logged
    // in.
    String[] paths = {"/filesys/sources", "/filesys/files/storage/docs/a.txt", "/filesys/thumbnails/storage/docs/a.txt",
        "/filesys/metadata/storage/docs/a.txt", "/filesys/updatemeta/storage/docs/a.txt?name=x.txt",
        "/filesys/search/storage/docs/", "/filesys/delete/storage/docs/a.txt"};
    for (String path : paths) {
      assertEquals(path, 401, server.get(path).getResponseCode());
    }
    assertEquals(401, server.upload("/filesys/upload/storage/docs/", new String[] {"b.txt"},
        new byte[][] {"bee".getBytes()}).getResponseCode());

    // b.txt is written straight to disk, so the guest can reach it only through the share flag set
    // below.
    write(new File(docs, "b.txt"), "bee");
    server.login("owner", "secret");
    assertEquals(200, server.get("/filesys/updatemeta/storage/docs/b.txt?share=friends").getResponseCode());
    server.login("guest", server.controller.getPin());
    JSONArray shared = entries(server.get("/filesys/search/storage/docs/"));
    assertEquals(1, shared.length());
    // For the guest, both the storage root and docs list exactly one entry, the shared b.txt.
    for (String folder : new String[] {"/filesys/files/storage/", "/filesys/files/storage/docs/"}) {
      JSONArray listed = entries(server.get(folder));
      assertEquals(folder, 1, listed.length());
      assertEquals("b.txt", listed.getJSONObject(0).getString("name"));
    }
    assertEquals(3, entries(server.get("/filesys/files/media/")).length());
    assertEquals("bee", LocalServer.text(server.get("/filesys/files/storage" + shared.getJSONObject(0).getString("path"))));
    // The unshared a.txt is 404 for the guest rather than 401.
    assertEquals(404, server.get("/filesys/files/storage/docs/a.txt").getResponseCode());
    assertEquals(401, server.get("/filesys/delete/storage/docs/b.txt").getResponseCode());
    // An upload by a logged-in guest is 400, where an anonymous one above was 401.
    assertEquals(400, server.upload("/filesys/upload/storage/docs/", new String[] {"c.txt"},
        new byte[][] {"sea".getBytes()}).getResponseCode());
    assertTrue(new File(docs, "b.txt").exists());
  }

  @Test
  public void servesRangesConditionallyAndToTheLoggedInAddress() throws Exception {
    FeatureFlags.getInstance().setStatus(0xFFFF);
    server.login("owner", "secret");
    String file = "/filesys/files/storage/docs/a.txt";
    // bytes=-3 is a suffix range, the last three of ten bytes, 789. bytes=8- runs from offset 8 to
    // the end, 89. bytes=10- starts at the length itself, so it is 416.
    assertEquals("789", LocalServer.text(server.request(file, null, null, "Range", "bytes=-3")));
    assertEquals("89", LocalServer.text(server.request(file, null, null, "Range", "bytes=8-")));
    assertEquals(416, server.request(file, null, null, "Range", "bytes=10-").getResponseCode());
    String modified = server.get(file).getHeaderField("Last-Modified");
    // Sending the server's own Last-Modified back as If-Modified-Since gives 304.
    assertEquals(304, server.request(file, null, null, "If-Modified-Since", modified).getResponseCode());

    String cookie = server.cookie;
    // Without the cookie the request is still 200, because this address is logged in. After the
    // cookie is restored and logout is called, the same file is 401.
    server.cookie = null;
    assertEquals(200, server.get(file).getResponseCode());
    server.cookie = cookie;
    server.get("/auth/logout");
    assertEquals(401, server.get(file).getResponseCode());
  }

  private JSONArray sources() throws Exception {
    return new JSONObject(LocalServer.text(server.get("/filesys/sources")))
        .getJSONObject("data_sources").getJSONArray("source");
  }

  /**
   * Listing, upload and search replies share this collection.entry array shape.
   */
  private static JSONArray entries(HttpURLConnection c) throws Exception {
    return new JSONObject(LocalServer.text(c)).getJSONObject("collection").getJSONArray("entry");
  }

  private static String read(File f) throws Exception {
    return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
  }

  private static void write(File f, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }
}
