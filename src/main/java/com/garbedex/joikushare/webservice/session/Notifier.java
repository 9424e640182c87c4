/*
 * Callback a keep-alive session invokes after queuing a new result.
 */
package com.garbedex.joikushare.webservice.session;

public interface Notifier {
  public void onResultsReady(); 
}
