/*
 * Ends a client's signed-in state and reports the public identity. doGet logs out the scope stored
 * under "user" in an existing session, removes it and invalidates the session. It then answers 200
 * with status OK and username public, as XML or JSON, and doPost does the same.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.ShareScope;

public class LogoutHandler extends HttpServlet {
  private AuthManager authManager = null;

  public LogoutHandler(AuthManager authManager) {
    super();
    this.authManager = authManager;
  }
  
  /**
   * Unlike the anonymous reply of AuthHandler, the status here is OK, and the body does not depend
   * on the request.
   */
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
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String format = request.getParameter("format");
    /* Logout any active session.
     * Go to public mode.
     */
    HttpSession session = request.getSession(false) ;
    // getSession(false) never creates a session, so a client without one gets only the public
    // reply and logout is not called; a session without "user" passes null to logout.
    if(session != null) {
      authManager.logout(request.getRemoteAddr(), (ShareScope)
        session.getAttribute("user"));
      session.removeAttribute("user");
      session.invalidate();
    }

    response.setStatus(HttpServletResponse.SC_OK);
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Expires", "-1");
    
    // format must equal "xml" exactly; anything else, or no format, gives JSON.
    if(format != null && format.equals("xml")) {
      response.setContentType("text/xml");
      PrintWriter writer = response.getWriter();
      writer.print(buildPublicAuthXml());

    } else {
      response.setContentType("application/json");
      PrintWriter writer = response.getWriter();
      writer.print(buildPublicAuthJson());
    }
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    this.doGet(request, response);
  }

}
