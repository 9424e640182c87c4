// Stand-in for PluginResult of the app maker's fork of Apache Cordova 2.x, which no registry
// serves. Written from its callers in webservice/session.
package org.apache.cordova.api;

import org.json.JSONObject;

/**
 * The outcome of one plugin call, turned into the JavaScript the web client evaluates.
 */
public class PluginResult {
  private final boolean ok;
  private final Object message;

  /**
   * The message is a String or a JSON value (JSONObject, JSONArray).
   */
  public PluginResult(boolean ok, Object message) {
    this.ok = ok;
    this.message = message;
  }

  /**
   * The success or error callback of the call, as a statement that is safe inside XML text.
   */
  public String toCallbackString(String callbackId) {
    String value = message instanceof String ? JSONObject.quote((String) message) : String.valueOf(message);
    String js = (ok ? "cordova.callbackSuccess(" : "cordova.callbackError(")
        + JSONObject.quote(callbackId) + "," + value + ");";
    return js.replace("&", "\\u0026").replace("<", "\\u003c").replace(">", "\\u003e");
  }
}
