package com.garbedex.joikushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbedex.joikushare.database2.WebAppManager;
import com.garbedex.joikushare.webservice.JoikushareWebService;
import com.garbedex.joikushare.webservice.LocalServer;
import com.garbedex.joikushare.webservice.ServiceHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** Starts the web server on loopback: run under flock /tmp/joikushare-server.lock. */
@RunWith(RobolectricTestRunner.class)
public class JoikushareServerTest {
  /**
   * Application context shared by the preference, file and service calls.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Stays null until home() runs, and tearDown uses that to decide whether a service was started.
   */
  private ServiceHost<JoikushareWebService> host;

  @Before
  public void setUp() throws Exception {
    // Clears launcher state left by an earlier test, so next() sees only this test's activities.
    AppLauncher.reset();
    // A fresh process: the web-app manager keeps the files folder of its first caller
    Field manager = WebAppManager.class.getDeclaredField("instance");
    manager.setAccessible(true);
    // Setting the static field to null makes the next caller build a new manager with this test's
    // files folder.
    manager.set(null, null);
  }

  @After
  public void tearDown() throws Exception {
    AppLauncher.closeAll();
    // If a server were left listening, the next test's awaitServer(true) would succeed at once.
    if (host != null) {
      app.stopService(new Intent(app, JoikushareWebService.class));
      // Waits up to 10000 ms for the root path to stop answering, which frees the port for the
      // next test.
      host.await(() -> !answers("/"), 10000);
    }
  }

  /**
   * The host is created before home opens, so the service that home starts can be awaited.
   */
  private JoikushareActivity home() throws Exception {
    host = new ServiceHost<JoikushareWebService>(JoikushareWebService.class);
    return JoikushareActivityTest.home();
  }

  private void awaitServer(boolean up) throws Exception {
    // Idles the launcher on each poll, so main-thread work that starts or stops the service can
    // run while the test waits; it gives up after 20000 ms.
    host.await(() -> {
      AppLauncher.idle();
      return answers("/") == up;
    }, 20000);
    // One more idle lets the UI catch up with the state change the server has just shown.
    AppLauncher.idle();
  }

  private static boolean answers(String path) {
    // Any HTTP status, even an error one, counts as answering; only a failed connection or read
    // gives null.
    return get(path) != null;
  }

