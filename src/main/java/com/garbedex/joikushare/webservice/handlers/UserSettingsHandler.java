/*
 * Lets an admin change the profile name, the private and public descriptions and the theme,
 * through GET or POST alike. doPost requires an admin scope in the session and validates the
 * supplied values. It writes the present values to SharedPreferences in one commit. On success it
 * reloads ServerSettings and has the NotificationListener notify clients before answering with a
 * fixed OK status. Absent parameters leave their settings unchanged.
 */
package com.garbedex.joikushare.webservice.handlers;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import com.garbedex.joikushare.auth.ShareScope;

public class UserSettingsHandler extends javax.servlet.http.HttpServlet {
	private ServerSettings settings = null;
	private NotificationListener server = null;

	public UserSettingsHandler(final ServerSettings settings, final NotificationListener server) {
		super();
		this.settings = settings;
		this.server = server;
	}

	/**
	 * Accepts 1 to 31 characters without ', ?, :, ", < or >. For example, "Home server" passes,
	 * while "Bob's" or a 32-character name fails; the + in the pattern rejects the empty string.
	 */
	private static boolean isValidName(final String name) {
        final String pattern = "^[^'?:\"<>]+$";
        return (name.length() < 32 && Pattern.matches(pattern, name));
	}

    /**
     * Descriptions take 1 to 255 characters; : and ? are allowed here, but quotes and angle
     * brackets are not.
     */
    private static boolean isValidMessage(final String message) {
        final String pattern = "^[^'\"<>]+$"; 
        return (message.length() < 256 && Pattern.matches(pattern, message));
	}

	private String buildXml() {
    	// The body is the same for every successful update, whatever was changed.
    	String xmlStr = new String();
        xmlStr += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xmlStr += "<public>";
        xmlStr += "<status>OK</status>";
        xmlStr += "</public>";  
        return xmlStr;
    }
    
    private String buildJson() {
    	
    	JSONObject json = new JSONObject();

    	try {
    		JSONObject publicObj = new JSONObject();
    		publicObj.put("status", "OK");
    		json.put("public", publicObj);
    	} catch (JSONException e) {
    	}
    	
        return json.toString();
	}
    
    @Override
    protected void doGet(javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response) throws IOException {
        // GET is routed to doPost, so the same admin check, validation and writes apply to
        // query-string requests.
        doPost(request, response);
    }
    
    @Override
    protected void doPost(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response) throws IOException {
        ShareScope share = null;

        final javax.servlet.http.HttpSession session = request.getSession(false);
        if (session != null) {
        	share = (ShareScope)session.getAttribute("user");
        }
        
        // Only admin scopes pass; a private or public scope gets the same 401 as a missing
        // session.
        if (share == null || !share.isAdmin()) {
        	response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	return;
        }
        
        final String format = request.getParameter("format");
        
        String hostname = request.getParameter("hostname");
        String privmsg = request.getParameter("privatemsg");
        String pubmsg = request.getParameter("publicmsg");
        String theme = request.getParameter("theme");
        // ok starts true, so a request with none of the checked parameters is valid; the checks
        // stop at the first failure.
        boolean ok = true;

        if (hostname != null) {
        	ok = isValidName(hostname);
        }
        
        if (ok && privmsg != null) {
        	ok = isValidMessage(privmsg);
        }
        
        if (ok && pubmsg != null) {
        	ok = isValidMessage(pubmsg);
        }
        
        // Validation ends before the editor is opened, so one bad value means nothing is written,
        // not even the valid ones.
        if (!ok) {
        	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        	return;
        }
        
        final SharedPreferences settings = this.settings.getPreferences();
        final SharedPreferences.Editor editor = settings.edit();
        
        if (hostname != null) {
        	editor.putString("settings_admin_name_pref", hostname);
        }

        if (privmsg != null) {
        	editor.putString("settings_admin_desc_private_pref", privmsg);
        }
        
        if (pubmsg != null) {
        	editor.putString("settings_admin_desc_public_pref", pubmsg);
        }
        
        if(theme!=null){
        	editor.putString("settings_admin_theme_pref", theme);
        }
        
        // commit writes synchronously and returns false on failure; the reload and the client
        // notification run only after a successful commit.
        if (editor.commit()) {
            this.settings.load();
            this.server.notifyClients();
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Expires", "-1");
            if (format != null && format.equals("xml")) {
                response.setContentType("text/xml");
                response.getWriter().print(buildXml());        		        		
            } else {
                response.setContentType("application/json");
                response.getWriter().print(buildJson());	    		 
            }
        } else {        	
        	// A failed commit gives 500 and skips both the reload and the notification.
        	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }    
    }
}
