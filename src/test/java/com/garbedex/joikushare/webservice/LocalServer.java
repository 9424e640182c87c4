package com.garbedex.joikushare.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The web service started as the app starts it (ServiceControllerImpl.start, the host's part by
 * ServiceHost), with the status messages and codes its client hears, and plain HTTP to it that
 * keeps the session cookie like a browser.
 */
public class LocalServer implements ServiceListener {
  public static final String BASE = "http://127.0.0.1:8080";
  /**
   * Vector is synchronized, since service callbacks may add while the test reads.
   */
  public final List<Integer> statuses = new Vector<Integer>();
  public final List<Integer> codes = new Vector<Integer>();
  public ServiceHost<JoikushareWebService> host;
  public ServiceControllerImpl controller;
  public String cookie;

  public static SharedPreferences prefs() {
    // The same file the app's default preferences use, so settings put here reach the service.
    return RuntimeEnvironment.getApplication().getSharedPreferences(
        "com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS);
  }

  /** Starts on the address the UI gives and waits for "started" (101) or the error code. */
  public LocalServer start(InetSocketAddress address) throws Exception {
    host = new ServiceHost<JoikushareWebService>(JoikushareWebService.class);
    controller = new ServiceControllerImpl(RuntimeEnvironment.getApplication());
    controller.addListener(this);
    controller.start(address, false);
    // The wait ends on 101 or 999, so callers check which one came.
    host.await(() -> statuses.contains(101) || codes.contains(999), 20000);
    return this;
  }

  public LocalServer start() throws Exception {
    // Unresolved, as the UI hands it over. Resolving is left to the controller.
    return start(InetSocketAddress.createUnresolved("127.0.0.1", 8080));
  }

  /** Stops the service, then unbinds (else the controller's finalizer unbinds in a later test). */
  public void stop() {
    if (controller != null) {
      controller.stopService();
      host.sync();
      controller.disconnect();
      host.sync();
    }
  }

  /**
   * GET, or POST with a body, with header names and values; the answer's session cookie is kept
   * for the next requests.
   */
  public HttpURLConnection request(String path, String contentType, byte[] body, String... headers)
      throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
    // Tests assert on redirects themselves, e.g. 302 for "/".
    c.setInstanceFollowRedirects(false);
    for (int i = 0; i < headers.length; i += 2) {
      c.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (cookie != null) {
      c.setRequestProperty("Cookie", cookie);
    }
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
      OutputStream out = c.getOutputStream();
      out.write(body);
      out.close();
    }
    // Sends the request, which must happen before headers like Set-Cookie can be read.
    c.getResponseCode();
    String set = c.getHeaderField("Set-Cookie");
    if (set != null) {
      // Only the first Set-Cookie's name=value is kept, without the attributes after ";".
      cookie = set.split(";")[0];
    }
    return c;
  }

  public HttpURLConnection get(String path) throws Exception {
    return request(path, null, null);
  }

  /** A browser's form upload: one "files" part for each name and content. */
  public HttpURLConnection upload(String path, String[] names, byte[][] contents) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (int i = 0; i < names.length; i++) {
      // The boundary XyZ must match the Content-Type below. Each part ends with CRLF, and
      // "--XyZ--" closes the body.
      body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + names[i]
          + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
      body.write(contents[i]);
      body.write("\r\n".getBytes("UTF-8"));
    }
    body.write("--XyZ--\r\n".getBytes("UTF-8"));
    return request(path, "multipart/form-data; boundary=XyZ", body.toByteArray());
  }

  public static String text(HttpURLConnection c) throws Exception {
    // Below 400 the body is the input stream, else the error stream, which may be null.
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null) {
      for (int b; (b = in.read()) >= 0; ) {
        out.write(b);
      }
      in.close();
    }
    // Decoded only at the end, so multibyte UTF-8 characters are never split.
    return out.toString("UTF-8");
  }

  /** The web client's login: ticket, digest of user, secret, nonce and cnonce, login. */
  public JSONObject login(String user, String secret) throws Exception {
    String nonce = new JSONObject(text(get("/auth/ticket"))).getJSONObject("ticket").getString("nonce");
    // A fresh cnonce each login, so no two digests repeat.
    String cnonce = Long.toHexString(System.nanoTime());
    // hash is SHA-256 of "user:secret:nonce:cnonce", e.g. user "admin", nonce "n1", cnonce "c1"
    // gives "admin:<secret>:n1:c1".
    return new JSONObject(text(get("/auth/login?user=" + URLEncoder.encode(user, "UTF-8")
        + "&cnonce=" + cnonce + "&hash=" + sha256(user + ":" + secret + ":" + nonce + ":" + cnonce))))
        .getJSONObject("auth");
  }

  public static String sha256(String text) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
      // Masking keeps a byte of -1 as "ff", so 32 digest bytes give 64 hex chars.
      hex.append(String.format("%02x", b & 0xff));
    }
    return hex.toString();
  }

  @Override
  public void onStatusChanged(int status) {
    statuses.add(status);
  }

  @Override
  public void onCodeReceived(int code) {
    codes.add(code);
  }

  @Override
  public void onStarted() {
  }

  @Override
  public void onStopped() {
  }
}
