/*
 * Accepts WebSocket upgrades for eval streaming and gives each accepted connection an EvalPusher
 * bound to a newly created session.
 */
package com.garbedex.joikushare.webservice.handlers;

import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.session.Session;
import com.garbedex.joikushare.webservice.session.SessionManager;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class EvalStreamHandler extends WebSocketServlet {

    /**
     * Appended by EvalPusher.writeLine to every message it sends.
     */
    public static String LINE_SEPARATOR = System.getProperty("line.separator");

    private SessionManager service = null;
        
    public EvalStreamHandler(SessionManager service) {
    	this.service = service;
	}

	@Override
	protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
		// Plain HTTP requests on this path are refused, so only the stream path reaches doWebSocketConnect().
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * Returns null, refusing the connection, unless the caller has a full-access scope, the appid
	 * has no session yet and the manager has capacity. Unlike in EvalPollHandler, an appid that
	 * already has a session is not reused here.
	 */
	@Override
	public org.eclipse.jetty.websocket.WebSocket doWebSocketConnect(javax.servlet.http.HttpServletRequest request, String uri) {
        javax.servlet.http.HttpSession session = request.getSession(false);
        EvalPusher pusher = null;
        if ((session != null) && session.getAttribute("user") != null && ((ShareScope)session.getAttribute("user")).hasFullAccess()) {
        	String id = request.getParameter("appid");
        	if(service.getSession(id) == null && service.hasCapacity()) {
        		
        		// true selects the stream form. The session is then looked up again, and a null
        		// lookup also yields no pusher.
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
