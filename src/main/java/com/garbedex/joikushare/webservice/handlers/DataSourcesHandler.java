/*
 * Serves the list of non-hidden data sources to signed-in, non-anonymous sessions, as JSON by
 * default or as XML when the format parameter is "xml". The provider collection is taken from the
 * registry once, at construction. doGet checks the session's "user" scope and then passes to one
 * of two string builders. Each builder walks that same collection in iteration order and skips
 * hidden providers. Neither builder writes to shared state, so requests only read the captured
 * collection.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.LocalProvider;
import com.garbedex.joikushare.core.ProviderRegistry;

/*
 * Lists the visible data sources as XML or JSON.
 */
public class DataSourcesHandler extends javax.servlet.http.HttpServlet {
  /**
   * Registry handed in by the server; used only in the constructor to fetch the provider
   * collection.
   */
  private ProviderRegistry store = null;
  /**
   * Captured once in the constructor, and every request iterates this same reference. Each element
   * is cast to LocalProvider, so any other element type makes the cast throw ClassCastException.
   */
  Collection sources = null;

  public DataSourcesHandler(ProviderRegistry store) {
    super();
    this.store = store;
    sources = this.store.getProviders();
  }

  /**
   * Writes the provider's name into both the name and the path elements, and its read-only flag
   * through StringBuffer.append(boolean), which gives "true" or "false". With no visible providers
   * the result is the declaration followed by an empty data_sources element.
   */
  private String toXml(ShareScope scope) {
    StringBuffer buff = new StringBuffer();
    buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    buff.append("<data_sources>");
    for (Iterator i = sources.iterator(); i.hasNext();) {
      LocalProvider p = (LocalProvider) i.next();
      if (!p.isHidden()) {
        buff.append("<source>"); //$NON-NLS-1$
        buff.append("<name>"); //$NON-NLS-1$
        buff.append(p.getName());
        buff.append("</name>"); //$NON-NLS-1$
        buff.append("<path>"); //$NON-NLS-1$
        buff.append(p.getName());
        buff.append("</path>"); //$NON-NLS-1$
        buff.append("<readonly>"); //$NON-NLS-1$
        buff.append(p.isReadOnly());
        buff.append("</readonly>"); //$NON-NLS-1$
        buff.append("</source>"); //$NON-NLS-1$
      }
    }
    buff.append("</data_sources>"); //$NON-NLS-1$
    return buff.toString();
  }

  private String toJson(ShareScope scope) {
    StringBuffer buff = new StringBuffer();
    buff.append("{"); //$NON-NLS-1$
    buff.append("\"data_sources\":"); //$NON-NLS-1$
    buff.append("{"); //$NON-NLS-1$
    buff.append("\"source\":"); //$NON-NLS-1$
    buff.append("["); //$NON-NLS-1$
    // Counts only the entries actually written, so the comma depends on written entries, not on
    // position in the collection. Example: [hidden, a, b] writes a at count 0 with no comma and b
    // at count 1, giving [{a},{b}]; an empty or all-hidden collection gives "source":[].
    int count = 0;
    for (Iterator i = sources.iterator(); i.hasNext();) {
      LocalProvider p = (LocalProvider) i.next();
      if (!p.isHidden()) {
        if (count > 0) {
          buff.append(","); //$NON-NLS-1$
        }
        buff.append("{"); //$NON-NLS-1$
        buff.append("\"name\":\"" + p.getName() + "\","); //$NON-NLS-1$ //$NON-NLS-2$
        buff.append("\"path\":\"" + p.getName() + "\","); //$NON-NLS-1$ //$NON-NLS-2$
        buff.append("\"readonly\":" + Boolean.toString(p.isReadOnly())); //$NON-NLS-1$
        buff.append("}"); //$NON-NLS-1$
        count++;
      }
    }
    buff.append("]"); //$NON-NLS-1$
    buff.append("}"); //$NON-NLS-1$
    buff.append("}"); //$NON-NLS-1$
    return buff.toString();
  }

  @Override
  protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException  {
    ShareScope scope = null;
    // Passing false means no session is created here; a request without one ends with 401 below.
    javax.servlet.http.HttpSession session = request.getSession(false);
    if (session != null) {
      scope = (ShareScope) session.getAttribute("user");
    }
    // A missing session, a session without a "user" attribute and an anonymous scope are all
    // rejected the same way, with status 401 and no body.
    if (scope == null || scope.isAnonymous()) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    String format = request.getParameter("format");
    response.setStatus(HttpServletResponse.SC_OK);
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Expires", "-1");

    // Only the exact, case-sensitive value "xml" selects XML; a missing parameter or any other
    // value, such as "XML", gets JSON.
    if (format != null && format.equals("xml")) {
      response.setContentType("text/xml"); //$NON-NLS-1$
      response.getWriter().print(toXml(scope));
    } else {
      response.setContentType("application/json"); //$NON-NLS-1$
      response.getWriter().print(toJson(scope));
    }
  }
}
