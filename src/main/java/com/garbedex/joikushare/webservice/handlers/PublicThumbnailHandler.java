/*
 * Streams a file variant from the provider registered as "public", with conditional GET support.
 * The path info is the entry id and the size parameter picks the variant; the session's scope, or
 * a new public scope when there is no session, goes to the provider lookup. Missing entries,
 * directories and variants with no stream give 404. An If-Modified-Since no older than the file
 * gives 304. Otherwise the stream is copied with Last-Modified and public caching headers, and any
 * throwable is rethrown unchecked.
 */
package com.garbedex.joikushare.webservice.handlers;

import java.io.InputStream;
import java.util.Date;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import com.garbedex.joikushare.auth.ShareScope;
import com.garbedex.joikushare.core.FileEntry;
import com.garbedex.joikushare.core.Provider;
import com.garbedex.joikushare.core.ProviderRegistry;

public class PublicThumbnailHandler extends javax.servlet.http.HttpServlet {
	private ProviderRegistry library = null;

	public PublicThumbnailHandler(final ProviderRegistry library) {
		super();
		this.library = library;
	}

	@Override
    protected void doGet(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response) {
    	try {
    		final String variant = request.getParameter("size");
    		final String id = request.getPathInfo();
    		final javax.servlet.http.HttpSession session = request.getSession(false);
    		ShareScope share = null;

    		if (session != null) {
    			share = (ShareScope)session.getAttribute("user");
    		} else {
    			share = new ShareScope("public");
    		}
    		
    		final Provider provider = this.library.getProvider("public");
    		// With a session that has no "user" attribute, the scope passed here is null.
    		final FileEntry fileEntry = provider.getEntry(id, null, share);
    		
    		if (fileEntry != null && !fileEntry.isDirectory()) {
    			boolean exit = false;
    			final String ifModifiedHdr = request.getHeader("If-Modified-Since");
    			if (ifModifiedHdr != null) {
    				Date ifModified = null;
    				try {
    					// An unparsable header leaves ifModified null, so the request falls
    					// through and gets the full file.
    					ifModified = DateUtils.parseDate(ifModifiedHdr);
    				} catch (final DateParseException e) {
    					e.printStackTrace();
    				}
    				// A copy as new as the file yields 304; HTTP dates carry whole seconds, so the
    				// times are compared in seconds.
    				if (ifModified != null && fileEntry.getModified() / 1000 <= ifModified.getTime() / 1000) {
    					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    					exit = true;
    				}
    			}
    			
    			if (!exit) {
    				// A null stream means the requested variant has no data and leads to 404.
    				final InputStream input = provider.openStreamVariant(fileEntry, variant);
    				final javax.servlet.ServletOutputStream os = response.getOutputStream();
    				
    				if (input != null) {
    					response.setContentType(fileEntry.getMimeType());
    					response.setStatus(HttpServletResponse.SC_OK);
    					
    					response.setHeader("Cache-Control", "public");
    					final Date modDate = new Date(fileEntry.getModified());
    					
    					// This is the value clients send back as If-Modified-Since, which feeds
    					// the 304 check above.
    					response.setHeader("Last-Modified", DateUtils.formatDate(modDate));
    					try {
        					org.eclipse.jetty.util.IO.copy(input, os);
    					} finally {
    						// Both streams are closed even when the copy fails; the failure then
    						// reaches the outer catch and is rethrown.
    						input.close();
    						os.close();
    					}
    				} else {
    					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    				}
    			}
    		} else {
    			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    		}
            
    	} catch (final Throwable t) {
    		throw rethrow(t);
    	}
    }

	// passes checked exceptions through without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable, checked or not,
		// propagates unchanged and no RuntimeException is ever returned.
		throw (T) thrown;
	}
}
