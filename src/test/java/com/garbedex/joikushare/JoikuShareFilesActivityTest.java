/*
 * Exercises the file browser screen against a small tree on external storage, rebuilt before each
 * test with two folders and two files. open() builds the screen, checks it starts empty in the
 * free edition, then raises the feature flags to paid and refreshes so the tree is listed. The
 * helpers drive the screen through clicks and idling of the main looper. After each step the tests
 * compare rows(), which renders the adapter as one string of names, sizes and share marks, so
 * order and size format are checked along with content. Sharing tests also start a LocalServer and
 * read back what a logged-in guest can find.
 */
package com.garbedex.joikushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoikuShareFilesActivityTest {
  /**
   * Every folder the tests make and every uri they expect hangs off this directory.
   */
  private final File root = Environment.getExternalStorageDirectory();

  @Before
  public void setUp() throws Exception {
    // Empty stays without children so browsing into it shows the empty-folder text, and deleting
    // it shows that folders go too.
    new File(root, "Docs").mkdirs();
    new File(root, "Empty").mkdirs();
    // The contents set the sizes rows() shows: 5 bytes gives a.txt(5b) and 10 bytes gives
    // note.txt(10b).
    write(new File(root, "Docs/a.txt"), "hello");
    write(new File(root, "note.txt"), "0123456789");
  }

  @After
  public void tearDown() {
    // open() sets 0xFFFF on the singleton, which outlives this test instance, so the status goes
    // back to 0 here.
    FeatureFlags.getInstance().setStatus(0);
  }

  @Test
  public void browsesFoldersAndShowsEmptyOnes() {
    JoikuShareFilesActivity a = open();
    assertEquals("/", a.pathText.getText().toString());
    // Folders show an empty size bracket, so Docs and Empty read as Docs() and Empty().
    assertEquals("Docs() Empty() note.txt(10b)", rows(a));
    // Position 0 is Docs; a null view is enough for the item listener to open it.
    a.listView.performItemClick(null, 0, 0);
    idle();
    assertEquals("/Docs/", a.pathText.getText().toString());
    assertEquals("a.txt(5b)", rows(a));
    click(a, R.id.files_up);
    // After going back to the root, position 1 is Empty.
    a.listView.performItemClick(null, 1, 1);
    idle();
    // For a folder with no entries, the list is hidden and the empty text is shown in its place.
    assertEquals(View.GONE, a.listView.getVisibility());
    assertEquals(View.VISIBLE, a.emptyText.getVisibility());
    assertEquals(a.getString(R.string.empty_folder), a.emptyText.getText().toString());
    click(a, R.id.files_up);
    assertEquals("Docs() Empty() note.txt(10b)", rows(a));
    // Going up from the root finishes the activity instead of moving anywhere.
    click(a, R.id.files_up);
    assertTrue(a.isFinishing());
  }

  @Test
  public void opensAFileInAViewer() {
    JoikuShareFilesActivity a = open();
    a.listView.performItemClick(null, 2, 2);
    Intent view = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.fromFile(new File(root, "note.txt")), view.getData());
    assertEquals("text/*", view.getType());
  }

  @Test
  public void longPressOnAFileOpensItsDialogAndNoViewer() {
    JoikuShareFilesActivity a = open();
    // The row must already be laid out for its top to be usable; the idle in open() makes sure of
    // that.
    View row = a.listView.getChildAt(2);
    long t = SystemClock.uptimeMillis();
    a.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
    // Advancing the clock one second between down and up lets the long-press timeout fire before
    // the finger lifts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    a.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
    idle();
    assertEquals("note.txt", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.setFoldertext)).getText().toString());
    // No started activity shows the press was handled only as a long press and not also as a tap.
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void createsFoldersWithFilteredNames() {
    JoikuShareFilesActivity a = open();
    click(a, R.id.files_new_folder);
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText name = (EditText) dialog.findViewById(R.id.setFoldertext);
    // The field drops the slash and question mark as they are typed, so New/Dir? reads back as
    // NewDir.
    name.setText("New/Dir?");
    assertEquals("NewDir", name.getText().toString());
    dialog.findViewById(R.id.btnOK).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertTrue(new File(root, "NewDir").isDirectory());
    // The new folder is listed between Empty and note.txt.
    assertEquals("Docs() Empty() NewDir() note.txt(10b)", rows(a));

    click(a, R.id.files_new_folder);
    dialog = ShadowDialog.getLatestDialog();
    // OK is pressed on a fresh dialog without typing anything.
    dialog.findViewById(R.id.btnOK).performClick();
    idle();
    // A failed create leaves the dialog open, shows the failed toast and lists nothing new.
    assertTrue(dialog.isShowing());
    assertEquals(a.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    assertEquals("Docs() Empty() NewDir() note.txt(10b)", rows(a));
  }

  @Test
  public void renamesAndDeletesSelectedItems() {
    JoikuShareFilesActivity a = open();
    check(a, 2);
    click(a, R.id.files_rename);
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText name = (EditText) dialog.findViewById(R.id.setFoldertext);
    // The rename dialog opens with the selected item's name filled in.
    assertEquals("note.txt", name.getText().toString());
    name.setText("memo.txt");
    dialog.findViewById(R.id.btnOK).performClick();
    idle();
    assertTrue(new File(root, "memo.txt").isFile());
    // The renamed file keeps its 10 bytes and its place in the list.
    assertEquals("Docs() Empty() memo.txt(10b)", rows(a));

    // Positions 1 and 2 are now Empty and memo.txt, and both are marked.
    check(a, 1);
    check(a, 2);
    click(a, R.id.files_delete);
    // Cancelling deletes nothing, and the marks stay for the second delete below.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("Docs() Empty() memo.txt(10b)", rows(a));
    click(a, R.id.files_delete);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // Both the folder and the file are removed, and only Docs remains.
    assertEquals("Docs()", rows(a));
    assertFalse(new File(root, "memo.txt").exists());
    assertFalse(new File(root, "Empty").exists());
  }

  @Test
  public void sharesWithFriendsAndUnshares() throws Exception {
    // The server lets the test read the shares back as a friend would; finally stops it even when
    // an assertion fails.
    LocalServer server = new LocalServer().start();
    try {
      JoikuShareFilesActivity a = open();
      check(a, 2);
      // The shared row gets the star while staying in the full listing.
      share(a, R.id.sharefriendsButton);
      assertEquals("Docs() Empty() note.txt(10b)*", rows(a));
      // This button switches the list to shared items only; pressing it again further down returns
      // to the full listing.
      click(a, R.id.files_shared);
      assertEquals("note.txt(10b)*", rows(a));
      // A guest login using the controller's PIN is the view of a friend.
      server.login("guest", server.controller.getPin());
      // friendsSee ends each name with a space, so one share reads note.txt followed by a space.
      assertEquals("note.txt ", friendsSee(server));

      click(a, R.id.files_shared);
      check(a, 2);
      share(a, R.id.unshareButton);
      assertEquals("Docs() Empty() note.txt(10b)", rows(a));
      // After unsharing, the search returns no entries and the joined names are empty.
      assertEquals("", friendsSee(server));
    } finally {
      server.stop();
    }
  }

  /** The screen as the home screen opens it: empty in the free edition, then paid and refreshed. */
  private static JoikuShareFilesActivity open() {
    JoikuShareFilesActivity a = Robolectric.buildActivity(JoikuShareFilesActivity.class, new Intent()).setup().get();
    idle();
    // With status 0 from the start or from tearDown, the free edition lists nothing.
    assertEquals(0, a.listView.getAdapter().getCount());
    FeatureFlags.getInstance().setStatus(0xFFFF);
    click(a, R.id.files_refresh);
    return a;
  }

  /** Each row's name, size in brackets and a star for the share mark. */
  private static String rows(JoikuShareFilesActivity a) {
    String rows = "";
    for (int i = 0; i < a.fileAdapter.getCount(); i++) {
      // A null convertView builds a new row for each position, so the text does not depend on
      // which rows are on screen.
      View row = a.fileAdapter.getView(i, null, a.listView);
      String timeAndSize = ((TextView) row.findViewById(R.id.fileTimeandsize)).getText().toString();
      // Dropping the first 19 characters of the time-and-size text and trimming leaves the size,
      // such as 10b; a folder leaves nothing.
      rows += " " + ((TextView) row.findViewById(R.id.filename)).getText() + "(" + timeAndSize.substring(19).trim() + ")"
          + (row.findViewById(R.id.fileshareImage).getVisibility() == View.VISIBLE ? "*" : "");
    }
    return rows.trim();
  }

  private static void check(JoikuShareFilesActivity a, int position) {
    // The row's status control toggles the item's mark, so a second call on the same position
    // unmarks it.
    a.fileAdapter.getView(position, null, a.listView).findViewById(R.id.shareitemStatus).performClick();
    idle();
  }

  /** Picks a share dialog button and waits for the app's ShareFilesTask and its reload. */
  private static void share(JoikuShareFilesActivity a, int button) throws Exception {
    click(a, R.id.files_share);
    ShadowDialog.getLatestDialog().findViewById(button).performClick();
    // The serial executor runs one task at a time in order, so this latch only counts down after
    // the share task queued before it has run in the background.
    CountDownLatch done = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
    // The idle then runs the task's result on the main looper along with the list reload.
    idle();
  }

  private static String friendsSee(LocalServer server) throws Exception {
    // Shared items come back as collection.entry in the JSON of the storage search.
    JSONArray shared = new JSONObject(LocalServer.text(server.get("/filesys/search/storage/")))
        .getJSONObject("collection").getJSONArray("entry");
    String names = "";
    for (int i = 0; i < shared.length(); i++) {
      names += shared.getJSONObject(i).getString("name") + " ";
    }
    return names;
  }

  private static void click(JoikuShareFilesActivity a, int id) {
    a.findViewById(id).performClick();
    idle();
  }

  private static void idle() {
    // Unlike AppLauncher's timed idle, this runs only the messages already due and does not move
    // the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void write(File f, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    // The texts are ASCII, so their UTF-8 byte counts equal their lengths, which rows() checks.
    out.write(text.getBytes("UTF-8"));
    out.close();
  }
}
