/*
 * Serves the web application catalog as XML or JSON. doGet refuses with 403 while feature flag 16
 * is off, and with 401 unless the existing session's "user" scope is authorized. Otherwise it
 * reloads the catalog and writes it.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.features.FeatureFlags;
import com.garbedex.joikushare.webservice.catalog.WebAppCatalog;

/**
 * Serves the web application catalog to authorized users
 *
 */
public class WebAppListHandler extends HttpServlet {
  private WebAppCatalog registry = null;

  public WebAppListHandler(WebAppCatalog registry) {
    this.registry = registry;
  }

  /*
   * Handles the GET request
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

    // The flag is checked before the session, so with it off even signed-in users get 403.
    if(!FeatureFlags.getInstance().isEnabled(16)) {
      response.setStatus(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    
    ShareScope scope = null;
    /*
     * Check that we are logged in
     */
    HttpSession session = request.getSession(false);
    // No session is created here; a missing one leaves scope null and ends in 401.
    if(session != null) {
      scope = (ShareScope) session.getAttribute("user");
    } 
    if(scope == null || !scope.isAuthorized()) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    
    // The catalog is reloaded on each authorized request before getXml or getJson is read.
    registry.reload();
    response.setStatus(HttpServletResponse.SC_OK);
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Expires", "-1");
    
    /*
     * Check response format we should give
     */
    String format = request.getParameter("format");
    // Only the exact value "xml" selects XML; others get JSON.
    if(format != null && format.equals("xml")) {
      response.setContentType("text/xml");
      PrintWriter writer = response.getWriter();
      writer.print(registry.getXml());
    } else {
      response.setContentType("application/json");
      PrintWriter writer = response.getWriter();
      writer.print(registry.getJson());
    }
  }
}
