// Stand-in for PluginManager of the app maker's fork of Apache Cordova 2.x, which no registry
// serves. Written from its callers in webservice/session.
package org.apache.cordova.api;

import org.apache.cordova.PluginResultSink;

/**
 * Runs plugin calls for one session and hands each result to the session's sink.
 */
public class PluginManager {
  private final PluginResultSink sink;
  private final CordovaInterface host;

  public PluginManager(PluginResultSink sink, CordovaInterface host) {
    this.sink = sink;
    this.host = host;
  }

  public void init() {
  }

  /**
   * No plugin is held, so every service is unknown and gets the error result.
   */
  public boolean exec(String service, String action, String callbackId, String rawArgs) {
    sink.sendPluginResult(new PluginResult(false, "unknown service " + service), callbackId);
    return true;
  }

  public void onDestroy() {
  }

  public void clearPluginObjects() {
  }
}
