/*
 * Returns one entry, chosen by provider path and id, as JSON or XML. Any session whose scope
 * exists and is not restricted may read it, which is a weaker check than the full access that
 * deletion needs. The path is split into provider name and subpath the same way as in the delete
 * handler. A null entry or an unknown provider answers 404.
 */
package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

public class ItemHandler extends javax.servlet.http.HttpServlet {

	private ProviderRegistry library = null;
	
	public ItemHandler(ProviderRegistry library) {
		this.library = library;
	}
	
    @Override
    protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
        ShareScope scope = null;
        javax.servlet.http.HttpSession session = request.getSession(false);
        if (session != null) {
          scope = (ShareScope)session.getAttribute("user");
        }
        if ((scope == null) || (scope.isRestricted())) {
          response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
          return;
        }

        // Only the exact value "xml" selects XML; a missing format or any other value, including
        // "XML", gives JSON.
        String format = request.getParameter("format");
        String id = request.getParameter("id");
        String path = request.getPathInfo();
        String providerName = ProviderRegistry.providerNameForPath(path);
        Provider provider = this.library.getProvider(providerName);
        if (provider == null) {
          response.setStatus(HttpServletResponse.SC_NOT_FOUND);
          return;
        }
        // Everything after the provider name and one following character is the subpath passed to
        // the provider.
        String subpath = path.substring(providerName.length() + 1, path.length());
        
        FileEntry entry = provider.getEntry(subpath, id, scope);
        if (entry != null) {
          response.setStatus(HttpServletResponse.SC_OK);
          response.setHeader("Cache-Control", "no-cache");
          response.setHeader("Expires", "-1");
          if ((format != null) && (format.equals("xml")))
          {
            response.setContentType("text/xml");
            response.getWriter().print(entry.toXml());
          } else {
            response.setContentType("application/json");
            response.getWriter().print(entry.toJson());
          }
        }
        else {
          response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

}
