/*
 * Drives the settings screen and checks that what it stores reaches the web service, the server
 * settings reader and the subscription service. Each test builds the screen with open() and works
 * its preferences by key through the preference fragment placed in android.R.id.content. Effects
 * are read back through a LocalServer, a ServerSettings reading the same shared preferences, or a
 * SubscriptionServer on the loopback address. The wizard state is a static field shared across
 * tests, so tearDown puts it back to Wizard_1, destroys the screen and stops the servers.
 */
package com.garbedex.joikushare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garbedex.joikushare.webservice.JoikushareWebService;
import com.garbedex.joikushare.webservice.LocalServer;
import com.garbedex.joikushare.webservice.handlers.ServerSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import subscription.SubscriptionServer;

@RunWith(RobolectricTestRunner.class)
public class JoikuShareSettingsActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * One server is made per test instance, but only the tests that need it start it.
   */
  private final LocalServer server = new LocalServer();
  /**
   * This stays null unless a test starts a subscription server, and tearDown checks for that.
   */
  private SubscriptionServer subscriptions;
  private ActivityController<JoikuShareSettingsActivity> screen;
  private JoikuShareSettingsActivity activity;

  /** The screen lets go of the service too, else its controller's finalizer unbinds in a later test. */
  @After
  public void tearDown() {
    // The screen is null when a test fails before open().
    if (screen != null) {
      screen.pause().stop().destroy();
    }
    server.stop();
    if (subscriptions != null) {
      subscriptions.stop();
    }
    JoikuShareSettingsActivity.wizardState = "Wizard_1";
  }

  @Test
  public void adminNameAndPasswordReachServiceAndWebChangesComeBack() throws Exception {
    server.start();
    // The host lists the running service, so the screen's own controller binds to it
    ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
    running.service = new ComponentName(app, JoikushareWebService.class);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setServices(Collections.singletonList(running));
    // The running-service entry is set up before open() so the screen can find the service when it
    // is created.
    open();
    edit("settings_admin_name_pref", "boss");
    edit("settings_admin_password_pref", "s3cret");
    server.host.sync();
    // A successful login with the new pair shows that both the name and the password reached the
    // server.
    assertEquals("OK", server.login("boss", "s3cret").getString("status"));

    // A hostname change made through the web API comes back as the admin-name preference, after
    // another sync.
    assertEquals(200, server.get("/public/update?hostname=chief").getResponseCode());
    server.host.sync();
    assertEquals("chief", ((EditTextPreference) pref("settings_admin_name_pref")).getText());
  }

  @Test
  public void serverOptionsAreTheOnesTheServiceReads() {
    open();
    String[] boxes = { "settings_webserver_ssl_pref", "settings_webserver_ipauth_pref",
        "settings_webserver_zeroconf_pref" };
    for (String key : boxes) {
      click(key);
    }
    edit("settings_webapps_max_count_pref", "2");
    // ServerSettings reads the shared preferences, so it sees what the screen stored.
    ServerSettings settings = new ServerSettings(app);
    assertTrue(settings.getSslEnabled());
    assertFalse(settings.getIpAuth());
    // The default of true means this passes only if the preference was stored as false.
    assertFalse(settings.getPreferences().getBoolean("settings_webserver_zeroconf_pref", true));
    assertEquals(2, (int) settings.getMaxWebApps());

    // A second click on each box flips it back to its default.
    for (String key : boxes) {
      click(key);
    }
    edit("settings_webapps_max_count_pref", "7");
    // load() reads the preferences again into the same instance, so the reversed values show
    // without building a new one.
    settings.load();
    assertFalse(settings.getSslEnabled());
    assertTrue(settings.getIpAuth());
    assertTrue(settings.getPreferences().getBoolean("settings_webserver_zeroconf_pref", true));
    assertEquals(7, (int) settings.getMaxWebApps());
  }

  @Test
  public void pickedImageIsTheWebProfileImage() throws Exception {
    // The splash screen makes the user folder with the default image
    File user = new File(app.getFilesDir(), ".JoikuShare/www/user");
    user.mkdirs();
    Files.copy(Paths.get("src/main/res/drawable/js_default_user.png"), new File(user, "profileImage.png").toPath());
    // A different drawable is used for the picked photo, so the final comparison can tell it from
    // the default image.
    byte[] picked = Files.readAllBytes(Paths.get("src/main/res/drawable/js_wizard_img_c.png"));
    server.start();
    open();

    PreferenceScreen list = fragment().getPreferenceScreen();
    ProfileImageDialogPreference image = null;
    // The preference is found by type rather than by key.
    for (int i = 0; i < list.getPreferenceCount(); i++) {
      if (list.getPreference(i) instanceof ProfileImageDialogPreference) {
        image = (ProfileImageDialogPreference) list.getPreference(i);
      }
    }
    image.performClick(list);
    android.app.Dialog dialog = image.getDialog();
    dialog.findViewById(R.id.btnChangeProfileImage).performClick();
    idle();
    // The change button closes the dialog and starts a pick for a result from the media store.
    assertFalse(dialog.isShowing());
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

    Uri photo = Uri.parse("content://media/external/images/media/7");
    // The shadow content resolver returns the picked bytes for this fake content uri, and
    // receiveResult delivers it as an OK result.
    shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picked));
    shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(photo));

    JSONObject info = new JSONObject(LocalServer.text(server.get("/public/userinfo"))).getJSONObject("userinfo");
    // The image path in the public user info must serve exactly the picked bytes.
    assertArrayEquals(picked, bytes(server.get(info.getString("userimg")).getInputStream()));
  }

  @Test
  public void setupWizardGoesForwardAndBackAndFinishes() {
    open();
    click("settings_admin_setup_pref");
    AlertDialog wizard = ShadowAlertDialog.getLatestAlertDialog();
    View next = wizard.getButton(DialogInterface.BUTTON_POSITIVE);
    View back = wizard.getButton(DialogInterface.BUTTON_NEGATIVE);
    next.performClick();
    // With empty fields, next stays on Wizard_1.
    assertEquals("Wizard_1", JoikuShareSettingsActivity.wizardState);

    fill(wizard, "boss", "s3cret", null);
    next.performClick();
    assertEquals("Wizard_2", JoikuShareSettingsActivity.wizardState);
    // The wizard's name and password are stored as the same preferences the admin fields use.
    assertEquals("boss", LocalServer.prefs().getString("settings_admin_name_pref", ""));
    assertEquals("s3cret", LocalServer.prefs().getString("settings_admin_password_pref", ""));
    next.performClick();
    // Going forward one page and back one page returns to Wizard_2.
    back.performClick();
    assertEquals("Wizard_2", JoikuShareSettingsActivity.wizardState);
    // Four more presses from Wizard_2 reach the last page, Wizard_6, where the positive button
    // reads as the quit text.
    for (int i = 0; i < 4; i++) {
      next.performClick();
    }
    assertEquals("Wizard_6", JoikuShareSettingsActivity.wizardState);
    assertEquals(app.getString(R.string.quit_button), ((TextView) next).getText().toString());
    // Quitting from the last page closes the wizard.
    next.performClick();
    assertFalse(wizard.isShowing());

    // Once finished, the tutorial opens on the tour past the admin page
    click("settings_general_tutorial_pref");
    AlertDialog tour = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.first_start_wizard_title_2),
        ((TextView) tour.findViewById(R.id.wizard_title)).getText().toString());
    // The tour starts at the second title with the name fields hidden.
    assertEquals(View.GONE, tour.findViewById(R.id.wizard_name_layout).getVisibility());
  }

  @Test
  public void subscriptionsFromSettingsAndFirstStartAreRecorded() throws Exception {
    // AsyncTasks run inline on the calling thread, so the subscription request has finished before
    // the assertions.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // The second argument is the one the later server sets to 0 so that it refuses tokens.
    subscriptions = new SubscriptionServer(new InetSocketAddress("127.0.0.1", 80), 60000);
    open();
    click("settings_admin_setup_pref");
    AlertDialog wizard = ShadowAlertDialog.getLatestAlertDialog();
    fill(wizard, "boss", "s3cret", "me@mail.example");
    wizard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(1, subscriptions.subscribers().size());
    // A subscription made from the settings wizard is recorded with the email and the
    // YOUR_CHANNEL_ID channel.
    assertArrayEquals(new String[] { "me@mail.example", "YOUR_CHANNEL_ID" }, subscriptions.subscribers().get(0));

    JoikuShareAcceptUsageActivity usage =
        Robolectric.buildActivity(JoikuShareAcceptUsageActivity.class).setup().get();
    // The usage box must be checked before the accept button opens the first-start dialog.
    usage.findViewById(R.id.accept_usage_check).performClick();
    usage.findViewById(R.id.accept_usage_button).performClick();
    AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
    fill(first, "boss", "s3cret", "you@mail.example");
    first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(2, subscriptions.subscribers().size());
    // The first-start path records its email under the joikushareandroidfree channel, as the
    // second entry.
    assertArrayEquals(new String[] { "you@mail.example", "joikushareandroidfree" }, subscriptions.subscribers().get(1));

    // A service whose tokens are already out of date refuses them
    subscriptions.stop();
    subscriptions = new SubscriptionServer(new InetSocketAddress("127.0.0.1", 80), 0);
    // The earlier run moved the wizard on, so it is put back to the first page.
    JoikuShareSettingsActivity.wizardState = "Wizard_1";
    click("settings_admin_setup_pref");
    wizard = ShadowAlertDialog.getLatestAlertDialog();
    fill(wizard, "boss", "s3cret", "late@mail.example");
    wizard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // The wizard still moves on even though the subscription was refused, and nothing is recorded.
    assertEquals("Wizard_2", JoikuShareSettingsActivity.wizardState);
    assertTrue(subscriptions.subscribers().isEmpty());
  }

  private void open() {
    // setup() takes the activity through create, start and resume, so the fragment is in place
    // before idling.
    screen = Robolectric.buildActivity(JoikuShareSettingsActivity.class).setup();
    activity = screen.get();
    idle();
  }

  private PreferenceFragment fragment() {
    // The preference fragment is placed in android.R.id.content, and every key lookup goes through
    // it.
    return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
  }

  private Preference pref(String key) {
    return fragment().findPreference(key);
  }

  private void click(String key) {
    // Clicking with the screen opens a text preference's dialog or flips a checkbox.
    pref(key).performClick(fragment().getPreferenceScreen());
    idle();
  }

  /** Opens the preference's dialog, types the value and presses OK. */
  private void edit(String key, String value) {
    click(key);
    EditTextPreference text = (EditTextPreference) pref(key);
    // The value goes into the dialog's field, and only the positive button stores it.
    text.getEditText().setText(value);
    ((AlertDialog) text.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  private static void fill(AlertDialog wizard, String name, String password, String email) {
    ((EditText) wizard.findViewById(R.id.wizard_admin_name)).setText(name);
    ((EditText) wizard.findViewById(R.id.wizard_admin_password)).setText(password);
    // A null email leaves the subscribe box untouched and the email field empty.
    if (email != null) {
      ((CheckBox) wizard.findViewById(R.id.wizard_subscribe)).setChecked(true);
      ((EditText) wizard.findViewById(R.id.wizard_email)).setText(email);
    }
  }

  private static byte[] bytes(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Reads one byte at a time until read returns -1 at the end of the stream.
    for (int b; (b = in.read()) >= 0; ) {
      out.write(b);
    }
    in.close();
    return out.toByteArray();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