  private static String get(String path) {
    try {
      // Short timeouts keep each poll quick when nothing listens on the port.
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
      c.setConnectTimeout(500);
      c.setReadTimeout(2000);
      // Redirects are returned as they are, so their 3xx code shows in the result.
      c.setInstanceFollowRedirects(false);
      // For codes of 400 and above the body is on the error stream, and an absent stream is
      // replaced by an empty one.
      InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
      // The \A delimiter makes next() read the whole body as one token, and an empty body gives ""
      // through hasNext.
      Scanner body = new Scanner(in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
      // The result is the code, a space and the body, for example "200 <p>chat</p>".
      return c.getResponseCode() + " " + (body.hasNext() ? body.next() : "");
    } catch (Exception e) {
      return null;
    }
  }

  private static int image(JoikushareActivity home) {
    // Reads the resource id the status drawable was created from, so it can be compared with the
    // expected state image.
    return shadowOf(home.serviceImage.getDrawable()).getCreatedFromResId();
  }

  private void startLocally(JoikushareActivity home) throws Exception {
    home.findViewById(R.id.home_start_button).performClick();
    // Start opens the network choice dialog; picking local closes it and starts the service.
    assertTrue(home.networkDialog.isShowing());
    home.networkDialog.findViewById(R.id.network_local_button).performClick();
    assertFalse(home.networkDialog.isShowing());
    awaitServer(true);
  }

  private void exit(JoikushareActivity home, boolean keepRunning) throws Exception {
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // The back key opens an exit dialog whose check box decides whether the service keeps running.
    Dialog exit = ShadowDialog.getLatestDialog();
    ((CheckBox) exit.findViewById(R.id.serverState)).setChecked(keepRunning);
    exit.findViewById(R.id.exit_ok_button).performClick();
    // next() advances the launcher after the click finishes home, and sync lets the service settle
    // before the destroyed check.
    AppLauncher.next();
    host.sync();
    assertTrue(home.isDestroyed());
  }

  @Test
  public void startsLocallyShowsStateAnswersAndStops() throws Exception {
    JoikushareActivity home = home();
    assertEquals(R.drawable.joikushare_main_service, image(home));
    startLocally(home);
    assertTrue(home.isServiceRunning());
    assertEquals(R.drawable.joikushare_main_service_active_local, image(home));
    assertTrue(home.networkTitleText.getText().toString().contains(app.getString(R.string.local_network_name)));
    String pinLabel = app.getString(R.string.home_pin_label) + ": ";
    String shown = text(home, R.id.home_pin_text);
    assertTrue(shown, shown.startsWith(pinLabel));
    // The pin shown after the label is checked by logging in as guest with it on a separate
    // LocalServer client.
    assertEquals("OK", new LocalServer().login("guest", shown.substring(pinLabel.length())).getString("status"));

    home.findViewById(R.id.home_stop_button).performClick();
    awaitServer(false);
    assertFalse(home.isServiceRunning());
    assertEquals(R.drawable.joikushare_main_service, image(home));
    assertEquals(View.VISIBLE, home.findViewById(R.id.home_start_button).getVisibility());
    // Once the server stops, the pin text is cleared to an empty string.
    assertEquals("", text(home, R.id.home_pin_text));
  }

  @Test
  public void exitKeepsTheServerWhenTickedAndStopsItOtherwise() throws Exception {
    JoikushareActivity home = home();
    startLocally(home);
    exit(home, true);
    // With the box ticked the server still answers after home is destroyed, so the test stops it
    // itself.
    assertTrue(answers("/"));
    app.stopService(new Intent(app, JoikushareWebService.class));
    awaitServer(false);

    // The second round needs a fresh launcher and a new home, because the first home is destroyed.
    AppLauncher.reset();
    home = home();
    startLocally(home);
    exit(home, false);
    awaitServer(false);
  }

  @Test
  public void autostartServesTheWifiNetworkWhenHomeOpens() throws Exception {
    // Autostart is read from the app's default preferences file, and commit writes it before home
    // opens.
    app.getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS).edit()
        .putBoolean("settings_general_autostart_pref", true).commit();
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
    shadowOf(wifi).setSSID("homenet");
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    JoikushareActivity home = home();
    awaitServer(true);
    assertEquals("127.0.0.1", home.serverAddress);
    assertEquals(R.drawable.joikushare_main_service_active, image(home));
    assertTrue(home.networkTitleText.getText().toString().contains("homenet"));
  }

