package com.garbedex.joikushare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app in Robolectric, its host here, until stopped (not a test; mvn -B test
 * -Dtest=AppLauncher): the launcher activity starts with external storage mounted, the main looper
 * keeps running, each activity the app starts comes to the front as the system would bring it, and
 * every screen or dialog that comes up is printed with the texts it shows. Frames come only as the
 * clock advances, since the home screen's service image blinks without end. Tests start screens the
 * same way through start() and next().
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  /**
   * Static, so it outlives one test; reset clears it. The last element is the activity in front.
   */
  private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

  @Test
  public void run() throws Exception {
    // Set before the first activity, so checks at startup see mounted storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    reset();
    start(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashscreenActivity.class));
    String shown = "";
    // Never returns; the process has to be stopped.
    while (true) {
      // The looper clock moves 100 ms per pass; the sleep keeps the loop from spinning at full
      // speed.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
      next();
      String screen = describe();
      // Prints only when the text changes, so a steady screen prints once.
      if (!screen.equals(shown)) {
        System.out.println(screen);
        shown = screen;
      }
    }
  }

  /** Brings up the activity of the intent as the system does, pausing the one in front. */
  public static Activity start(Intent intent) throws ClassNotFoundException {
    if (!stack.isEmpty()) {
      // The front activity is paused and stopped before the new one is set up.
      stack.get(stack.size() - 1).pause().stop();
    }
    // The intent must name a component whose class extends Activity, else asSubclass throws
    // ClassCastException.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    stack.add(controller);
    return controller.get();
  }

  /**
   * Idles the main looper, closes the finished activities (resuming the one below), and brings up
   * the next activity the app has started; returns the activity in front, or null.
   */
  public static Activity next() throws ClassNotFoundException {
    idle();
    // Walks from the top so removals do not shift the indexes still to visit.
    for (int i = stack.size() - 1; i >= 0; i--) {
      if (stack.get(i).get().isFinishing()) {
        // Only the front activity is still running; one underneath is already stopped and is
        // destroyed directly.
        boolean front = i == stack.size() - 1;
        ActivityController<? extends Activity> done = stack.remove(i);
        (front ? done.pause().stop() : done).destroy();
        if (front && !stack.isEmpty()) {
          // The uncovered activity is restarted and resumed, as when returning to it.
          stack.get(stack.size() - 1).restart().resume();
        }
      }
    }
    // Takes one started intent per call; any others wait for later calls.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // An intent with no component is taken and dropped.
    if (started != null && started.getComponent() != null) {
      return start(started);
    }
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /**
   * Runs the main looper for ten frames: a window that waits for its next frame holds back the
   * messages posted after its layout request, so a message that changes the views delays the next.
   */
  public static void idle() {
    // Ten steps of 20 ms move the clock 200 ms in total.
    for (int i = 0; i < 10; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
  }

  /**
   * Forgets the activities of a finished test. Frames then come only as the clock advances, since
   * the home screen's service image blinks without end.
   */
  public static void reset() {
    stack.clear();
    ShadowChoreographer.setPaused(true);
  }

  /** Closes every activity still up, the front one first. */
  public static void closeAll() {
    while (!stack.isEmpty()) {
      // A finishing activity is destroyed without another pause and stop.
      ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
      (done.get().isFinishing() ? done : done.pause().stop()).destroy();
    }
  }

  private static String describe() {
    StringBuilder out = new StringBuilder();
    if (!stack.isEmpty()) {
      Activity activity = stack.get(stack.size() - 1).get();
      out.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle()).append('\n');
      texts(activity.getWindow().getDecorView(), out);
    }
    // Only the latest dialog is listed, and only while it shows.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      out.append("-- dialog\n");
      texts(dialog.getWindow().getDecorView(), out);
    }
    return out.toString();
  }

  private static void texts(View view, StringBuilder out) {
    // Hidden views and everything under them are skipped.
    if (!view.isShown()) {
      return;
    }
    // Empty texts are left out; buttons are TextViews, so their labels are listed too.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append("  ").append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }
}
