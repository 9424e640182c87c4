package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.session.Session;
import com.garbedex.joikushare.webservice.session.SessionManager;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Long-poll endpoint for a single app session. A request carrying "results" is matched to the
 * session named by that value, while a plain poll is matched through "appid".
 */
public class EvalPollHandler extends a.b.a.b_2 {
    private static String XML_HEADER = "<?xml version='1.0' encoding='utf-8'?>\n";
    
    private SessionManager service = null;

    public EvalPollHandler(SessionManager service) {
        this.service = service;
    }

    @Override
    protected void a(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
        b(request, response);
    }
    
    @Override
    protected void b(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
        boolean authenticated = false;
        a.b.a.g session = request.a(false);
        // The session must hold a full-access scope. If the "user" attribute is missing, the cast
        // yields null and the call throws.
        if ((session != null) && ((ShareScope)session.a("user")).hasFullAccess()) {
            authenticated = true;
        }
        if(!authenticated) {
            response.c(401);
            return;
        }
    	Object jsonObject = request.a("results");
    	String appId = request.b("appid");
    	// Once "results" is present, its value replaces appid as the session key.
    	if(jsonObject != null) {
    		appId = jsonObject.toString();
    	}

    	Session evalSession = service.getSession(appId);    		
    	b.b.a.a.a_2 responder = b.b.a.a.d.a(request);
    	boolean hasCookie = responder.c();

    	// When the responder reports true and a session exists, this request detaches the parked
    	// responder and ends with an empty 200.
    	if(hasCookie && evalSession != null) {
            evalSession.clearResponder(responder);
            
    		evalSession.setShortMode();
        	response.a("text/xml");
        	response.c(200);
        	response.a("Cache-Control", "no-cache");
        	response.a("Expires", "-1");
    		response.d().write("");
    	}
    	else if(evalSession == null && jsonObject == null) {
    		if(service.hasCapacity()) {
    			service.obtainSession(appId, false);
            	response.a("text/xml");
            	response.c(200);
            	response.a("Cache-Control", "no-cache");
            	response.a("Expires", "-1");
        		response.d().write("<response><eval>deviceready();</eval></response>");
    		}
    		else {
    			// 503 here means the manager has no free session slot.
    			response.c(503);
    		}
    	}
    	else if(evalSession != null) {
			if(!evalSession.hasResults()) {
				// Hold the request until results arrive or the timeout passes.
				evalSession.setLongMode();
				// 0x4e20 is 20000, the hold time given to the responder.
				responder.a(0x4e20L);
				responder.a();
				evalSession.setResponder(responder);    			
			}
			else {
				// takeResults hands each queued eval string to this response. The strings are
				// written unescaped, so they must already be valid XML content.
				Vector results = evalSession.takeResults();
		    	response.a("text/xml");
		    	response.c(200);
		    	response.a("Cache-Control", "no-cache");
		    	response.a("Expires", "-1");
				PrintWriter writer = response.d();
	    		// An empty batch gets an empty body rather than an empty <response> element.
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
			response.c(503);
    	}
    }

}
