/*
 * Contract the HTTP handlers use to drive a service session. Callers post requests, wait for
 * results through a waiting thread, a continuation or a notifier, take queued results, and set the
 * expiry mode.
 */
package com.garbedex.joikushare.webservice.session;

import java.util.Vector;

public interface Session {
  public void setResponder(org.eclipse.jetty.continuation.Continuation responder); 
  public void setNotifier(Notifier notifier); 
  public void setWaitingThread(Thread waitingThread);
  public void clearResponder(org.eclipse.jetty.continuation.Continuation responder);
  public void clearNotifier(Notifier notifier);
  public void clearWaitingThread(Thread waitingThread);
  public void setLongMode();
  public void setShortMode();
  public void dispatchJson(String jsonRequest);
  public boolean postRequest(String service, String action, String cbid, String args);
  public boolean hasResults();
  public Vector takeResults();
  public void release();
}
