/*
 * Tests the /public handlers. An admin uploads a picture to the public folder; anonymous callers
 * may list it, fetch it and get its thumbnail, but not delete it, and then the admin deletes it.
 * The profile update route accepts only the admin and rejects a hostname containing a question
 * mark. /public/userinfo then shows the public message to everyone, but the private one only to a
 * logged-in guest.
 */
package com.garbedex.joikushare.webservice.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicHandlersTest {
  /**
   * An image decoded once and uploaded below as photo.png.
   */
  private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nG"
      + "P4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==", Base64.DEFAULT);
  private final LocalServer server = new LocalServer();

  @Before
  public void setUp() throws Exception {
    FeatureFlags.getInstance().setStatus(0);
    LocalServer.prefs().edit().putString("settings_admin_name_pref", "owner")
        .putString("settings_admin_password_pref", "secret").commit();
    server.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void publishesServesAndDeletesPhoto() throws Exception {
    server.login("owner", "secret");
    JSONObject uploaded = new JSONObject(LocalServer.text(
        server.upload("/filesys/upload/public/", new String[] {"photo.png"}, new byte[][] {PNG})));
    // The stored name is read back from the upload reply rather than assumed to be photo.png.
    String name = uploaded.getJSONObject("collection").getJSONArray("entry").getJSONObject(0).getString("name");
    assertEquals(200, server.get("/filesys/thumbnails/public/" + name).getResponseCode());
    // The admin cookie is kept so requests can go out anonymously by clearing it, and then be
    // restored.
    String admin = server.cookie;

    server.cookie = null;
    JSONObject collection = new JSONObject(LocalServer.text(server.get("/public/collection")));
    assertEquals(name, collection.getJSONObject("collection").getJSONArray("entry").getJSONObject(0).getString("name"));
    assertEquals("image/jpeg", server.get("/public/files/" + name).getContentType());
    assertEquals(200, server.get("/public/thumbnails/" + name).getResponseCode());
    assertEquals(401, server.get("/public/delete/" + name).getResponseCode());

    server.cookie = admin;
    assertEquals(200, server.get("/public/delete/" + name).getResponseCode());
    assertEquals(404, server.get("/public/files/" + name).getResponseCode());
  }

  @Test
  public void updatesProfileForAdminOnly() throws Exception {
    assertEquals(401, server.get("/public/update?hostname=Box").getResponseCode());
    server.login("guest", server.controller.getPin());
    assertEquals(401, server.get("/public/update?hostname=Box").getResponseCode());

    server.login("owner", "secret");
    // a%3Fb decodes to a?b, and a hostname with a question mark is refused with 400.
    assertEquals(400, server.get("/public/update?hostname=a%3Fb").getResponseCode());
    assertEquals(200, server.get("/public/update?hostname=Box&publicmsg=Hello&privatemsg=Hi").getResponseCode());
    // Waits up to 5000 ms for code 300 to appear in server.codes before the profile is read back.
    server.host.await(() -> server.codes.contains(300), 5000);

    server.cookie = null;
    JSONObject info = new JSONObject(LocalServer.text(server.get("/public/userinfo")))
        .getJSONObject("userinfo");
    assertEquals("Box", info.getString("username"));
    assertEquals("Hello", info.getString("publicuserinfo"));
    // Only the presence of islite is checked, not its value.
    assertTrue(info.has("islite"));
    assertFalse(info.has("privateuserinfo"));
    // The XML form must not carry the private message either.
    assertFalse(LocalServer.text(server.get("/public/userinfo?format=xml")).contains("Hi"));

    server.login("guest", server.controller.getPin());
    info = new JSONObject(LocalServer.text(server.get("/public/userinfo"))).getJSONObject("userinfo");
    // A guest logged in with the PIN sees privateuserinfo, which the anonymous reply above left
    // out.
    assertEquals("Hi", info.getString("privateuserinfo"));
  }
}
