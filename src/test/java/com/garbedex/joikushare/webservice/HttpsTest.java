/*
 * Starts the web service with the SSL setting on and checks it comes up. The first test lets the
 * splash activity prepare the app, then fetches /webclient/ over HTTPS and expects the page that
 * loads client.js; the second writes a copy of the bundled keystore, re-keyed under a new
 * password, and gives that password through settings. tearDown stops the server either way.
 */
package com.garbedex.joikushare.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.garbedex.joikushare.SplashscreenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpsTest {
  private final LocalServer server = new LocalServer();

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void servesWebClientOverHttpsWithBundledKeystore() throws Exception {
    // The host's part: the platform's BKS provider, and storage mounted for the splash.
    Security.addProvider(new BouncyCastleProvider());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Robolectric.buildActivity(SplashscreenActivity.class).setup();
    // Idling the main looper for two seconds runs the work the splash posts with delays up to that
    // long.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    // commit writes the preference before returning, ahead of start.
    LocalServer.prefs().edit().putBoolean("settings_webserver_ssl_pref", true).commit();
    server.start();
    // The last status recorded must be 101, the "started" status LocalServer waits for.
    assertEquals(101, (int) server.statuses.get(server.statuses.size() - 1));

    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(null, new TrustManager[] {new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) {
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    }}, null);
    // HTTPS is served on the same port 8080 that plain requests use.
    HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:8080/webclient/").openConnection();
    c.setSSLSocketFactory(tls.getSocketFactory());
    c.setHostnameVerifier((host, session) -> true);
    assertEquals(200, c.getResponseCode());
    assertTrue(LocalServer.text(c).contains("<script src=\"client.js\"></script>"));
  }

  @Test
  public void opensOwnKeystoreWithPasswordFromSettings() throws Exception {
    // The bundled keystore, given the owner's password, in the place the splash copies it to.
    Security.addProvider(new BouncyCastleProvider());
    char[] bundled = "KEYSTORE_PASSWORD".toCharArray();
    char[] own = "own-secret".toCharArray();
    KeyStore store = KeyStore.getInstance("BKS");
    store.load(new FileInputStream("src/main/assets/keystore/joikushare.keystore"), bundled);
    String alias = store.aliases().nextElement();
    // The key and its certificate chain are stored again under the same alias, now locked with the
    // new password.
    store.setKeyEntry(alias, store.getKey(alias, bundled), own, store.getCertificateChain(alias));
    try (OutputStream out = new FileOutputStream(
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "joikushare.keystore"))) {
      // The whole keystore is saved with the new password as well, so only the password put in
      // settings opens it.
      store.store(out, own);
    }

    LocalServer.prefs().edit().putBoolean("settings_webserver_ssl_pref", true)
        .putString("settings_webserver_keystore_password_pref", "own-secret").commit();
    server.start();
    // Reaching 101 shows the server opened this keystore with the password from settings.
    assertEquals(101, (int) server.statuses.get(server.statuses.size() - 1));
  }
}
