/*
 * A Vector of ServiceEntry that renders itself as the XML or JSON body of the collection endpoint.
 * toXml and toJson only delegate to private builders, which walk the entries in list order and
 * emit each one's name, count, url and thumb, adding a blocked flag for disabled entries. The list
 * holds no other state, so the output reflects its contents at the moment of the call.
 */
package com.garbedex.joikushare.webservice.collection;

import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("serial")
public class ServiceList extends Vector<ServiceEntry> {
	private String buildXml() {
    	StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
        sb.append("<collection> \n");
        
        final Iterator<ServiceEntry> it = this.iterator();
        while (it.hasNext()) {
        	final ServiceEntry entry = it.next();
            sb.append("<service>");

            sb.append("<name>");
            sb.append(entry.getName());
            sb.append("</name>");

            sb.append("<count>");
            sb.append(Integer.toString(entry.getCount()));
            sb.append("</count>"); 

            sb.append("<url>");
            sb.append(entry.getUrl());
            sb.append("</url>");

            sb.append("<thumb>");
            sb.append(entry.getThumb());
            sb.append("</thumb>");            
            
            // Only disabled entries get a blocked element; enabled ones carry none, so readers
            // must treat a missing element as not blocked.
            if (!entry.isEnabled()) {
                sb.append("<blocked>");
                sb.append("true");
                sb.append("</blocked>"); 
            }
            
            sb.append("</service>");	                    	
        }
        
        sb.append("</collection>"); 
        
        return sb.toString();
    }
    
    private String buildJson() {
    	final StringBuffer sb = new StringBuffer();

        // With an empty list the whole output is {"collection":{"service":[ \n]}}, which is still
        // valid JSON.
        sb.append("{\"collection\":{\"service\":[ \n");
        
        final Iterator<ServiceEntry> it = this.iterator();
        while (it.hasNext()) {
        	final ServiceEntry entry = it.next();
            sb.append("{");
            
            sb.append("\"name\":\"" + entry.getName() + "\",");
            sb.append("\"count\":" + Integer.toString(entry.getCount()) + ",");
            
            if (!entry.isEnabled()) {
                // Placed before url so that its trailing comma is always followed by another
                // field.
                sb.append("\"blocked\":true,");
            }
            
            sb.append("\"url\":\"" + entry.getUrl() + "\",");
            sb.append("\"thumb\":\"" + entry.getThumb() + "\"");    
        	sb.append("}");
        	// hasNext decides the separator, so commas fall only between objects; three entries
        	// give {..},{..},{..} with none after the last.
        	if (it.hasNext()) {
        		sb.append(",");
        	}
        }
        sb.append("]}}");
        return sb.toString();
    }
    
    public String toXml() {
    	return buildXml();
    }
    
    public String toJson() {
    	return buildJson();
    }
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	
    	clear();
    }
}
