/*
 * Exercises the bridge handlers under /cordovalib. An app's first callback poll receives
 * deviceready, and action calls answer with callbackSuccess or callbackError evals. A result that
 * comes late is delivered through the long poll instead of the call. The same exchange works over
 * a websocket, where the request is a JSON message and results are pushed as lines. Only the admin
 * may use the bridge; anonymous and PIN logins get 401. One test builds a SessionManager directly
 * to check that a session dropped from a full pool ends its looper thread.
 */
package com.garbedex.joikushare.webservice.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbedex.joikushare.webservice.LocalServer;
import com.garbedex.joikushare.webservice.session.ServiceSession;
import com.garbedex.joikushare.webservice.session.SessionManager;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BridgeHandlersTest {
  /**
   * Body of an app's first callback poll; the exact match shows it carries nothing else.
   */
  private static final String DEVICE_READY = "<response><eval>deviceready();</eval></response>";
  private final LocalServer server = new LocalServer();

  @Before
  public void setUp() throws Exception {
    LocalServer.prefs().edit().putString("settings_admin_name_pref", "owner")
        .putString("settings_admin_password_pref", "secret").commit();
    server.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void actionAnswersDeviceInfo() throws Exception {
    server.login("owner", "secret");
    // An action for an app that has not yet polled /cordovalib/callback gets 404; the same URL
    // succeeds after that poll.
    assertEquals(404, server.get("/cordovalib/action?service=Device&action=getDeviceInfo&cbid=app-1&args=[]")
        .getResponseCode());
    assertEquals(DEVICE_READY, LocalServer.text(server.get("/cordovalib/callback?appid=app")));

    String body = LocalServer.text(server.get("/cordovalib/action?service=Device&action=getDeviceInfo&cbid=app-1&args=[]"));
    // The cbid from the query comes back as the first argument of callbackSuccess, followed by the
    // device info object.
    assertTrue(body, body.contains("<response><eval>cordova.callbackSuccess(\"app-1\",{"));
    assertTrue(body, body.contains("\"platform\":\"Android\""));

    body = LocalServer.text(server.get("/cordovalib/action?service=Camera&action=takePicture&cbid=app-2&args=[]"));
    // An unknown service still gets a normal response, carrying callbackError with the reason as
    // its message.
    assertTrue(body, body.contains("<eval>cordova.callbackError(\"app-2\",\"unknown service Camera\");</eval>"));
  }

  @Test
  public void callbackLongPollsDeviceReadyThenResults() throws Exception {
    assertEquals(401, server.get("/cordovalib/callback?appid=app").getResponseCode());
    server.login("guest", server.controller.getPin());
    // A PIN login is still refused, so the bridge needs the admin login made next.
    assertEquals(401, server.get("/cordovalib/callback?appid=app").getResponseCode());
    server.login("owner", "secret");
    assertEquals(DEVICE_READY, LocalServer.text(server.get("/cordovalib/callback?appid=app")));

    // Holding the looper of the call's session, once its thread has one, stands for a plugin that
    // answers after the call's second: the call then answers empty and the result comes through the
    // poll, parked before the call.
    SessionManager bridge = ReflectionHelpers.getField(ReflectionHelpers.getField(server.host.get(), "server"),
        "cordovaBridge");
    final ServiceSession session = (ServiceSession) bridge.getSession("app");
    // Waits up to 5000 ms for handler to be set, reading it under the session's monitor.
    server.host.await(() -> {
      synchronized (session) {
        return session.handler != null;
      }
    }, 5000);
    Looper looper = session.handler.getLooper();
    shadowOf(looper).pause();
    // The poll runs on its own thread because it waits for a result. The 10 second bound on get
    // keeps a lost result from hanging the test.
    FutureTask<String> poll = new FutureTask<String>(() -> LocalServer.text(server.get("/cordovalib/callback?appid=app")));
    new Thread(poll).start();
    // Waiting for responder to be set makes sure the poll is parked before the action call, as the
    // case needs.
    server.host.await(() -> ReflectionHelpers.getField(session, "responder") != null, 5000);
    assertEquals("", LocalServer.text(server.get("/cordovalib/action?service=Device&action=getDeviceInfo&cbid=app-1&args=[]")));
    shadowOf(looper).unPause();
    String body = poll.get(10, TimeUnit.SECONDS);
    assertTrue(body, body.contains("<response><eval>cordova.callbackSuccess(\"app-1\",{"));
  }

  @Test
  public void sessionDroppedFromFullPoolEndsItsThread() throws Exception {
    // Built outside the server, so this test owns the session threads and must call closeAll at
    // the end.
    SessionManager bridge = new SessionManager(RuntimeEnvironment.getApplication(),
        new ServerSettings(RuntimeEnvironment.getApplication()));
    ServiceSession[] sessions = new ServiceSession[4];
    for (int i = 0; i < 4; i++) {
      // Four sessions, app0 to app3, are created and kept so their threads can be joined later.
      bridge.obtainSession("app" + i, false);
      sessions[i] = (ServiceSession) bridge.getSession("app" + i);
    }
    for (int i = 0; i < 4; i++) {
      // Removed in order app0 to app3, so sessions[3] is the last one handed back.
      bridge.removeSession("app" + i);
    }
    // The pool keeps three; the fourth is dropped and its looper thread ends.
    sessions[3].join(5000);
    assertFalse(sessions[3].isAlive());
    bridge.closeAll();
  }

  @Test
  public void websocketSendsDeviceReadyAndPushesResults() throws Exception {
    server.login("owner", "secret");
    final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    WebSocketClientFactory factory = new WebSocketClientFactory();
    factory.start();
    try {
      WebSocketClient client = factory.newWebSocketClient();
      // server.cookie holds name=value, so everything after the first '=' is the value;
      // JSESSIONID=abc gives abc.
      client.getCookies().put("JSESSIONID", server.cookie.substring(server.cookie.indexOf('=') + 1));
      WebSocket.Connection ws = client.open(new URI("ws://127.0.0.1:8080/cordovalib/websocket?appid=ws"),
          new WebSocket.OnTextMessage() {
            public void onOpen(Connection connection) {
            }

            public void onClose(int code, String message) {
            }

            public void onMessage(String line) {
              // Trimmed lines are queued so the test thread can wait for each with a timeout.
              lines.add(line.trim());
            }
          }).get(5, TimeUnit.SECONDS);
      // Over the websocket, deviceready arrives bare, without the <response><eval> wrapper used by
      // HTTP.
      assertEquals("deviceready();", lines.poll(5, TimeUnit.SECONDS));

      // args is sent as a JSON string holding [], in the same form as the args query parameter of
      // the HTTP action.
      ws.sendMessage("{\"service\":\"Device\",\"action\":\"getDeviceInfo\",\"cbid\":\"ws-1\",\"args\":\"[]\"}");
      String line = lines.poll(5, TimeUnit.SECONDS);
      assertTrue(line, line.startsWith("cordova.callbackSuccess(\"ws-1\",{"));
      ws.close();
    } finally {
      // Stopping the factory in finally ends its threads even when an assertion fails.
      factory.stop();
    }
  }
}
