/*
 * Servlet whose GET always answers 501 Not Implemented with no body; the scope it reads from the
 * session, or creates as public, plays no part in the response.
 */
package com.garbedex.joikushare.webservice.handlers;

import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;

public class NotImplementedHandler extends javax.servlet.http.HttpServlet {
	
	public NotImplementedHandler() {
		super();
	}

	@Override
    protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
		ShareScope share = null;

		final javax.servlet.http.HttpSession session = request.getSession(false);
		if (session != null) {
			share = (ShareScope)session.getAttribute("user");
		} else {
			share = new ShareScope("public");
		}
		
    	response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
}
