// Stand-in for PluginManager of the app maker's fork of Apache Cordova 2.x, which no registry
// serves. Written from its callers in webservice/session.
package org.apache.cordova.api;

import java.util.HashMap;

import org.apache.cordova.Device;
import org.apache.cordova.PluginResultSink;

/**
 * Runs plugin calls for one session and hands each result to the session's sink.
 */
public class PluginManager {
  private final PluginResultSink sink;
  private final CordovaInterface host;
  private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

  public PluginManager(PluginResultSink sink, CordovaInterface host) {
    this.sink = sink;
    this.host = host;
  }

  /**
   * Loads the plugins this host can answer for, by service name.
   */
  public void init() {
    if (plugins.isEmpty()) {
      plugins.put("Device", new Device());
    }
  }

  /**
   * Runs the action of the service's plugin and hands its result to the sink for the callback
   * id; a service with no plugin gets the error result.
   */
  public boolean exec(String service, String action, String callbackId, String rawArgs) {
    Plugin plugin = plugins.get(service);
    PluginResult result = plugin == null
        ? new PluginResult(false, "unknown service " + service)
        : plugin.execute(action, rawArgs);
    sink.sendPluginResult(result, callbackId);
    return true;
  }

  public void onDestroy() {
  }

  public void clearPluginObjects() {
    plugins.clear();
  }
}
