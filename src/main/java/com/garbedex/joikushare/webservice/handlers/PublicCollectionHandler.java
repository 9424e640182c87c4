/*
 * Lists the root of the provider named "public", either all of its children or only the first
 * count of them, as JSON or, for format "xml", as XML. Callers with no session get a new "public"
 * scope, while callers with a session use the scope stored under "user".
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicCollectionHandler extends javax.servlet.http.HttpServlet {
  private ProviderRegistry store = null;

  public PublicCollectionHandler(ProviderRegistry store) {
    super();
    this.store = store;
  }

  @Override
  protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
    String format = request.getParameter("format");
    String count = request.getParameter("count");

    ShareScope scope = null;
    javax.servlet.http.HttpSession session = request.getSession(false);
    if (session != null) {
      scope = (ShareScope) session.getAttribute("user");
    } else {
      // Only requests with no session at all get this fallback scope.
      scope = new ShareScope("public");
    }

    Provider p = store.getProvider("public");
    FileEntry root = p.getEntry("/", null, scope);

    // A missing root, or a root that is not a directory, ends with 404 before any header is set.
    if (root == null || !root.isDirectory()) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    EntryList entries = null;
    if (count != null) {
      // count goes through Integer.parseInt, so a non-numeric value throws NumberFormatException
      // out of doGet.
      entries = root.firstChildren(Integer.parseInt(count));
    } else {
      entries = root.listChildren();
    }
    // clients are told not to cache the collection
    response.setStatus(HttpServletResponse.SC_OK);
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Expires", "-1");
    if (format != null && format.equals("xml")) {
      response.setContentType("text/xml"); //$NON-NLS-1$
      response.getWriter().print(entries.toXml());
    } else {
      response.setContentType("application/json"); //$NON-NLS-1$
      response.getWriter().print(entries.toJson());
    }
  }
}
