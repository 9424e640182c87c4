/*
 * Reads web app records from a store, drops every one whose status is not "enabled", and renders
 * the rest as XML and JSON text that is cached until the next reload. The constructor opens the
 * store and reloads at once, so both texts are ready as soon as it returns. Each reload rebuilds
 * both texts from the same filtered list, and release or finalize closes the store.
 */
package com.garbedex.joikushare.webservice.catalog;

import android.content.Context;

import com.garbedex.joikushare.database2.WebApp;
import com.garbedex.joikushare.database2.WebAppStore;
import com.garbedex.joikushare.database2.WebApplicationDatabase;

import java.util.Iterator;
import java.util.Vector;

public class WebAppCatalog 
{
	private Vector apps = null;
	private int position = -1;
	private String xmlText = null;
	private String jsonText = null;
	private WebAppStore source = null;
	
	public WebAppCatalog(Context context)
	{
		source = new WebApplicationDatabase(context);
		
		// The store is opened before the first reload.
		source.open();
		reload();
	}
	
	// Escapes a value for use as XML element text
	private static String escapeXml(Object value)
	{
		String text = String.valueOf(value);
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; "a<b" becomes "a&lt;b". A null value becomes the text "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(Object value)
	{
		String text = String.valueOf(value);
		// Backslashes are doubled first so the backslashes added for quotes and control characters
		// are not doubled again.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
	
	private void buildXml()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
		xml.append("<collection> \n");
		
		Iterator iterator = apps.iterator();
		while(iterator.hasNext())
		{
			WebApp app = (WebApp) iterator.next();
			// Every path is built under the app's directory; directory "notes" and start page
			// "index.html" give "/webapps/notes/index.html".
			String path = "/webapps/" + app.getDirectory()+"/";
			
			xml.append("<webapplication>");
			xml.append("<name>");
			xml.append(escapeXml(app.getName()));
			xml.append("</name>");
			
			xml.append("<description>");
			xml.append(escapeXml(app.getDescription()));
			xml.append("</description>");
			
			xml.append("<version>");
			xml.append(escapeXml(app.getVersion()));
			xml.append("</version>");
			
			xml.append("<path>");
			xml.append(escapeXml(path+app.getStartPage()));
			xml.append("</path>");
			
			xml.append("<icon16>");
			xml.append(escapeXml(path+app.getIcon16()));
			xml.append("</icon16>");
			
			xml.append("<icon128>");
			xml.append(escapeXml(path+app.getIcon128()));
			xml.append("</icon128>");
			xml.append("</webapplication>");
		}
		
		xml.append("</collection>");
		xmlText = xml.toString();
	}
	
	private void buildJson()
	{
		StringBuffer json = new StringBuffer();
		json.append("{\"collection\":{\"webapplication\":[ \n");
		
		Iterator iterator = apps.iterator();
		while(iterator.hasNext())
		{
			WebApp app = (WebApp) iterator.next();
			String path = "/webapps/" + app.getDirectory()+"/";
			
			json.append("{");
		
			json.append("\"name\":"+"\""+escapeJson(app.getName())+"\",");
			json.append("\"description\":"+"\""+escapeJson(app.getDescription())+"\",");
			json.append("\"version\":"+"\""+escapeJson(app.getVersion())+"\",");
			json.append("\"path\":"+"\""+escapeJson(path+app.getStartPage())+"\",");
			json.append("\"icon16\":"+"\""+escapeJson(path+app.getIcon16())+"\",");
			json.append("\"icon128\":"+"\""+escapeJson(path+app.getIcon128())+"\"");
			
			json.append("}");
			// A comma is added only when another app follows, so the array never ends with a
			// trailing comma; an empty list yields an empty array.
			if(iterator.hasNext())
				json.append(",");
			
		}
		
		json.append("]}}");
		jsonText = json.toString();
	}
	
	public void release()
	{
		source.close();
	}
	
	public synchronized void reload()
	{
		position = source.count();
		apps = source.getAll();
		// A disabled app is not offered to browsers.
		for (Iterator it = apps.iterator(); it.hasNext();)
			if (!"enabled".equals(((WebApp) it.next()).getStatus()))
				it.remove();
		
		// Both texts must be rebuilt after filtering so they list the same apps.
		buildXml();
		buildJson();
	}
	
	public String getXml()
	{
		return xmlText;
	}
	
	public String getJson()
	{
		return jsonText;
	}
	
	@Override
	protected void finalize()
	{
		// The store is closed before the references are dropped.
		release();
		
		source = null;
		apps.clear();
	}
}
