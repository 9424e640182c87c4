/*
 * Serves long-polling for eval sessions. After a full-access check, each request resolves an appid
 * to a Session from the shared SessionManager. It then does one of three things: creates the
 * session, parks the request on a Jetty continuation until results exist, or drains queued eval
 * strings into an XML response. A parked request is dispatched again when it expires, and a
 * "results" request attribute can replace the appid. So the branch taken depends on the
 * continuation state and that attribute as well as on the session. The session is put in long mode
 * while a request is parked and back in short mode once results or the expiry reply are written.
 */
package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.session.Session;
import com.garbedex.joikushare.webservice.session.SessionManager;
import java.io.PrintWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import javax.servlet.http.HttpServletResponse;

public class EvalPollHandler extends javax.servlet.http.HttpServlet {
    /**
     * Prefixed only to a non-empty result response; an empty drain and the expiry reply send an
     * empty body.
     */
    private static String XML_HEADER = "<?xml version='1.0' encoding='utf-8'?>\n";
    
    private SessionManager service = null;

    public EvalPollHandler(SessionManager service) {
        this.service = service;
    }

    @Override
    protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
        doPost(request, response);
    }
    
    @Override
    protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
        boolean authenticated = false;
        javax.servlet.http.HttpSession session = request.getSession(false);
        // The session must hold a full-access scope; a missing "user" attribute answers 401.
        if ((session != null) && session.getAttribute("user") != null && ((ShareScope)session.getAttribute("user")).hasFullAccess()) {
            authenticated = true;
        }
        if(!authenticated) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
    	// A "results" request attribute overrides the appid parameter. Its presence also keeps an
    	// unknown id from creating a session below, and that case answers 503 instead.
    	Object resultsAttribute = request.getAttribute("results");
    	String appId = request.getParameter("appid");
    	if(resultsAttribute != null) {
    		appId = resultsAttribute.toString();
    	}

    	Session evalSession = service.getSession(appId);    		
    	org.eclipse.jetty.continuation.Continuation responder = org.eclipse.jetty.continuation.ContinuationSupport.getContinuation(request);
    	// With Jetty continuations, isExpired is true only on the dispatch that follows a suspend
    	// whose timeout ran out.
    	boolean expired = responder.isExpired();

    	// When the responder has expired and a session exists, this request detaches the parked
    	// responder and ends with an empty 200.
    	if(expired && evalSession != null) {
            evalSession.clearResponder(responder);
            
    		evalSession.setShortMode();
        	response.setContentType("text/xml");
        	response.setStatus(HttpServletResponse.SC_OK);
        	response.setHeader("Cache-Control", "no-cache");
        	response.setHeader("Expires", "-1");
    		response.getWriter().write("");
    	}
    	else if(evalSession == null && resultsAttribute == null) {
    		if(service.hasCapacity()) {
    			service.obtainSession(appId, false);
            	response.setContentType("text/xml");
            	response.setStatus(HttpServletResponse.SC_OK);
            	response.setHeader("Cache-Control", "no-cache");
            	response.setHeader("Expires", "-1");
        		response.getWriter().write("<response><eval>deviceready();</eval></response>");
    		}
    		else {
    			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
    		}
    	}
    	else if(evalSession != null) {
			if(!evalSession.hasResults()) {
				// Hold the request until results arrive or the timeout passes.
				evalSession.setLongMode();
				// The responder holds the request for up to 20 s.
				responder.setTimeout(20000L);
				// suspend runs before the responder is handed to the session, so the continuation
				// is already suspended when the session receives it; nothing is written on this
				// dispatch.
				responder.suspend();
				evalSession.setResponder(responder);    			
			}
			else {
				Vector results = evalSession.takeResults();
		    	response.setContentType("text/xml");
		    	response.setStatus(HttpServletResponse.SC_OK);
		    	response.setHeader("Cache-Control", "no-cache");
		    	response.setHeader("Expires", "-1");
				PrintWriter writer = response.getWriter();
	    		// Example: results ["a()", "b()"] produce the header followed by
	    		// <response><eval>a()</eval><eval>b()</eval></response>, while an empty vector
	    		// writes an empty body.
	    		if (results.size() != 0) { 
	        		writer.write(XML_HEADER + "<response>");
	        		for(Iterator iter = results.iterator(); iter.hasNext();) {
	        			String eval = (String) iter.next();
	        			writer.write("<eval>" + eval + "</eval>");
	        		}
	        		writer.write("</response>");	    			
	    		}
	    		else {
	        		writer.write("");	    			
	    		}
	    		evalSession.setShortMode();
			}    		
    	}
    	else {
			// Results posted for an unknown session.
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
    	}
    }

}
