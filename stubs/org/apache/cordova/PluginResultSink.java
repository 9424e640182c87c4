// Stand-in for the result sink of the app maker's fork of Apache Cordova 2.x (the WebView's place
// in PluginManager), which no registry serves. Written from its callers in webservice/session.
package org.apache.cordova;

import org.apache.cordova.api.PluginResult;

/**
 * Receives each result a plugin produces, with the callback id of the call it answers.
 */
public interface PluginResultSink {
  public void sendPluginResult(PluginResult result, String callbackId);
}
