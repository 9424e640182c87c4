// Stand-in for the Device plugin of the app maker's fork of Apache Cordova 2.x, which no registry
// serves: the one service this host answers, from android.os.Build.
package org.apache.cordova;

import android.os.Build;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service "Device": action getDeviceInfo answers the platform, its version, the model and the
 * maker.
 */
public class Device implements Plugin {
  public PluginResult execute(String action, String rawArgs) {
    if (!"getDeviceInfo".equals(action)) {
      return new PluginResult(false, "unknown action " + action);
    }
    try {
      JSONObject info = new JSONObject();
      info.put("platform", "Android");
      info.put("version", Build.VERSION.RELEASE);
      info.put("model", Build.MODEL);
      info.put("manufacturer", Build.MANUFACTURER);
      return new PluginResult(true, info);
    } catch (JSONException e) {
      return new PluginResult(false, e.getMessage());
    }
  }
}
