/*
 * Deletes one entry from the provider named "public", for sessions whose scope is admin, over
 * either GET or POST.
 */
package com.garbedex.joikushare.webservice.handlers;

import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicDeleteHandler extends javax.servlet.http.HttpServlet {
  private ProviderRegistry store = null;

  public PublicDeleteHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
    // GET is handled like POST
    doPost(request, response);
  }

  @Override
  protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
    ShareScope scope = null;
    javax.servlet.http.HttpSession session = request.getSession(false);
    if (session != null) {
      scope = (ShareScope) session.getAttribute("user");
    }
    // This check is stricter than in the other handlers here: a signed-in scope that is not admin
    // also gets 401.
    if (scope == null || !scope.isAdmin()) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    String id = request.getParameter("id");
    String path = request.getPathInfo();

    Provider p = store.getProvider("public");
    // The path info is passed whole, leading slash included, with no provider prefix cut off.
    boolean deleted = p.deleteEntry(request.getPathInfo(), request.getParameter("id"), scope);
    // Success sends 200 with no-cache headers and no body; a false result becomes 404.
    if (deleted) {
      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("Cache-Control", "no-cache");
      response.setHeader("Expires", "-1");
    } else {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      
    }

  }
}
