package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.session.Session;
import com.garbedex.joikushare.webservice.session.SessionManager;
import b.b.a.i.aw;

/**
 * Streaming counterpart of EvalPollHandler. One pusher is created per newly opened session.
 */
public class EvalStreamHandler extends aw {

    public static String LINE_SEPARATOR = System.getProperty("line.separator");

    private SessionManager service = null;
        
    public EvalStreamHandler(SessionManager service) {
    	this.service = service;
	}

	@Override
	protected void a(a.b.a.c request, a.b.a.e response) {
		// Plain HTTP requests on this path are refused, so only the stream path reaches a().
		response.c(405);	// Method not allowed.
	}

	@Override
	public b.b.a.i.g a(a.b.a.c request, String uri) {
        a.b.a.g session = request.a(false);
        EvalPusher pusher = null;
        if ((session != null) && ((ShareScope)session.a("user")).hasFullAccess()) {
        	String id = request.b("appid");
        	// An id that already has a session, or a full manager, gets a null pusher, which
        	// refuses the stream.
        	if(service.getSession(id) == null && service.hasCapacity()) {
        		
        		// true marks this session as stream-backed. The lookup that follows returns null
        		// if obtaining it failed.
        		service.obtainSession(id, true);
        		Session evalSession = service.getSession(id);
        		if(evalSession != null) {
        			pusher = new EvalPusher(this, evalSession);
        		}
        	}
        }        
		return pusher;
	}
    
}
