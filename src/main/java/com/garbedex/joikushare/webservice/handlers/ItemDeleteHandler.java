/*
 * Deletes one entry, named by the id parameter, from the provider named at the start of the path
 * info. Only callers whose session scope has full access may do this, and GET runs the same code
 * as POST.
 */
package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;
import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

public class ItemDeleteHandler extends javax.servlet.http.HttpServlet {

	private ProviderRegistry library = null;
	
    public ItemDeleteHandler(ProviderRegistry library) {
    	this.library = library;
	}
	
	@Override
	protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
	    ShareScope scope = null;
	    javax.servlet.http.HttpSession session = request.getSession(false);
	    if (session != null) {
	      scope = (ShareScope)session.getAttribute("user");
	    }
	    if ((scope == null) || (!scope.hasFullAccess()))
	    {
	      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	      return;
	    }
	    String id = request.getParameter("id");
	    String path = request.getPathInfo();
	    String providerName = ProviderRegistry.providerNameForPath(path);
	    Provider provider = this.library.getProvider(providerName);
	    if (provider == null) {
	      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	      return;
	    }
	    // Drops the provider name plus one more character: for path "/music/rock" and a
	    // five-letter name, six characters go, leaving "/rock".
	    String subpath = path.substring(providerName.length() + 1, path.length());
	    // A false result answers 404, the same status as an unknown provider, so a caller cannot
	    // tell the two apart.
	    if (provider.deleteEntry(subpath, id, scope))
	    {
	      response.setStatus(HttpServletResponse.SC_OK);
	      response.setHeader("Cache-Control", "no-cache");
	      response.setHeader("Expires", "-1");
	      response.getWriter().write("");
	    }
	    else {
	      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    }

	}
	


}
