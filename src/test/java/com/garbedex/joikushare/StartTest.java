/*
 * Tests the launch path that begins at the splash screen. A first start prepares the app's files,
 * shows the usage acceptance screen and runs the setup wizard before home; a later start goes
 * straight home; and with storage unmounted the splash quits. Each test starts from a reset
 * launcher with storage mounted, and startSplash advances the main looper by one second so the
 * splash's delayed step runs. Acceptance is recorded as a file named up in the files folder, and
 * its presence is what sends a later start home.
 */
package com.garbedex.joikushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * Application context used for files, preferences and intents.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    AppLauncher.reset();
    // Storage is mounted by default, and the storage test unmounts it itself.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  private Activity startSplash() throws Exception {
    Activity splash = AppLauncher.start(new Intent(Intent.ACTION_MAIN).setClass(app, SplashscreenActivity.class));
    // One second of looper time lets the splash move on to its next screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return splash;
  }

  @Test
  public void firstStartSetsUpAcceptsUsageAndRunsWizardHome() throws Exception {
    startSplash();
    Activity usage = AppLauncher.next();
    assertTrue(usage instanceof JoikuShareAcceptUsageActivity);
    // A first start unpacks the web client, creates the packages folder, writes a non-empty
    // profile image, creates a keystore and sets the theme preference to "a".
    File root = new File(app.getFilesDir(), ".JoikuShare");
    assertTrue(new File(root, "www/webclient/index.html").exists());
    assertTrue(new File(root, "packages").isDirectory());
    assertTrue(new File(root, "www/user/profileImage.png").length() > 0);
    assertTrue(new File(app.getFilesDir(), "joikushare.keystore").exists());
    SharedPreferences prefs = app.getSharedPreferences("com.garbedex.joikushare_preferences", Context.MODE_MULTI_PROCESS);
    assertEquals("a", prefs.getString("settings_admin_theme_pref", null));

    Button accept = (Button) usage.findViewById(R.id.accept_usage_button);
    assertTrue(accept.isEnabled());
    // Accepting without ticking the box only closes the screen and leaves no up file.
    accept.performClick();
    assertTrue(usage.isFinishing());
    assertFalse(new File(app.getFilesDir(), "up").exists());

    // A second usage screen, this time with the box ticked, writes the up file and opens the
    // wizard.
    usage = AppLauncher.start(new Intent(app, JoikuShareAcceptUsageActivity.class));
    usage.findViewById(R.id.accept_usage_check).performClick();
    usage.findViewById(R.id.accept_usage_button).performClick();
    assertTrue(new File(app.getFilesDir(), "up").exists());

    AlertDialog wizard = (AlertDialog) ShadowDialog.getLatestDialog();
    Button next = wizard.getButton(DialogInterface.BUTTON_POSITIVE);
    Button back = wizard.getButton(DialogInterface.BUTTON_NEGATIVE);
    TextView title = (TextView) wizard.findViewById(R.id.wizard_title);
    // Next leads to page 1; with the admin name and password filled in, next goes to page 5, and
    // back returns to page 1.
    next.performClick();
    assertEquals(app.getString(R.string.first_start_wizard_title_1), title.getText().toString());
    ((EditText) wizard.findViewById(R.id.wizard_admin_name)).setText("admin");
    ((EditText) wizard.findViewById(R.id.wizard_admin_password)).setText("secret");
    next.performClick();
    assertEquals(app.getString(R.string.first_start_wizard_title_5), title.getText().toString());
    back.performClick();
    assertEquals(app.getString(R.string.first_start_wizard_title_1), title.getText().toString());
    next.performClick();
    // Two more clicks reach page 6, and the last next saves the admin name and password and opens
    // home.
    next.performClick();
    assertEquals(app.getString(R.string.first_start_wizard_title_6), title.getText().toString());
    next.performClick();
    assertEquals("admin", prefs.getString("settings_admin_name_pref", null));
    assertEquals("secret", prefs.getString("settings_admin_password_pref", null));
    assertTrue(AppLauncher.next() instanceof JoikushareActivity);
  }

  @Test
  public void nextStartGoesHome() throws Exception {
    // An existing up file marks usage as already accepted.
    app.openFileOutput("up", Context.MODE_PRIVATE).close();
    startSplash();
    assertTrue(AppLauncher.next() instanceof JoikushareActivity);
  }

  @Test
  public void withoutStorageSplashQuits() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    Activity splash = startSplash();
    assertTrue(splash.isFinishing());
    // Nothing is started, and the toast says there is no SD card.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertTrue(ShadowToast.getTextOfLatestToast().contains("No SD CARD"));
  }
}
