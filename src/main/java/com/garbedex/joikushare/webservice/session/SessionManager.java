/*
 * Keeps the active service sessions by service name, and a pool of up to three reset sessions for
 * reuse. obtainSession takes an active session, else a pooled one, else a new thread, and connects
 * it. removeSession, hasCapacity and closeAll move sessions out, pooling them while room remains
 * and quitting their loopers otherwise. Each public method locks the manager.
 */
package com.garbedex.joikushare.webservice.session;

import android.content.Context;

import com.garbedex.joikushare.webservice.handlers.ServerSettings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SessionManager implements org.apache.cordova.api.CordovaInterface {
  private HashMap sessions = null;
  private Context context = null;
  private ServerSettings settings;
  private static int MAX_SESSIONS = 3;
  /**
   * Pooled sessions are held by weak reference, so an unused one can be collected; cleared
   * references are dropped when found.
   */
  private Vector pool;
  
  public SessionManager(Context context, ServerSettings settings) {
    this.sessions = new HashMap();
    this.pool = new Vector();
    this.context = context;
    this.settings = settings;
  }
  
  /**
   * reset runs before the size check, so a session is reset even when the pool is full and false
   * is returned, leaving the caller to quit it.
   */
  private synchronized boolean returnToPool(ServiceSession pooled) {
    boolean result = false;
    pooled.reset();
    if(pool.size() < MAX_SESSIONS) {
      WeakReference ref = new WeakReference(pooled);
      pool.add(ref);
      result = true;
    }
    return result;
  }
  
  public synchronized Session getSession(String sessionId) {
    return (ServiceSession)sessions.get(sessionId);
  }
  
  public synchronized void closeAll() {
    Iterator pos = sessions.entrySet().iterator();
    while(pos.hasNext()){
      Map.Entry m = (Map.Entry) pos.next();
      ServiceSession active = (ServiceSession) m.getValue();
      active.reset();
      active.quit();
      pos.remove();
    }
    sessions.clear();
    
    Iterator pool_iter = pool.iterator();
    while(pool_iter.hasNext()) {
      WeakReference r = (WeakReference) pool_iter.next();
      ServiceSession p = null;
      if(r.get() != null) {
        p = (ServiceSession) r.get();
        p.reset();
        p.quit();
      }
      pool_iter.remove();
    }
    
    pool.clear();
  }
  
  public synchronized void obtainSession(String serviceName, boolean keepAlive) {
    ServiceSession session = (ServiceSession) sessions.get(serviceName);
    if(session == null) {
      Iterator pool_iter = pool.iterator();
      while(pool_iter.hasNext()) {
        WeakReference r = (WeakReference) pool_iter.next();
        if(r.get() != null) {
          session = (ServiceSession) r.get();
          session.reinitialize(serviceName, keepAlive);
          pool_iter.remove();
          break;
        } else {
          pool_iter.remove();
        }
      }
      
      if(session == null) {
        session = new ServiceSession(serviceName, keepAlive, this);
      }
      
      /* Request to start a connection */
      session.connect();
      session.setLongMode();
      sessions.put(serviceName, session);
    }
    // Runs for new and existing sessions alike, so every session leaves here in short mode with a
    // fresh timestamp.
    session.setShortMode();
  }
  
  public synchronized void removeSession(String serviceName) {
    ServiceSession session = (ServiceSession) sessions.get(serviceName); 
    if(session != null) {
      if(returnToPool(session)) {
      } else {
        /* The pool is full, the session is dropped */
        session.quit();
      }
      sessions.remove(serviceName);
    }
  }
  
  public synchronized boolean hasCapacity() {
    Iterator pos = sessions.entrySet().iterator();
    while(pos.hasNext()){
      Map.Entry m = (Map.Entry) pos.next();
      ServiceSession active = (ServiceSession) m.getValue();
      if(!active.isValid()) {
        if(returnToPool(active)) {
        } else {
          /* The pool is full, the session is dropped */
          active.quit();
        }
        pos.remove();
      }
    }
    // A setting of 0 means no limit; with a setting of 5, four valid sessions leave room and five
    // do not. Expired sessions are evicted first, so they never count.
    return settings.getMaxWebApps().intValue() == 0 || 
      sessions.size() < settings.getMaxWebApps().intValue();
  }
  
  protected void finalize() {
    closeAll();
  }
}
