/*
 * Serves the admin profile held by ServerSettings: image path, name, language, theme, an islite
 * flag, and the public and private descriptions. doGet takes the session's scope, treats a missing
 * session or scope as unauthorized, and passes that flag to buildXml or buildJson. Both builders
 * call the settings getters on every request, so the output follows whatever the settings
 * currently hold. Both also add islite only when the feature mask differs from 65535.
 */
package com.garbedex.joikushare.webservice.handlers;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.features.FeatureFlags;

/**
 * Reports the admin's profile fields as XML when format is "xml", otherwise as JSON; the private
 * description only to a logged-in scope.
 */
public class UserInfoHandler extends javax.servlet.http.HttpServlet {
	private ServerSettings settings = null;
	
	public UserInfoHandler(ServerSettings settings) {
		super();
		this.settings = settings;
	}

	/**
	 * String.valueOf runs first, so a null setting becomes the text null; htmlEncode then escapes
	 * markup characters such as < and &.
	 */
	private static String xmlText(final Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private String buildXml(final boolean authorized) {
    	StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<userinfo>");

        sb.append("<userimg>");
        sb.append("/user/profileImage.png");
        sb.append("</userimg>");

        sb.append("<username>");
        sb.append(xmlText(settings.getAdminName()));
        sb.append("</username>");
        
        sb.append("<language>");
        sb.append(xmlText(settings.getLocale()));
        sb.append("</language>");  
        
        Log.d("language", "test: " + settings.getLocale());
        
        sb.append("<theme>");
        sb.append(xmlText(settings.getTheme()));
        sb.append("</theme>"); 
        
        // not every feature unlocked: lite edition
        if(FeatureFlags.getInstance().getFeatureMask()!=65535){
        	 sb.append("<islite>true</islite>");
        }
        
        // The private description is written only for an authorized caller; the public one goes to
        // every caller.
        if (authorized) {
            sb.append("<privateuserinfo>");
            sb.append(xmlText(settings.getPrivateDescription()));
            sb.append("</privateuserinfo>");
        }
        
        sb.append("<publicuserinfo>");
        sb.append(xmlText(settings.getPublicDescription()));
        sb.append("</publicuserinfo>");

        sb.append("</userinfo>"); 
        
        return sb.toString();
    }
    
    private String buildJson(final boolean authorized) {
    	
    	JSONObject json = new JSONObject();

    	// JSONObject escapes values itself, so no encoding helper is needed. If any put throws,
    	// userinfo is never attached and the body is {}.
    	try {
    		JSONObject userInfo = new JSONObject();
        	userInfo.put("userimg", "/user/profileImage.png");
        	userInfo.put("username", settings.getAdminName());
        	userInfo.put("theme", settings.getTheme());
        	userInfo.put("language", settings.getLocale());
        	Log.d("language", "test: " + settings.getLocale());
        	if(FeatureFlags.getInstance().getFeatureMask()!=65535){
       		 	userInfo.put("islite", true);
       	 	}
        	if (authorized) {
        		userInfo.put("privateuserinfo", settings.getPrivateDescription());
        	}
        	userInfo.put("publicuserinfo", settings.getPublicDescription());
        	json.put("userinfo", userInfo);    		
    	} catch (JSONException e) {
    	}
    	
        return json.toString();
	}
    
    @Override
    protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException {
    	final String format = request.getParameter("format");
    	ShareScope share = null;

    	final javax.servlet.http.HttpSession session = request.getSession(false);
    	if (session != null) {
    		share = (ShareScope)session.getAttribute("user");
    	}
    	// No session or no "user" attribute counts as unauthorized; the answer is still 200, only
    	// without the private description.
    	final boolean authorized = share != null && share.isAuthorized();

    	response.setStatus(HttpServletResponse.SC_OK);
    	response.setHeader("Cache-Control", "no-cache");
    	response.setHeader("Expires", "-1");
    	
    	// As in the other handlers, only the exact "xml" selects XML.
    	if (format != null && format.equals("xml")) {
    		response.setContentType("text/xml");
    		response.getWriter().print(buildXml(authorized));
    	} else {
    		response.setContentType("application/json");
    		response.getWriter().print(buildJson(authorized));	    		 
        }    
    }
}
