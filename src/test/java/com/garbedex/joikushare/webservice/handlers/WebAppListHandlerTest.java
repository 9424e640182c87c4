/*
 * Tests /webapps/listall and /services/functions against one web app, u1 named Chat, written to
 * the app's files folder and its database before the server starts. With FeatureFlags status 0,
 * the admin gets 403 for the web app list and four services, all marked blocked. With 0xFFFF, the
 * list shows Chat with paths under /webapps/u1/, and the first service loses its blocked mark.
 * Anonymous callers get 401 on both lists, and a PIN guest sees the web apps but an empty service
 * list. After the splash screen has run, each service's url and thumb resolve under /webclient.
 */
package com.garbedex.joikushare.webservice.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.garbedex.joikushare.SplashscreenActivity;
import com.garbedex.joikushare.database2.WebAppRecord;
import com.garbedex.joikushare.database2.WebApplicationDatabase;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.LocalServer;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAppListHandlerTest {
  private final LocalServer server = new LocalServer();

  @Before
  public void setUp() throws Exception {
    FeatureFlags.getInstance().setStatus(0);
    LocalServer.prefs().edit().putString("settings_admin_name_pref", "owner")
        .putString("settings_admin_password_pref", "secret").commit();
    // index.html is written here so that fetching the listed path returns this exact text.
    File app = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".JoikuShare/www/webapps/u1");
    app.mkdirs();
    FileWriter index = new FileWriter(new File(app, "index.html"));
    index.write("<html>chat</html>");
    index.close();
    WebApplicationDatabase store = new WebApplicationDatabase(RuntimeEnvironment.getApplication());
    store.open();
    // The listing builds its paths from u1 and these file names; i128.png, for example, becomes
    // /webapps/u1/i128.png.
    store.add(new WebAppRecord("u1", "Chat", "Group chat", "Social", "1.0", "index.html", "i16.png",
        "i48.png", "i128.png", "", "1", "2.9.0", "none", "", "", "0", "enabled", "", "0", "", "en"));
    store.close();
    server.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void listsWebAppsAndServicesBehindLicence() throws Exception {
    server.login("owner", "secret");
    // The answer is 403, not 401: the admin is logged in, but the licence flags are off.
    assertEquals(403, server.get("/webapps/listall").getResponseCode());
    JSONArray services = services();
    assertEquals(4, services.length());
    for (int i = 0; i < 4; i++) {
      assertTrue(services.getJSONObject(i).getBoolean("blocked"));
    }

    FeatureFlags.getInstance().setStatus(0xFFFF);
    JSONObject app = new JSONObject(LocalServer.text(server.get("/webapps/listall")))
        .getJSONObject("collection").getJSONArray("webapplication").getJSONObject(0);
    assertEquals("Chat", app.getString("name"));
    assertEquals("/webapps/u1/i128.png", app.getString("icon128"));
    assertEquals("<html>chat</html>", LocalServer.text(server.get(app.getString("path"))));
    assertFalse(services().getJSONObject(0).has("blocked"));
    assertEquals(501, server.get("/services/devices").getResponseCode());
  }

  @Test
  public void servesListsByScope() throws Exception {
    FeatureFlags.getInstance().setStatus(0xFFFF);
    assertEquals(401, server.get("/webapps/listall").getResponseCode());
    assertEquals(401, server.get("/services/functions").getResponseCode());
    server.login("guest", server.controller.getPin());
    assertEquals(200, server.get("/webapps/listall").getResponseCode());
    // The guest gets 200 for the web app list, but an empty service list.
    assertEquals(0, services().length());
  }

  @Test
  public void servesTheServicePagesAndIconsThatTheClientLinks() throws Exception {
    // External storage is reported mounted, and the splash screen runs with two seconds of main
    // looper time before the /webclient pages are requested.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Robolectric.buildActivity(SplashscreenActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    server.login("owner", "secret");
    JSONArray services = services();
    for (int i = 0; i < services.length(); i++) {
      for (String key : new String[] {"url", "thumb"}) {
        // the client resolves them under its own folder
        String path = "/webclient" + services.getJSONObject(i).getString(key);
        assertEquals(path, 200, server.get(path).getResponseCode());
      }
    }
  }

  /**
   * Reads the service array from the collection wrapper of /services/functions.
   */
  private JSONArray services() throws Exception {
    return new JSONObject(LocalServer.text(server.get("/services/functions")))
        .getJSONObject("collection").getJSONArray("service");
  }
}
