/*
 * Answers an authentication request with a status document. doPost passes the client's host and
 * the user, cnonce and hash parameters to AuthManager.authenticate. A scope that is not anonymous
 * is bound to a new or existing HTTP session under "user" and logged in by client address. The
 * outcome is written as XML or JSON by the matching builder, and doGet behaves the same as doPost.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.ShareScope;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHandler extends HttpServlet {
  private AuthManager authManager = null;
  
  public AuthHandler(AuthManager authManager) {
    super();
    this.authManager = authManager;
  }

  /**
   * A null or anonymous scope yields status ERROR with username public and an empty id and cookie;
   * otherwise the scope's name and id and the manager's current cookie are written.
   */
  private String buildAuthXml(ShareScope scope) {
    StringBuffer out = new StringBuffer();
    out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.append("<auth>");
    if(scope == null || scope.isAnonymous()) {
      out.append("<status>ERROR</status>");
      out.append("<username>public</username>");
      out.append("<id></id>");
      out.append("<cookie></cookie>");
    } else {
      out.append("<status>OK</status>");
      out.append("<username>");
      out.append(scope.getUsername());
      out.append("</username>");
      out.append("<id>");
      out.append(scope.getId());
      out.append("</id>");
      out.append("<cookie>");
      out.append(authManager.getCookie());
      out.append("</cookie>");
    }
    out.append("</auth>");
    return out.toString();
  }
  
  /**
   * Produces the same four fields as buildAuthXml, nested in one object under the key "auth".
   */
  private String buildAuthJson(ShareScope scope) {
    JSONObject authObj = new JSONObject();
    JSONObject jobj = new JSONObject();
    try {
      if(scope == null || scope.isAnonymous()) {
        authObj.put("status", "ERROR");
        authObj.put("username", "public");
        authObj.put("id", "");
        authObj.put("cookie", "");
      } else {
        authObj.put("status", "OK");
        authObj.put("username", scope.getUsername());
        authObj.put("id", scope.getId());
        authObj.put("cookie", authManager.getCookie());
      }
      jobj.put("auth", authObj);
    } catch (JSONException e) {
    }
    return jobj.toString();
  }
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    doPost(request, response);
  }
  
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String format = request.getParameter("format");
    String client = request.getRemoteHost();
    String user = request.getParameter("user");
    String cnonce = request.getParameter("cnonce");
    String hash = request.getParameter("hash");
    // If any of the four values is missing, the reply is 400 with no body and authenticate is not
    // called.
    if(client != null && user != null && cnonce != null && hash != null) {
      ShareScope scope = authManager.authenticate(client, user, cnonce, hash);
      if(scope != null && !scope.isAnonymous()) {
        HttpSession s = request.getSession(true) ;
        // The session id is recorded on the scope before the scope is stored, so the stored scope
        // carries the id of its own session.
        scope.setSessionId(s.getId());
        s.setAttribute("user", scope);
        authManager.login(request.getRemoteAddr(), scope);
      }
  
      response.setStatus(HttpServletResponse.SC_OK);
      response.setHeader("Cache-Control", "no-cache");
      response.setHeader("Expires", "-1");
      // The match is exact and case-sensitive: format=xml gives XML, while format=XML or no format
      // gives JSON.
      if(format != null && format.equals("xml")) {
        response.setContentType("text/xml");
        PrintWriter writer = response.getWriter();
        writer.print(buildAuthXml(scope));
  
      } else {
        response.setContentType("application/json");
        PrintWriter writer = response.getWriter();
        writer.print(buildAuthJson(scope));
      }
    } else {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
  }
}
