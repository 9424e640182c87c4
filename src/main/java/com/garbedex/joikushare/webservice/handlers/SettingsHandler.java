package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import a.b.a.b_2;
import a.b.a.c;
import a.b.a.e;
import a.b.a.g;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.catalog.WebAppCatalog;

/**
 * Serves the web application catalog to authorized users
 *
 */
public class SettingsHandler extends b_2 {
  private WebAppCatalog registry = null;

  public SettingsHandler(WebAppCatalog registry) {
    this.registry = registry;
  }

  /*
   * Handles the GET request
   */
  protected void a(c request, e response) throws UnsupportedEncodingException {

    // Feature 16 must be on, else 403 before any login check.
    if(!FeatureFlags.getInstance().isEnabled(16)) {
      response.c(403);
      return;
    }
    
    ShareScope scope = null;
    /*
     * Check that we are logged in
     */
    g session = request.a(false);
    if(session != null) {
      scope = (ShareScope) session.a("user");
    } 
    // A missing HTTP session, missing scope or unauthorized scope all give 401; no session is
    // created here.
    if(scope == null || !scope.isAuthorized()) {
      response.c(401);
      return;
    }
    
    // The catalog is refreshed before each reply so it reflects current data.
    registry.refresh();
    response.c(200);
    response.a("Cache-Control", "no-cache");
    response.a("Expires", "-1");
    
    /*
     * Check response format we should give
     */
    String format = request.b("format");
    if(format != null && format.equals("xml")) {
      response.a("text/xml");
      PrintWriter writer = response.d();
      writer.print(registry.toXml());
    } else {
      response.a("application/json");
      PrintWriter writer = response.d();
      writer.print(registry.toJson());
    }
  }
}
