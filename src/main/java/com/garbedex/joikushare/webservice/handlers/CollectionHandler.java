package com.garbedex.joikushare.webservice.handlers;

import java.io.UnsupportedEncodingException;

import com.garbedex.joikushare.access.ShareScope;
import com.garbedex.joikushare.webservice.collection.ServiceBuilder;
import com.garbedex.joikushare.webservice.collection.ServiceList;

/**
 * Lists the services visible to a logged-in, non-public scope.
 */
public class CollectionHandler extends a.b.a.b_2 {
	private ServiceBuilder builder = null;

	public CollectionHandler(final ServiceBuilder builder) {
		super();
		this.builder = builder;
	}

	@Override
    protected void a(a.b.a.c request, a.b.a.e response) throws UnsupportedEncodingException {
		ShareScope share = null;

		final a.b.a.g session = request.a(false);
		if (session != null) {
			share = (ShareScope)session.a("user");
		}
		
		// Requests with no session, no scope or a public scope get 401.
		if (share == null || share.isPublic()) {
			response.c(401);
			return;
		}
		
        final ServiceList list = builder.buildCollection(share);
        // A null list gives 400.
        if (list != null) {
        	final String format = request.b("format");
            response.c(200);
            response.a("Cache-Control", "no-cache");
            response.a("Expires", "-1");
            
            if (format != null && format.equals("xml")) {
                response.a("text/xml");
                response.d().print(list.toXml());
            } else {
                response.a("application/json");
                response.d().print(list.toJson());	    		 
            }
        } else {
        	response.c(400);
        }
	}
}
