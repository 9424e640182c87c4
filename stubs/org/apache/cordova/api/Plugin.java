// Stand-in for the plugin type of the app maker's fork of Apache Cordova 2.x, which no registry
// serves: what PluginManager runs for a service.
package org.apache.cordova.api;

/**
 * One service that web apps call through the bridge.
 */
public interface Plugin {
  public PluginResult execute(String action, String rawArgs);
}
