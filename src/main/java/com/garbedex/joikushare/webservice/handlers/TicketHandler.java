/*
 * Issues an authentication ticket to the requesting host. doGet calls AuthManager.createTicket
 * with the client's host and two null arguments. It writes the ticket's algorithm and nonce with
 * status OK, as XML when format is exactly "xml" and as JSON otherwise; doPost does the same. A
 * null ticket gets 401 with no body.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.PrintWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.garbedex.joikushare.auth.AuthManager;
import com.garbedex.joikushare.auth.Ticket;

public class TicketHandler extends HttpServlet {
    private AuthManager authManager = null;

  public TicketHandler(AuthManager authManager) {
      super();
      this.authManager = authManager;
  }

  /**
   * Takes a non-null ticket, as only doGet's non-null branch calls it; status is always OK because
   * failures never reach here.
   */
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

  /**
   * Writes the same three fields as buildTicketXml, in one object under the key "ticket".
   */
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

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String format = request.getParameter("format");
        String client = request.getRemoteHost();
        // No session or parameter other than format is read, so a ticket is requested for any
        // caller.
        Ticket ticket = authManager.createTicket(client, null, null);
        if(ticket != null) {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Expires", "-1");

            if(format != null && format.equals("xml")) {
                response.setContentType("text/xml");
                PrintWriter writer = response.getWriter();
                writer.print(buildTicketXml(ticket));
            } else {
                response.setContentType("application/json");
                PrintWriter writer = response.getWriter();
                writer.print(buildTicketJson(ticket));
            }
        } else {
            // The client sees only the status; no body or no-cache headers are set.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        this.doGet(request, response);
    }
}
