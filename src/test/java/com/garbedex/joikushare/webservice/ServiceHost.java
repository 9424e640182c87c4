package com.garbedex.joikushare.webservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host's part for one of the app's services under Robolectric, which only records
 * startService, bindService and stopService. Build it before the app binds: it creates the
 * service and hands its binder to every bindService for the service's class. sync() then runs
 * onStartCommand for each start intent the app sent (bind intents, which carry no action, are
 * recorded as started too and are skipped), onDestroy once the app stops the service or the
 * service stops itself, and the main looper's due messages.
 */
public class ServiceHost<T extends Service> {
  private final Application app = RuntimeEnvironment.getApplication();
  private final Class<T> type;
  private final ServiceController<T> controller;
  private int startId = 0;
  private boolean destroyed = false;

  /**
   * Builds and creates the service at once, so onCreate runs before any bind. The binder is
   * fetched once, and every later bind for this class gets that same one.
   */
  public ServiceHost(Class<T> type) {
    this.type = type;
    Intent intent = new Intent(app, type);
    controller = Robolectric.buildService(type, intent).create();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(app, type), controller.get().onBind(intent));
    // as on a device, unbinding does not call onServiceDisconnected
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
  }

  public T get() {
    return controller.get();
  }

  public T sync() {
    // Drains the whole queue, so start intents for other services are consumed and dropped as
    // well.
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      // A destroyed service is not created again: its later start intents are discarded. Start ids
      // count up from 1.
      if (isFor(i) && i.getAction() != null && !destroyed) {
        controller.withIntent(i).startCommand(0, ++startId);
      }
    }
    for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
      if (isFor(i)) {
        destroy();
      }
    }
    // Catches a stopSelf from the service itself, which the stopped-service queue above does not
    // cover.
    if (shadowOf(controller.get()).isStoppedBySelf()) {
      destroy();
    }
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** Syncs until the condition holds, or fails after the timeout. */
  public void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    for (sync(); !condition.call(); sync()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + type.getSimpleName());
      }
      // Real time passes between rounds so server threads can progress. The timeout is wall-clock,
      // not looper time.
      Thread.sleep(20);
    }
  }

  public void destroy() {
    // onDestroy runs at most once, whether sync or a test gets here first.
    if (!destroyed) {
      destroyed = true;
      controller.destroy();
    }
  }

  private boolean isFor(Intent intent) {
    return intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
  }
}
