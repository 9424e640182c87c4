/*
 * Runs plugin requests for one service on its own looper thread and gathers their results.
 * postRequest sends each request as a message that SessionHandler passes to sendRequest. Results
 * return through sendPluginResult, which queues them and wakes one waiter: a thread sleeping in an
 * HTTP handler, a Jetty continuation, or, for keep-alive sessions, a Notifier. Expiry follows the
 * mode and the time of the last mode call, and SessionManager reuses sessions through reset and
 * reinitialize.
 */
package com.garbedex.joikushare.webservice.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.cordova.api.PluginManager;
import org.apache.cordova.api.PluginResult;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSession extends Thread implements org.apache.cordova.PluginResultSink, Session {
  private String serviceName = null;
  private boolean keepAlive = false;
  private org.eclipse.jetty.continuation.Continuation responder = null;
  private Notifier notifier = null;
  private Thread waitingThread = null;
  private Vector results = null;
  private PluginManager connection = null;
  private long lastTouched;
  private SessionManager manager = null;
  /**
   * MODE_NONE never expires; MODE_SHORT expires after 10 s and MODE_LONG after 20 s without a new
   * mode call. Keep-alive sessions never expire.
   */
  private int mode = MODE_NONE;
  private static int MODE_NONE  = 0;
  private static int MODE_LONG  = 1;
  private static int MODE_SHORT = 2;
  public Handler handler;

  public ServiceSession(String serviceName, boolean keepAlive,
                        SessionManager manager) {
    this.serviceName = serviceName;
    this.keepAlive = keepAlive;
    this.manager = manager;
    // The connection gets both this session and the manager, so results come back through sendPluginResult().
    connection = new PluginManager(this, this.manager);
    results = new Vector();
    // The thread starts at once, but handler stays null until run() has prepared the looper;
    // postRequest waits for it.
    start();
  }
  
  final boolean sendRequest(String service, String action, String cbid, String args) {
    return connection.exec(service, action, cbid, args);
  }
  
  /**
   * Readies the session for the pool: plugins are destroyed and cleared, and queued results,
   * callbacks and pending requests are dropped; the looper thread keeps running.
   */
  public void reset() {
    connection.onDestroy();
    connection.clearPluginObjects();
    results.clear();
    notifier = null;
    responder = null;
    if(handler != null) handler.removeMessages(1);
  }
  
  /**
   * An empty string is ignored; the JSON must carry service, action, cbid and args as strings, and
   * if parsing or any key fails nothing is posted.
   */
  public void dispatchJson(String str) {
    if(str.length() >= 1) {
      try {
        JSONObject o = new JSONObject(str);
        this.postRequest(o.getString("service"), o.getString("action"),
            o.getString("cbid"), o.getString("args"));
      } catch (JSONException e) {
      }
    }
  }
  
  /* Hands the request over to the looper thread of this session */
  public boolean postRequest(String service, String action, String cbid, String args) {
    Bundle data = new Bundle();
    data.putStringArray("msg", new String[] {service, action, cbid, args});
    Message msg = Message.obtain(null, 1);
    msg.setData(data);
    synchronized(this) {
      // Blocks until run() has created the handler; an interrupt during the wait returns false and
      // drops the request.
      while(handler == null) {
        try {
          wait();
        } catch (InterruptedException e) {
          return false;
        }
      }
    }
    return handler.sendMessage(msg);
  }
  
  /**
   * Gives a pooled session a new name and mode flags; plugins are not reset here, as returnToPool
   * ran reset when pooling it.
   */
  public void reinitialize(String serviceName, boolean keepAlive) {
    this.serviceName = serviceName;
    this.keepAlive = keepAlive;
    results.clear();
    notifier = null;
    responder = null;
    waitingThread = null;
    if(handler != null) handler.removeMessages(1);
  }

  public void setWaitingThread(Thread waitingThread) {
    this.waitingThread = waitingThread;
  }

  public void setResponder(org.eclipse.jetty.continuation.Continuation responder) {
    this.responder = responder;
  }
  
  public void setNotifier(Notifier notifier) {
    this.notifier = notifier;
  }
  
  public void clearWaitingThread(Thread waitingThread) {
    this.waitingThread = null;
  }
  
  public void clearResponder(org.eclipse.jetty.continuation.Continuation responder) {
    this.responder = null;
  }
  
  public void clearNotifier(Notifier notifier) {
    this.notifier = null;
  }

  public boolean connect() {
    connection.init();
    return true;
  }
  
  public boolean hasResults() {
    return !(results == null || results.isEmpty());
  }
  
  public Vector takeResults() {
    // The copy and the clear run under the vector's own lock, which its add() takes too, so a result
    // added by sendPluginResult() cannot be lost between them.
    synchronized(results) {
      Vector v = (Vector) results.clone();
      results.removeAllElements();
      return v;
    }
  }
  
  public void setShortMode() {
    lastTouched = System.currentTimeMillis();
    mode = MODE_SHORT;
  }
  
  public void setLongMode() {
    lastTouched = System.currentTimeMillis();
    mode = MODE_LONG;
  }
  
  protected void finalize() {
    reset();
    results.clear();
    connection = null;
    results = null;
    manager = null;
    if(handler != null) {
      handler.getLooper().quit();
      handler = null;
    }
  }
  
  /**
   * Example: after setShortMode at time t, the session stays valid through t + 10000 ms and turns
   * invalid at t + 10001 ms.
   */
  public boolean isValid() {
    boolean result = true;
    
    if(keepAlive == true) {
      result = true;
    } else {
      if(mode == MODE_SHORT && 
        lastTouched + 10000L < System.currentTimeMillis())
        result = false;
      else if(mode == MODE_LONG && 
        lastTouched + 20000L < System.currentTimeMillis())
        result = false;
    }
    return result;
  }

  public void release() {
    manager.removeSession(serviceName);
  }

  /* Ends the looper thread of a session that the manager drops, once run() has prepared it */
  synchronized void quit() {
    // An interrupt during the wait returns without quitting the looper.
    while(handler == null) {
      try {
        wait();
      } catch (InterruptedException e) {
        return;
      }
    }
    handler.getLooper().quit();
  }

  @Override /* Thread */
  public void run() {
    Looper.prepare();
    // The handler is set, and waiters in postRequest and quit are woken, under the same lock they
    // wait on, so none misses the notification.
    synchronized(this) {
      handler = new SessionHandler(this);
      notifyAll();
    }
    Looper.loop();
  }
  
  /*
   * Queues a result for this service and wakes up whoever waits for it
   */
  public void sendPluginResult(PluginResult result, String callback) {
    // Results whose callback id does not begin with the service name belong to another session and
    // are dropped; an event already queued is not added again.
    if(result == null || !callback.startsWith(serviceName)) return;
    String event = result.toCallbackString(callback);
    if (event != null) {
      if(keepAlive == false) {
        // An expired session does not queue the result but asks the manager to remove it, which
        // pools or quits it.
        if(isValid()) {
          if(!results.contains(event))
            results.add(event);
          synchronized(this) {
            // A sleeping thread is preferred over a continuation, and each is woken once and then
            // cleared; the continuation receives the service name under "results".
            if(waitingThread != null && !waitingThread.isInterrupted()) {
              waitingThread.interrupt();
              waitingThread = null;
            } else if(responder != null) {
              responder.setAttribute("results", serviceName);
              responder.resume();
              responder = null;
            }
          }
        } else {
          manager.removeSession(serviceName);
        }
      } else {
        // Read once, as another thread may clear the notifier between the check and the call.
        Notifier current = notifier;
        // A keep-alive session with no notifier is removed from the manager instead of queuing.
        if(current == null) {
          manager.removeSession(serviceName);
        } else {
          if(!results.contains(event))
            results.add(event);
          current.onResultsReady();
        }
      }
    }
  }
}