  @Test
  public void installsShowsTogglesOpensAndUninstallsAWebApp() throws Exception {
    // The package zip is placed where the install screen lists packages, before home opens.
    File packages = new File(app.getFilesDir(), ".JoikuShare/packages");
    packages.mkdirs();
    writePackage(new File(packages, "chat.zip"));
    JoikushareActivity home = home();
    // Menu item 1 opens the install screen.
    shadowOf(home).clickMenuItem(1);
    Activity install = AppLauncher.next();
    ListView packageList = (ListView) install.findViewById(R.id.install_list);
    AppLauncher.idle();
    // Installing the first listed package returns to home and finishes the install screen; both
    // web-app adapters then hold one entry.
    packageList.getChildAt(0).findViewById(R.id.appinstallButton).performClick();
    assertTrue(AppLauncher.next() == home);
    assertTrue(install.isDestroyed());
    assertEquals(1, home.webAppAdapter.getCount());
    assertEquals(1, home.webAppListAdapter.getCount());
    shadowOf(home).clickMenuItem(1);
    install = AppLauncher.next();
    AppLauncher.idle();
    packageList = (ListView) install.findViewById(R.id.install_list);
    // When install is reopened, the install button of the already installed package is hidden.
    assertEquals(View.GONE, packageList.getChildAt(0).findViewById(R.id.appinstallButton).getVisibility());
    install.finish();
    AppLauncher.next();

    GridView apps = (GridView) home.thirdTabView;
    apps.performItemClick(null, 0, 0);
    Activity details = AppLauncher.next();
    assertEquals("Chat", text(details, R.id.headerAppName));
    assertEquals("1.2", text(details, R.id.headerAppVersion));
    assertEquals("Talk in the browser", text(details, R.id.headerAppDescription));
    assertTrue(text(details, R.id.headerAppPublisher).endsWith(": Example Ltd"));
    // A freshly installed app starts enabled with its status box checked, and the visibility
    // dialog preselects option2.
    assertTrue(((CheckBox) details.findViewById(R.id.appStatus)).isChecked());
    details.findViewById(R.id.visibilityTitle).performClick();
    AppLauncher.idle();
    Dialog settings = ShadowDialog.getLatestDialog();
    assertEquals("Chat", ((TextView) settings.findViewById(R.id.webapplication_name)).getText().toString());
    assertTrue(((RadioButton) settings.findViewById(R.id.option2)).isChecked());
    settings.dismiss();
    String folder = home.getWebApp(0).getDirectory();
    // The app is unpacked under www/webapps, in the folder named by getDirectory().
    assertTrue(new File(app.getFilesDir(), ".JoikuShare/www/webapps/" + folder + "/index.html").exists());

    // Each round toggles the status box and goes back: the first toggle disables the app and the
    // second enables it again, and the grid's selected image is visible only while the app is
    // disabled.
    for (String status : new String[] { "disabled", "enabled" }) {
      details.findViewById(R.id.appStatus).performClick();
      details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(AppLauncher.next() == home);
      assertEquals(status, home.getWebApp(0).getStatus());
      View cell = apps.getAdapter().getView(0, null, apps);
      assertEquals(status.equals("enabled") ? View.GONE : View.VISIBLE,
          cell.findViewById(R.id.tabserver_grid_item_selected_image).getVisibility());
      apps.performItemClick(null, 0, 0);
      details = AppLauncher.next();
    }

    ListView serverList = (ListView) home.findViewById(R.id.home_server_list);
    details.finish();
    AppLauncher.next();
    // The first click on the server list entry starts the server; the second, once the server
    // answers, opens the app page.
    serverList.performItemClick(null, 0, 0);
    awaitServer(true);
    serverList.performItemClick(null, 0, 0);
    Activity page = AppLauncher.next();
    String url = shadowOf((WebView) page.findViewById(R.id.webapplication_view)).getLastLoadedUrl();
    assertEquals("http://127.0.0.1:8080/webapps/" + folder + "/index.html", url);
    // The host part is stripped from the page URL because get() adds it back.
    assertEquals("200 <p>chat</p>", get(url.substring("http://127.0.0.1:8080".length())));
    page.finish();
    AppLauncher.next();
    ((GridView) home.tabBar).getChildAt(2).performClick();
    AppLauncher.idle();
    long t = SystemClock.uptimeMillis();
    // A down event, one second of main-looper time and then an up event at the same spot form a
    // long press.
    apps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    apps.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
    assertEquals("Chat", text(AppLauncher.next(), R.id.headerAppName));
    // After the long press's details screen is taken, nothing else was started, so the press did
    // not also count as a click.
    assertNull("a long press opens the details once", shadowOf(home).getNextStartedActivity());
    AppLauncher.next().finish();
    AppLauncher.next();

    apps.performItemClick(null, 0, 0);
    details = AppLauncher.next();
    // Uninstall returns to home, removes the adapter entry and deletes the app's folder.
    details.findViewById(R.id.appuninstall).performClick();
    assertTrue(AppLauncher.next() == home);
    assertTrue(details.isDestroyed());
    assertEquals(0, home.webAppAdapter.getCount());
    assertFalse(new File(app.getFilesDir(), ".JoikuShare/www/webapps/" + folder).exists());
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Builds a minimal package: a manifest whose name, version, description and company the details
   * screen shows, and an index.html that the server returns.
   */
  private static void writePackage(File zip) throws Exception {
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    out.putNextEntry(new ZipEntry("webappmanifest.xml"));
    out.write(("<webappmanifest><name>Chat</name><description>Talk in the browser</description>"
        + "<category>Social</category><version>1.2</version><icons><icon16>icon16.png</icon16></icons>"
        + "<permissions><permission>files</permission></permissions><manifest_version>1</manifest_version>"
        + "<cordova_version>2.2</cordova_version><company>Example Ltd</company><prize>0</prize>"
        + "<size>1 KB</size><languages><language>en</language></languages></webappmanifest>").getBytes("UTF-8"));
    out.putNextEntry(new ZipEntry("index.html"));
    out.write("<p>chat</p>".getBytes("UTF-8"));
    // close() finishes the last entry and writes the zip directory.
    out.close();
  }
}
