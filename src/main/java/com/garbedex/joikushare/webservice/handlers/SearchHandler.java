/*
 * Lists entries under a provider path for sessions with an unrestricted scope. Optional filter
 * parameters are passed through to Provider.listEntries, and the resulting list is printed as JSON
 * or, with format=xml, as XML. Only GET is overridden, so other methods get HttpServlet's default
 * handling.
 */
package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.EntryList;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import java.io.IOException;
import java.util.HashMap;
import javax.servlet.http.HttpServletResponse;

public class SearchHandler extends javax.servlet.http.HttpServlet {

  private ProviderRegistry library = null;
  
  public SearchHandler(ProviderRegistry library) {
      this.library = library;
    }

  @Override
  protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
    throws IOException
  {
    ShareScope scope = null;
    javax.servlet.http.HttpSession session = request.getSession(false);
    if (session != null) {
      scope = (ShareScope)session.getAttribute("user");
    }
    // Restricted scopes are refused with 401, the same as having no session or no "user"
    // attribute.
    if ((scope == null) || (scope.isRestricted()))
    {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    
    String format = request.getParameter("format");
    String path = request.getPathInfo();

    String query = request.getParameter("query");
    String subdirs = request.getParameter("subdirs");
    String mimetype = request.getParameter("mimetype");
    String album = request.getParameter("album");
    String artist = request.getParameter("artist");
    String distinct = request.getParameter("distinct");
    String share = request.getParameter("share");
    
    String providerName = ProviderRegistry.providerNameForPath(path);
    Provider provider = this.library.getProvider(providerName);
    String subpath;
    if (provider == null) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    // For path "/photos/beach" with a six-character provider name, seven characters are dropped
    // and "/beach" becomes the subpath.
    subpath = path.substring(providerName.length() + 1, path.length());
    

    
    // Only parameters present in the request are put in the map, so the provider sees an absent
    // filter as a missing key. An empty value such as "query=" is still put. Example:
    // ?query=x&subdirs=1 yields {query=x, subdirs=1}.
    HashMap params = new HashMap();
    if(query != null) {
    	params.put("query", query);
    }
    if(subdirs != null) {
    	params.put("subdirs", subdirs);
    }
    if(mimetype != null) {
    	params.put("mimetype", mimetype);
    }
    if(album != null) {
    	params.put("album", album);
    }
    if(artist != null) {
    	params.put("artist", artist);
    }
    if(distinct != null) {
    	params.put("distinct", distinct);
    }
    if(share != null) {
    	params.put("share", share);
    }
    EntryList entries = provider.listEntries(subpath, params, scope);
    // A null list answers 404, while an empty but non-null list is still sent with 200.
    if (entries != null) {
      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("Cache-Control", "no-cache");
      response.setHeader("Expires", "-1");
      if ((format != null) && (format.equals("xml")))
      {
        response.setContentType("text/xml");
        response.getWriter().print(entries.toXml());
      } else {
        response.setContentType("application/json");
        response.getWriter().print(entries.toJson());
      }
    }
    else
    {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
  }
}
