/*
 * Drives the auth endpoints of a local server whose admin name and password are preset to owner
 * and secret. An admin login opens /services/functions until logout, and a guest login with the
 * controller's PIN gets the id friends. Wrong secrets, a replayed login URL and a login without a
 * hash are refused. The second test builds the login by hand: it fetches a nonce from
 * /auth/ticket, then sends the SHA-256 of user:password:nonce:cnonce.
 */
package com.garbedex.joikushare.webservice.handlers;

import static org.junit.Assert.assertEquals;

import com.garbedex.joikushare.webservice.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthHandlerTest {
  private final LocalServer server = new LocalServer();

  @Before
  public void setUp() throws Exception {
    // Stored with commit before the server starts, so the credentials are already in the
    // preferences when it starts.
    LocalServer.prefs().edit().putString("settings_admin_name_pref", "owner")
        .putString("settings_admin_password_pref", "secret").commit();
    server.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void logsInAsAdminAndWithPinAndOut() throws Exception {
    assertEquals(401, server.get("/services/functions").getResponseCode());

    JSONObject auth = server.login("owner", "secret");
    assertEquals("OK", auth.getString("status"));
    assertEquals("owner", auth.getString("username"));
    assertEquals("admin", auth.getString("id"));
    assertEquals("JSESSIONID", auth.getString("cookie"));
    assertEquals(200, server.get("/services/functions").getResponseCode());

    // Logout drops the session back to the public user, so the protected call below is 401 again.
    JSONObject out = new JSONObject(LocalServer.text(server.get("/auth/logout")));
    assertEquals("public", out.getJSONObject("auth").getString("username"));
    assertEquals(401, server.get("/services/functions").getResponseCode());

    auth = server.login("guest", server.controller.getPin());
    assertEquals("OK", auth.getString("status"));
    assertEquals("friends", auth.getString("id"));
    assertEquals(200, server.get("/filesys/sources").getResponseCode());
  }

  @Test
  public void refusesWrongSecretReusedNonceAndMissingField() throws Exception {
    // Each secret works only for its own user: the PIN is refused for owner and the admin password
    // for guest.
    assertEquals("ERROR", server.login("owner", server.controller.getPin()).getString("status"));
    assertEquals("ERROR", server.login("guest", "secret").getString("status"));

    String nonce = new JSONObject(LocalServer.text(server.get("/auth/ticket")))
        .getJSONObject("ticket").getString("nonce");
    // The hash covers owner:secret:<nonce>:c, the same cnonce c that is sent in the query.
    String login = "/auth/login?user=owner&cnonce=c&hash="
        + LocalServer.sha256("owner:secret:" + nonce + ":c");
    assertEquals("OK", status(login));
    // The identical URL succeeds once and then fails, so a nonce cannot serve a second login.
    assertEquals("ERROR", status(login));

    // A missing hash is a 400 status, not an ERROR inside a normal reply.
    assertEquals(400, server.get("/auth/login?user=owner&cnonce=c").getResponseCode());
  }

  private String status(String path) throws Exception {
    return new JSONObject(LocalServer.text(server.get(path))).getJSONObject("auth").getString("status");
  }
}
