package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

import a.b.a.b_2;
import a.b.a.c;
import a.b.a.e;
import a.b.a.g;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.webservice.session.Session;
import com.garbedex.joikushare.webservice.session.SessionManager;

/**
 * Forwards a web app call to its session and returns whatever results arrive within about one
 * second.
 */
public class ServiceCallHandler extends b_2 {
  private static String XML_HEADER = 
    "<?xml version='1.0' encoding='utf-8'?>\n";
  private SessionManager sessionManager = null;
  
  public ServiceCallHandler(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }
  
  protected void a(c ctx, e response) throws UnsupportedEncodingException {
   b(ctx, response);
  }
  
  protected void b(c ctx, e response) throws UnsupportedEncodingException {
    g s = ctx.a(false);
    // A session without a "user" entry throws NullPointerException here instead of answering 401.
    if(s == null || !((ShareScope)s.a("user")).isAuthorized()) {
      /* No access before signed on. */
      response.c(401);
      return;
    }

    String service = ctx.b("service");
    String action  = ctx.b("action");
    String cbid    = ctx.b("cbid");
    String args    = ctx.b("args");
    // The session id is cbid up to its last hyphen, e.g. "app-3" gives "app"; a cbid without a
    // hyphen throws.
    String sessionId = cbid.substring(0, cbid.lastIndexOf("-"));

    Session session = sessionManager.getSession(sessionId);
    if(session == null) {
      /* Not found */
      response.a("text/html");
      response.c(404);
      return;
    }
    
    boolean res = session.postRequest(service, action, cbid, args);
    if(res == true) {
      /* Wait briefly for a result */
      try {
        session.setWaitingThread(Thread.currentThread());
        // The sleep ends early when ServiceSession.a() interrupts this thread after queuing a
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
    
    response.a("text/xml");
    response.c(200);
    response.a("Cache-Control", "no-cache");
    response.a("Expires", "-1");
    
    PrintWriter writer = response.d();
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
