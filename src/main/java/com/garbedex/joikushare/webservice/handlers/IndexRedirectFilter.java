/*
 * Sends a redirect to "./webclient/" for requests to "/" or "/index.html" that no earlier handler
 * has taken, and marks them handled so that later handlers skip them.
 */
package com.garbedex.joikushare.webservice.handlers;

import org.eclipse.jetty.server.Request;

/**
 * Redirects the root path to the web client.
 * 
 */
public class IndexRedirectFilter extends org.eclipse.jetty.server.handler.AbstractHandler {
	public IndexRedirectFilter() {
	}

	@Override
	public void handle(String target, Request baseRequest,
			javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
			throws java.io.IOException {
		String path = baseRequest.getPathInfo(); //$NON-NLS-1$
		// Both the path match and the handled check must pass; any other path falls through
		// untouched.
		if (!baseRequest.isHandled() && (path.equals("/") || path.equals("/index.html"))) { //$NON-NLS-1$ //$NON-NLS-2$
			response.sendRedirect("./webclient/");
			baseRequest.setHandled(true);
		}
	}
}
