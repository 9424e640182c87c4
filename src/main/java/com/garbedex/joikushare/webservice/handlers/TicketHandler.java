package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import a.b.a.b_2;
import a.b.a.c;
import a.b.a.e;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.Ticket;

/**
 * Issues a nonce and algorithm the client needs to build the hash for AuthHandler.
 */
public class TicketHandler extends b_2 {
    private AuthManager authManager = null;

  public TicketHandler(AuthManager authManager) {
      super();
      this.authManager = authManager;
  }

  private String buildTicketXml(Ticket ticket) {
    String xml = new String();
    xml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    xml += "<ticket>";
      xml += "<status>";
      xml += "OK";
      xml += "</status>";
      xml += "<algorithm>";
      xml += ticket.getAlgorithm();
      xml += "</algorithm>";
      xml += "<nonce>";
      xml += ticket.getNonce();
        xml += "</nonce>";
    xml += "</ticket>";
    return xml;
  }

  private String buildTicketJson(Ticket ticket) {
    JSONObject ticketObj = new JSONObject();
    JSONObject jobj = new JSONObject();
    try {
      ticketObj.put("status", "OK");
      ticketObj.put("algorithm", ticket.getAlgorithm());
      ticketObj.put("nonce", ticket.getNonce());
      jobj.put("ticket", ticketObj);
    } catch (JSONException e) {
    }
    return jobj.toString();
  }

    protected void a(c ctx, e response) throws UnsupportedEncodingException {
        String format = ctx.b("format");
        String user = ctx.g();
        // Only the client value is given; a null ticket means refusal and a 401 with no body.
        Ticket ticket = authManager.createTicket(user, null, null);
        if(ticket != null) {
            response.c(200);
            response.a("Cache-Control", "no-cache");
            response.a("Expires", "-1");

            if(format != null && format.equals("xml")) {
                response.a("text/xml");
                PrintWriter writer = response.d();
                writer.print(buildTicketXml(ticket));
            } else {
                response.a("application/json");
                PrintWriter writer = response.d();
                writer.print(buildTicketJson(ticket));
            }
        } else {
            response.c(401);
        }
    }

    protected void b(c ctx, e response) throws UnsupportedEncodingException {
        this.a(ctx, response);
    }
}
