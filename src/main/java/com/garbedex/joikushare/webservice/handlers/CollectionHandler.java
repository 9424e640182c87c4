/*
 * Servlet that returns the service collection for the scope stored in the session under "user".
 * Requests with no session, no scope or a public scope are refused with 401. Otherwise
 * ServiceBuilder builds the list, which is written as XML or JSON with headers that prevent
 * caching.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.collection.ServiceBuilder;
import com.garbedex.joikushare.webservice.collection.ServiceList;

public class CollectionHandler extends javax.servlet.http.HttpServlet {
	private ServiceBuilder builder = null;

	public CollectionHandler(final ServiceBuilder builder) {
		super();
		this.builder = builder;
	}

	@Override
    protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
		ShareScope share = null;

		// getSession(false) never creates a session, so a client without one stays without one and
		// gets 401.
		final javax.servlet.http.HttpSession session = request.getSession(false);
		if (session != null) {
			share = (ShareScope)session.getAttribute("user");
		}
		
		if (share == null || share.isPublic()) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		
        final ServiceList list = builder.buildCollection(share);
        if (list != null) {
        	final String format = request.getParameter("format");
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Expires", "-1");
            
            // Only the exact lowercase "xml" selects XML; "XML", any other value or no parameter
            // gives JSON.
            if (format != null && format.equals("xml")) {
                response.setContentType("text/xml");
                response.getWriter().print(list.toXml());
            } else {
                response.setContentType("application/json");
                response.getWriter().print(list.toJson());	    		 
            }
        } else {
        	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
	}
}
