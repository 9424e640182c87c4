package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import a.b.a.b_2;
import a.b.a.c;
import a.b.a.e;
import a.b.a.g;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.ShareScope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the client's hashed credentials and answers with the login state in XML or JSON.
 */
public class AuthHandler extends b_2 {
  private AuthManager authManager = null;
  
  public AuthHandler(AuthManager authManager) {
    super();
    this.authManager = authManager;
  }

  private String buildAuthXml(ShareScope scope) {
    StringBuffer out = new StringBuffer();
    out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.append("<auth>");
    // A null or anonymous scope gives ERROR with the public user and empty id and cookie.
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
  
  /**
   * Both request methods are handled the same way.
   */
  protected void a(c ctx, e response) throws UnsupportedEncodingException {
    b(ctx, response);
  }
  
  protected void b(c ctx, e response) throws UnsupportedEncodingException {
    String format = ctx.b("format");
    String client = ctx.g();
    String user = ctx.b("user");
    String cnonce = ctx.b("cnonce");
    String hash = ctx.b("hash");
    // All four values must be present, else the reply is 400 with no body.
    if(client != null && user != null && cnonce != null && hash != null) {
      ShareScope scope = authManager.authenticate(client, user, cnonce, hash);
      if(scope != null && !scope.isAnonymous()) {
        // Only a real login creates an HTTP session; its id is kept in the scope, which is stored
        // under "user" for later handlers.
        g s = ctx.a(true) ;
        scope.setSessionId(s.a());
        s.a("user", scope);
        authManager.login(ctx.f(), scope);
      }
  
      // A failed login still answers 200; the failure is only in the status field of the body.
      response.c(200);
      response.a("Cache-Control", "no-cache");
      response.a("Expires", "-1");
      // XML only when asked for; anything else gets JSON.
      if(format != null && format.equals("xml")) {
        response.a("text/xml");
        PrintWriter writer = response.d();
        writer.print(buildAuthXml(scope));
  
      } else {
        response.a("application/json");
        PrintWriter writer = response.d();
        writer.print(buildAuthJson(scope));
      }
    } else {
      response.c(400);
    }
  }
}
