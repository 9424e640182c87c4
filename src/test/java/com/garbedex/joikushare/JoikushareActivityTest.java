/*
 * Checks the home screen's tab switching by tap and swipe, the screens its categories open, and
 * the edition chosen from store purchases. The home screen is brought up through AppLauncher, so
 * it sits on the same activity stack the app host uses. setUp and tearDown clear recorded
 * purchases and reset the feature flags, so each test starts in the free edition with no purchase.
 */
package com.garbedex.joikushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;
import com.garbedex.joikushare.features.FeatureFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoikushareActivityTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // This drops the controllers earlier tests left on AppLauncher's static stack.
    AppLauncher.reset();
    FeatureFlags.getInstance().setStatus(0);
    IabHelper.clearPurchases();
  }

  @After
  public void tearDown() {
    IabHelper.clearPurchases();
    FeatureFlags.getInstance().setStatus(0);
  }

  static JoikushareActivity home() throws Exception {
    // Starting through AppLauncher pauses and stops any activity already in front, then idle()
    // runs ten frames so the layout is finished.
    JoikushareActivity home = (JoikushareActivity) AppLauncher.start(
        new Intent(RuntimeEnvironment.getApplication(), JoikushareActivity.class));
    AppLauncher.idle();
    return home;
  }

  private static void swipe(View view, float fromX, float toX) {
    // Down, one midway move and up at height 5 over 20 ms; from 300 to 50 is a leftward swipe to
    // the next tab, and from 50 to 300 goes back.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 5, 0));
    AppLauncher.idle();
  }

  private static void assertTab(JoikushareActivity home, int tab) {
    // The current tab and visibility must agree: only the chosen tab's view is visible.
    assertEquals(tab, home.currentTab);
    assertEquals(tab == 0, home.firstTabView.getVisibility() == View.VISIBLE);
    assertEquals(tab == 1, home.secondTabView.getVisibility() == View.VISIBLE);
    assertEquals(tab == 2, home.thirdTabView.getVisibility() == View.VISIBLE);
  }

  @Test
  public void tabsShowByTapAndSwipeAndCategoriesOpenTheirScreens() throws Exception {
    JoikushareActivity home = home();
    GridView bar = (GridView) home.tabBar;
    assertEquals(3, bar.getChildCount());
    assertTab(home, 0);
    // Tapping the third cell shows tab 2, and tapping the second cell shows tab 1.
    bar.getChildAt(2).performClick();
    AppLauncher.idle();
    assertTab(home, 2);
    bar.getChildAt(1).performClick();
    AppLauncher.idle();
    assertTab(home, 1);
    // A left swipe on tab 1 moves to tab 2, and two right swipes step back through tab 1 to tab 0.
    swipe(home.secondTabView, 300, 50);
    assertTab(home, 2);
    swipe(home.thirdTabView, 50, 300);
    swipe(home.secondTabView, 50, 300);
    assertTab(home, 0);
    swipe(home.firstTabView, 300, 50);
    assertTab(home, 1);

    ListView categories = (ListView) home.secondTabView;
    Class[] screens = { JoikuSharePhotosActivity.class, JoikuShareMusicsActivity.class,
        JoikuShareVideosActivity.class, JoikuShareFilesActivity.class, JoikuSharePublicPhotosActivity.class };
    assertEquals(screens.length, categories.getAdapter().getCount());
    for (int i = 0; i < screens.length; i++) {
      // getNextStartedActivity takes the intent off the queue, so each loop pass sees only the
      // screen its own click started.
      categories.performItemClick(null, i, i);
      assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void storeAnswerSetsTheEdition() throws Exception {
    JoikushareActivity home = home();
    assertEquals("JoikuShare Free", home.getTitle().toString());
    assertEquals(0, FeatureFlags.getInstance().getStatus());
    // On a fresh start in the free edition, a notice dialog is showing.
    AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(notice.isShowing());
    // Accepting the notice tries the store; the test host has no billing, so a toast shows and the
    // status stays 0.
    notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppLauncher.idle();
    assertEquals("Billing unavailable.", ShadowToast.getTextOfLatestToast());
    assertEquals(0, FeatureFlags.getInstance().getStatus());
    assertTrue(home.getTitle().toString().endsWith("Free"));

    // A recorded purchase makes a newly started home screen read as Pro, with status 0xFFFF and
    // the premium override on.
    IabHelper.recordPurchase("joikushare_1.");
    home = home();
    assertEquals("JoikuShare Pro", home.getTitle().toString());
    assertEquals(0xFFFF, FeatureFlags.getInstance().getStatus());
    assertTrue(home.isPremiumOverride());
  }
}
