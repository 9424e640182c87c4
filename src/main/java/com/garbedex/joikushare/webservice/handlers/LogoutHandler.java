package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import a.b.a.b_2;
import a.b.a.c;
import a.b.a.e;
import a.b.a.g;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.ShareScope;

/**
 * Ends any login and always answers as the public user, in XML or JSON.
 */
public class LogoutHandler extends b_2 {
  private AuthManager authManager = null;

  public LogoutHandler(AuthManager authManager) {
    super();
    this.authManager = authManager;
  }
  
  private String buildPublicAuthXml() {
    String xml = new String();
    xml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    xml += "<auth>";
    xml += "<status>OK</status>";
    xml += "<username>public</username>";
    xml += "<id></id>";
    xml += "<cookie></cookie>";
    xml += "</auth>";
    return xml;
  }
  
  private String buildPublicAuthJson() {
    JSONObject authObj = new JSONObject();
    JSONObject jobj = new JSONObject();
    try {
        authObj.put("status", "OK");
        authObj.put("username", "public");
        authObj.put("id", "");
        authObj.put("cookie", "");
      jobj.put("auth", authObj);
    } catch (JSONException e) {
    }
    return jobj.toString();
  }
  
  /**
   * Without an HTTP session nothing is logged out, but the same public reply is sent.
   */
  protected void a(c ctx, e response) throws UnsupportedEncodingException {
    String format = ctx.b("format");
    /* Logout any active session.
     * Go to public mode.
     */
    g session = ctx.a(false) ;
    if(session != null) {
      // The scope is read before the "user" entry is removed, so the auth manager still sees who
      // logs out.
      authManager.logout(ctx.f(), (ShareScope)
        session.a("user"));
      session.b("user");
      // Ends the HTTP session after the user is removed from it.
      session.c();
    }

    response.c(200);
    response.a("Cache-Control", "no-cache");
    response.a("Expires", "-1");
    
    if(format != null && format.equals("xml")) {
      response.a("text/xml");
      PrintWriter writer = response.d();
      writer.print(buildPublicAuthXml());

    } else {
      response.a("application/json");
      PrintWriter writer = response.d();
      writer.print(buildPublicAuthJson());
    }
  }

  protected void b(c ctx, e response)
      throws UnsupportedEncodingException {
    this.a(ctx, response);
  }

}
