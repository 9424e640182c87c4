// Stand-in for CordovaInterface of the app maker's fork of Apache Cordova 2.x, which no registry
// serves: the plugins' host, here the web service's SessionManager.
package org.apache.cordova.api;

/**
 * The host that plugins run in.
 */
public interface CordovaInterface {
}
