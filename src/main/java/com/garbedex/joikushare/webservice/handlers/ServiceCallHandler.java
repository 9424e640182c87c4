package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.session.Session;
import com.garbedex.joikushare.webservice.session.SessionManager;

/**
 * Forwards a web app call to its session and returns whatever results arrive within about one
 * second.
 */
public class ServiceCallHandler extends HttpServlet {
  private static String XML_HEADER = 
    "<?xml version='1.0' encoding='utf-8'?>\n";
  private SessionManager sessionManager = null;
  
  public ServiceCallHandler(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
   doPost(request, response);
  }
  
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    HttpSession s = request.getSession(false);
    // A session without a "user" entry answers 401 too.
    if(s == null || s.getAttribute("user") == null || !((ShareScope)s.getAttribute("user")).isAuthorized()) {
      /* No access before signed on. */
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }

    String service = request.getParameter("service");
    String action  = request.getParameter("action");
    String cbid    = request.getParameter("cbid");
    String args    = request.getParameter("args");
    // The session id is cbid up to its last hyphen, e.g. "app-3" gives "app"; a cbid without a
    // hyphen throws.
    String sessionId = cbid.substring(0, cbid.lastIndexOf("-"));

    Session session = sessionManager.getSession(sessionId);
    if(session == null) {
      /* Not found */
      response.setContentType("text/html");
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    
    boolean posted = session.postRequest(service, action, cbid, args);
    if(posted == true) {
      /* Wait briefly for a result */
      try {
        session.setWaitingThread(Thread.currentThread());
        // The sleep ends early when ServiceSession.sendPluginResult() interrupts this thread after queuing a
        // result.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // Happens when a result is queued, just continue
      }
      // Cleared in both cases so later results do not interrupt this thread after the reply.
      session.clearWaitingThread(Thread.currentThread());
    }
    
    /*
     * Get the results from the returned list as one single XML document
     */
    Vector results = session.takeResults();
    
    response.setContentType("text/xml");
    response.setStatus(HttpServletResponse.SC_OK);
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Expires", "-1");
    
    PrintWriter writer = response.getWriter();
    /* No results, write an empty body */
    if(results.size() == 0) {
      // An empty body means no result arrived in time.
      writer.write("");
    } else {
      writer.write(XML_HEADER + "<response>");
      for(Iterator ri = results.iterator(); ri.hasNext();) {
        writer.write("<eval>" + (String)ri.next() + "</eval>");
      }
      writer.write("</response>");
    }
    // Each call restarts the 10-second short-mode expiry.
    session.setShortMode();
  }
}
