/*
 * Passes the optional name and share parameters for one entry of a named provider to that
 * provider's moveEntry, for signed-in, non-anonymous sessions. The path info is split into a
 * provider name and an inner path. The updated entry is returned as JSON, or as XML when format is
 * "xml". A missing provider or a null result gives 404, and a failed result passes its own status
 * code through.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.IOException;
import java.util.HashMap;
import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import com.garbedex.joikushare.core.Response;

public class MetadataUpdateHandler extends javax.servlet.http.HttpServlet {
  private ProviderRegistry store = null;

  public MetadataUpdateHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  /**
   * Both verbs share the same parameter handling, so clients may also send the change as a query
   * string.
   */
  @Override
  protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
    // GET is handled like POST
    doPost(request, response);
  }

  @Override
  protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
    ShareScope scope = null;
    javax.servlet.http.HttpSession session = request.getSession(false);
    if (session != null) {
      scope = (ShareScope) session.getAttribute("user");
    }
    if (scope == null || scope.isAnonymous()) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    String format = request.getParameter("format");
    String id = request.getParameter("id");
    String name = request.getParameter("name");
    String share = request.getParameter("share");
    String path = request.getPathInfo();

    String pid = ProviderRegistry.providerNameForPath(path);
    Provider p = store.getProvider(pid);
    if (p == null) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    // Drops the leading slash and the provider name, e.g. with provider "docs" the path
    // "/docs/a.txt" becomes "/a.txt".
    path = path.substring(pid.length() + 1, path.length());
    // Only parameters present in the request are added. moveEntry sees an empty map when neither
    // is sent, and a parameter sent with an empty value is still passed.
    HashMap param = new HashMap();

    if (name != null) {
      param.put("name", name);
    }
    if (share != null) {
      param.put("share", share);
    }

    Response provResponse = p.moveEntry(path, id, param, scope);
    // A result that is present but not ok keeps the provider's own status code; only a null result
    // maps to 404.
    if (provResponse == null || !provResponse.isOk()) {
      if (provResponse != null) {
        response.setStatus(provResponse.getStatus());
        return;
      }
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    response.setStatus(HttpServletResponse.SC_OK);
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Expires", "-1");
    if (format != null && format.equals("xml")) {
      response.setContentType("text/xml"); //$NON-NLS-1$
      // The body is the entry carried in the successful result, serialized by the entry itself.
      response.getWriter().print(provResponse.getEntry().toXml());
    } else {
      response.setContentType("application/json"); //$NON-NLS-1$
      response.getWriter().print(provResponse.getEntry().toJson());
    }

  }
}
